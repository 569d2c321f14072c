/*
 * Hosts ActFragment in a bare FragmentActivity and checks its list rows. It looks at the first
 * row's title, the detail page address, the sign-up address with the user's token, and the login
 * screen shown when signing up while logged out. The shared helpers begin, login, waitFor and
 * nextStarted come from DxhTests. show() attaches the fragment and row() waits for the list to
 * load before building a row.
 */
package com.dalritro.ierp.act;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.me.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The activity list: each row opens its detail page, and its sign-up page once logged in. */
@RunWith(AppTestRunner.class)
public class ActFragmentTest {

    @Before
    public void setUp() {
        begin();
    }

    private static FragmentActivity show() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its list view can be found as soon as
        // show() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActFragment()).commitNow();
        return host;
    }

    private static View row(FragmentActivity host, int i) throws Exception {
        ListView list = (ListView) host.findViewById(R.id.enroll_listview);
        // Waits until the adapter holds more than the headers plus one entry, e.g. at least 3
        // entries with 1 header, so index headers+1, used for row 1, exists.
        waitFor("the activities", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        // The row is built afresh from the adapter, counting i after the headers, instead of
        // reading a laid-out child.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void aRowOpensItsDetailAndSignUpPages() throws Exception {
        // Logged in before the fragment is shown, so the sign-up button has a user token to use.
        login("alice", "alice123");
        FragmentActivity host = show();
        View first = row(host, 0);
        assertEquals("少年演说家第三季", ((TextView) first.findViewById(R.id.item_act_title)).getText().toString());

        first.findViewById(R.id.item_act_detail_btn).performClick();
        Intent detail = nextStarted(host);
        assertEquals(BaseChildWebActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.portal.example/phone/activity/detail.view?id=1", detail.getStringExtra("url"));

        first.findViewById(R.id.item_act_enroll_btn).performClick();
        Intent signUp = nextStarted(host);
        // The sign-up address is the register page for the same id, with the current user's token
        // appended.
        assertEquals("https://www.portal.example/phone/activity/register.view?id=1&token="
                + unnamed.AppPreferences.getInstance().getUser().getToken(), signUp.getStringExtra("url"));
    }

    @Test
    public void signingUpLoggedOutOpensTheLoginScreen() throws Exception {
        FragmentActivity host = show();

        // Row 1 is used here; with no user stored, its sign-up button leads to login.
        row(host, 1).findViewById(R.id.item_act_enroll_btn).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted(host).getComponent().getClassName());
    }
}

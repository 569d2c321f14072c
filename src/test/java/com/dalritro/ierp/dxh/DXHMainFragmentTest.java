/*
 * Hosts the guide home fragment in a bare FragmentActivity for a signed-in user and checks the
 * page that its web view loads. The expected address carries the token of the user that login
 * stored.
 */
package com.dalritro.ierp.dxh;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dalritro.ierp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The guide home page, opened with the signed-in user's token. */
@RunWith(AppTestRunner.class)
public class DXHMainFragmentTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    @Test
    public void theHomePageOpensWithTheUsersToken() {
        // The host is set up first, so the fragment can be added to its content view. commitNow
        // runs the transaction at once, so the web view exists without waiting.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DXHMainFragment()).commitNow();

        WebView web = (WebView) host.findViewById(R.id.child_webview);
        // The token is read from the stored user, so the check follows whatever the sign-in
        // stored.
        assertEquals("https://www.portal.example/mobile/wechat/home?token="
                + unnamed.AppPreferences.getInstance().getUser().getToken() + "&search=0&tab=0",
                shadowOf(web).getLastLoadedUrl());
    }
}

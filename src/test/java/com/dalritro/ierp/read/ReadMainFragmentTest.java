/*
 * Drives the main activity's reading tab against server.StubServer for a logged-in user whose
 * membership has run out. It switches to the fourth bottom-bar tab and waits until the goods row,
 * the articles row and the banner are filled. It then checks that a goods cell starts the book
 * page with that good's id, and that the store entry starts hidden. After an active membership is
 * stored and a login event is posted, the entry shows and opens the store home. The user is stored
 * before the event is posted, so the fragment already reads the new membership when it reacts to
 * the event.
 */
package com.dalritro.ierp.read;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.read.nzks.NZKSBookshelfActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.UserMember;
import com.dalritro.ierp.bean.EventLogin;
import com.dalritro.ierp.read.nzks.NZKSBookActivity;
import com.dalritro.ierp.read.nzks.NZKSMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import unnamed.AppPreferences;
import unnamed.EventBusHelper;
import unnamed.UserApi;

/** The 阅读 tab: store goods, articles and the banner; the store entry only for an active member. */
@RunWith(AppTestRunner.class)
public class ReadMainFragmentTest {

    /**
     * Reads the text of a cell's second child, which this test treats as the cell's title. A cell
     * that is not a ViewGroup, or a second child that is not a TextView, gives a
     * ClassCastException; a missing child gives a NullPointerException.
     */
    private static String title(View root, int cell) {
        return ((TextView) ((ViewGroup) root.findViewById(cell)).getChildAt(1)).getText().toString();
    }

    @Test
    public void readingTabShowsStoreRowArticlesAndBannerAndTheMemberEntry() throws Exception {
        // The server runs and the application is marked initialized before the login and the
        // activity build, so both of them find it ready.
        server.StubServer.start();
        MyApplication.getInstance().setInitialized(true);
        AppPreferences.init(RuntimeEnvironment.getApplication());
        UserBean alice = new UserApi().login("alice", "alice123").getData();  // her membership has run out
        AppPreferences.getInstance().setUser(alice);
        // setup() takes the activity through create, start and resume, so the bottom bar exists
        // before it is clicked.
        IERPActivity main = Robolectric.buildActivity(IERPActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ierp_home_botton_lay)).getChildAt(3).performClick();
        // The fragment swap happens after the click returns, so waitFor runs the main looper until
        // currentFragment is the reading fragment or 15 seconds pass.
        waitFor("reading tab", () -> main.currentFragment instanceof ReadMainFragment);
        View reading = main.currentFragment.getView();
        // The goods arrive from the server; once the fourth cell has its title, the first cell is
        // asserted without waiting.
        waitFor("goods", () -> "月亮船".equals(title(reading, R.id.read_main_layout_nzks04)));
        assertEquals("小熊过河", title(reading, R.id.read_main_layout_nzks01));
        waitFor("articles", () -> "荷塘月色".equals(title(reading, R.id.read_main_layout_article04)));
        waitFor("banner", () -> reading.findViewById(R.id.read_main_layout_banner).getVisibility() == View.VISIBLE);
        // For the expired member the store entry stays GONE, so it takes no space in the layout.
        assertEquals(View.GONE, reading.findViewById(R.id.read_main_nzks_btn).getVisibility());

        reading.findViewById(R.id.read_main_layout_nzks02).performClick();
        // getNextStartedActivity removes the recorded intent, so a later call sees only activities
        // started after this one.
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(NZKSBookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("102", book.getStringExtra("book_id"));

        // an active basic membership shows the store entry once the login event arrives
        UserMember member = new UserMember();
        member.setMemberTypeId(1);
        member.setTimeOut(false);
        alice.setMemberList(Collections.singletonList(member));
        // Saving again replaces the stored user, so the EventLogin handler reads the member list
        // that was just set.
        AppPreferences.getInstance().setUser(alice);
        EventBusHelper.getInstance().post(new EventLogin());
        waitFor("entry", () -> reading.findViewById(R.id.read_main_nzks_btn).getVisibility() == View.VISIBLE);
        reading.findViewById(R.id.read_main_nzks_btn).performClick();
        assertEquals(NZKSMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

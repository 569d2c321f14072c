/*
 * Drives the book list screen against the server started in setUp, signed in as a user whose login
 * went through UserApi. The helpers pump the main looper in real 50 ms steps, so work outside the
 * looper has time to answer. They also lay the list out by hand so the ListView creates child rows
 * that the tests can read and click. One test checks that books sit two to a row. The other checks
 * that activation is refused both offline and by the server, and that an activated book opens the
 * course screen with its ids.
 */
package com.dalritro.ierp.fzenglish;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.example.kingsunlibrary.LibMain.LibMainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.UserApi;

@RunWith(AppTestRunner.class)
public class BooksActivityTest {

    @Before
    public void setUp() throws Exception {
        server.StubServer.start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setInitialized(true);
        AppPreferences.init(app);
        // The login call returns before any activity is built, so the screen finds a stored user
        // when it starts.
        AppPreferences.getInstance().setUser(new UserApi().login("alice", "alice123").getData());
    }

    private static void idle(long millis) throws InterruptedException {
        // Each round sleeps 50 ms of real time and then advances the looper by 50 ms. For example,
        // idle(500) runs ten rounds, idle(30) still runs one, and idle(0) runs none.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static ListView waitForBooks(BooksActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.fzenglish_books_listview);
        // The loop runs at most 100 rounds, about 5 seconds, and stops as soon as the list has a
        // child row. The explicit measure and layout at a fixed 1080×1920 size make the ListView
        // create child views for the adapter data that has arrived.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            idle(50);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        return list;
    }

    @Test
    public void theBookListShowsTwoBooksARow() throws Exception {
        BooksActivity activity = Robolectric.buildActivity(BooksActivity.class).setup().get();
        ListView list = waitForBooks(activity);
        // three books: two rows, the second half empty
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("三年级 上册", ((TextView) row.findViewById(R.id.album_item_title01)).getText().toString());
        assertEquals("三年级 下册", ((TextView) row.findViewById(R.id.album_item_title02)).getText().toString());
        // The empty right-hand cell of the second row is INVISIBLE rather than GONE, so it keeps
        // its space in the row.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.album_item_lay02).getVisibility());
    }

    @Test
    public void aBoughtButUnactivatedBookIsRefusedActivationWhileAnActivatedOneOpensTheCourse() throws Exception {
        BooksActivity activity = Robolectric.buildActivity(BooksActivity.class).setup().get();
        ListView list = waitForBooks(activity);
        idle(500); // membership rows

        // offline, the activation request ends at once: its waiting dialog goes and the failure shows
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The value kept in online restores
        // the connection afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.getChildAt(0).findViewById(R.id.album_item_lay01).performClick();
        // Waits up to about 5 seconds for the failure toast and stops early once it shows.
        for (int i = 0; i < 100 && !"会员开通失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(50);
        }
        assertEquals("会员开通失败", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Without this reset, the next wait would see the earlier failure toast at once and pass
        // before the server's reply arrives.
        ShadowToast.reset();

        // book 101: bought, not yet activated -> course activation, which the licence server refuses
        list.getChildAt(0).findViewById(R.id.album_item_lay01).performClick();
        for (int i = 0; i < 100 && !"会员开通失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(50);
        }
        assertEquals("会员开通失败", ShadowToast.getTextOfLatestToast());
        // A refused activation must not start any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // book 102: activated -> the course screen
        list.getChildAt(0).findViewById(R.id.album_item_lay02).performClick();
        // The activity is read right after the click with no idling, so opening an activated book
        // does not wait for a reply.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("CourseId"));
        assertEquals("1", intent.getStringExtra("UserId"));
        assertTrue(intent.hasExtra("DeviceCode"));
    }
}

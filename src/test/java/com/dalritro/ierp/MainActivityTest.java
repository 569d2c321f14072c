/*
 * Tests MainActivity, whose content area shows one fragment chosen from a sliding menu. It checks
 * that the menu opens by dragging and that each entry shows its own fragment while the others are
 * hidden. It also checks that the start entry loads its hot course from the server, that a reset
 * message replaces the start fragment with a new one, and that a child screen locks the menu until
 * back pops it. Helpers synthesize touch drags, dig out a fragment's button text and read the
 * server's course data file for the expected title.
 */
package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.me.DownloadFragment;
import com.dalritro.ierp.me.cache.topic.TopicCacheActivity;
import com.dalritro.ierp.frame.lib.SlidingMenu;
import com.dalritro.ierp.special.SpecialFragment;
import com.dalritro.ierp.special.Test1;
import com.dalritro.ierp.special.Test4;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Unlike the other test classes, this one leaves saved preferences alone.
        server.StubServer.start();
        ((MyApplication) RuntimeEnvironment.getApplication()).setInitialized(true);
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        // Only 100 ms of looper time passes per call; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags a finger across the sliding menu from x0 to x1. */
    private static void drag(SlidingMenu menu, float x0, float x1) {
        // Sends a down event at x0, five moves 20 ms apart at evenly spaced x, then an up event at
        // x1 after 120 ms, all at y 300. For a drag from 5 to 400, the third move lands at x 242.
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        for (int i = 1; i <= 5; i++) {
            menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 300, 0));
        }
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, 300, 0));
        idle();
    }

    private static String buttonText(BaseContentFragment fragment) {
        // Descends through each first child until it reaches a Button or a view that is not a
        // group, and returns that view's text. A leaf that is not a TextView would fail the cast.
        View child = fragment.content.getChildAt(0);
        while (child instanceof ViewGroup && !(child instanceof Button)) {
            child = ((ViewGroup) child).getChildAt(0);
        }
        return ((TextView) child).getText().toString();
    }

    /** The server's first recommended course, which the start entry shows as its hot course. */
    private static String firstRecommendedTitle() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root. Null is returned if no video has recommendFlag 1.
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/data/course/videos.json")).getAsJsonArray()) {
            JsonObject video = e.getAsJsonObject();
            if (video.get("recommendFlag").getAsInt() == 1) {
                return video.get("courseTitle").getAsString();
            }
        }
        return null;
    }

    @Test
    public void theMenuSlidesOpenAndEachEntryShowsItsFragment() throws Exception {
        MainActivity main = start();
        SlidingMenu menu = main.getSlidingMenu();
        ListView list = (ListView) main.findViewById(R.id.menu_listview);
        String[] classes = main.getResources().getStringArray(R.array.left_menu_classes);

        // the first entry is the start content; the menu lies behind it
        assertEquals(classes[0], main.currentFragment.getClass().getName());
        assertFalse(menu.isMenuShowing());
        // The shown array below has one slot for each of these six entries.
        assertEquals(6, list.getAdapter().getCount());

        // Expected button texts by entry index; null skips the check.
        String[] shown = {null, "test3", "test4", "test5", "目录", null};
        // Entries are visited from last to first, so the loop ends on entry 0, the start fragment
        // used afterwards.
        for (int i = classes.length - 1; i >= 0; i--) {
            // Each round first opens the menu with a rightward drag from near the left edge, then
            // clicks the entry.
            drag(menu, 5, 400);
            assertTrue(menu.isMenuShowing());
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            idle();

            Fragment current = main.currentFragment;
            assertEquals(classes[i], current.getClass().getName());
            assertTrue(current.isVisible());
            assertFalse(menu.isMenuShowing());
            // Only fragments in content_frame count; fragments elsewhere are not checked.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f != current && f.getId() == R.id.content_frame) {
                    assertFalse(f.isVisible());
                }
            }
            if (shown[i] != null) {
                assertEquals(shown[i], buttonText((BaseContentFragment) current));
            }
            if (current instanceof DownloadFragment) {
                // the download entry leads to the topic cache
                current.getView().findViewById(R.id.download_topic).performClick();
                assertEquals(TopicCacheActivity.class.getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }

        // the start entry fills its hot course from the server's recommended courses
        SpecialFragment special = (SpecialFragment) main.currentFragment;
        TextView hotTitle = (TextView) special.getView().findViewById(R.id.widget_ex_title);
        // The hot course arrives from a background load, so this polls for up to 100 rounds of 50
        // ms sleep plus looper time.
        for (int i = 0; i < 100 && hotTitle.getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(firstRecommendedTitle(), hotTitle.getText().toString());
        // the hot course opens the player screen with its address
        special.getView().findViewById(R.id.main_hot_imageview).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        // The hot course must start MediaPlayerTest with a url extra.
        assertEquals(MediaPlayerTest.class.getName(), play.getComponent().getClassName());
        assertTrue(play.hasExtra("url"));

        // the menu header also leads back to the start entry and closes the menu
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Entry 1 was just chosen, so the header click below has to switch back to the same
        // SpecialFragment instance checked at the end, not a new one.
        idle();
        drag(menu, 5, 400);
        main.findViewById(R.id.login_layout).performClick();
        idle();
        assertFalse(menu.isMenuShowing());
        assertEquals(special, main.currentFragment);
        assertTrue(special.isVisible());
    }

    @Test
    public void resettingTheContentBringsBackAFreshStartEntry() {
        MainActivity main = start();
        Fragment first = main.currentFragment;

        // The reset message goes through the activity's own handler, as any other sender's would.
        main.getHandler().obtainMessage(MainActivity.MSG_RESET_CONTENT).sendToTarget();
        idle();

        // A new instance of the same class must replace the old one, and the old one must be
        // removed from the fragment manager.
        assertEquals(SpecialFragment.class, main.currentFragment.getClass());
        assertNotSame(first, main.currentFragment);
        assertFalse(main.getSupportFragmentManager().getFragments().contains(first));
    }

    @Test
    public void aChildScreenLocksTheMenuAndBackReturns() {
        MainActivity main = start();
        SlidingMenu menu = main.getSlidingMenu();
        main.switchContent(Test4.class.getName());
        idle();
        Test4 test4 = (Test4) main.currentFragment;

        // The first child of Test4's content opens Test1 on top of it in content_frame.
        test4.content.getChildAt(0).performClick();
        idle();

        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(top instanceof Test1);
        drag(menu, 5, 400);
        // While the child screen is up, the drag must not open the menu.
        assertFalse(menu.isMenuShowing());

        // Back pops Test1, removing it and showing Test4 again.
        main.onBackPressed();
        idle();
        assertFalse(top.isAdded());
        assertTrue(test4.isVisible());
    }
}

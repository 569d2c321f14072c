/*
 * Static helpers that a test calls in order. begin() restarts and resets server.StubServer, marks
 * the application initialized and sets up AppPreferences with no user. login() then fetches a user
 * through UserApi and stores it, so screens built with start() see that user. waitFor() polls a
 * check while idling the main looper, so callbacks posted by background threads get delivered, and
 * waitForToast is built on it. The view helpers find views by id on an activity, and next() takes
 * the intent the activity last asked to start.
 */
package com.dalritro.ierp.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.UserBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.UserApi;

/** Shared steps of the Me-tab tests: the backend stand-in, signing in, waiting for replies. */
final class MeTests {
    private MeTests() {
    }

    /**
     * Condition polled by waitFor; an exception it throws ends the wait and reaches the test.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    static void begin() {
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        AppPreferences.init(RuntimeEnvironment.getApplication());  // as SplashActivity does
        // Screens start signed out until login() stores a user.
        AppPreferences.getInstance().setUser(null);
    }

    /** Runs the main looper until the check holds (background threads answer meanwhile). */
    static void waitFor(String what, Check check) throws Exception {
        // Gives up after 15 seconds of wall-clock time; a check that already holds returns after
        // the first idle.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            // The sleep gives background threads time to answer before the next idle.
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static UserBean login(String name, String password) {
        // Signs in directly on the test thread, without a screen, and stores whatever getData()
        // returns as the signed-in user.
        UserBean user = new UserApi().login(name, password).getData();
        AppPreferences.getInstance().setUser(user);
        return user;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when the view has no click listener, so this fails on a view
        // that isn't wired.
        assertTrue(v.performClick());
    }

    static Intent next(Activity a) {
        // Each call removes one intent from the shadow's queue, so a second call gives the next
        // one or null.
        return shadowOf(a).getNextStartedActivity();
    }
}

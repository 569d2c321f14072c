/*
 * Static helpers shared by the course tests. begin() starts and resets the stub server, marks the
 * application initialised, clears the stored user and reports an active mobile connection. login()
 * signs in through the app's own API class and stores the returned user. waitFor() is how the
 * tests let asynchronous work finish: it advances the main looper in small steps while background
 * threads reply. The other helpers start activities fully, read text, click views, confirm dialogs
 * and unwrap list adapters.
 */
package com.dalritro.ierp.course;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.AppPreferences;
import unnamed.UserApi;

/** Shared steps of the course-tab tests: the backend stand-in, signing in, waiting for replies. */
final class CourseTests {
    private CourseTests() {
    }

    /**
     * A condition for waitFor; unchecked exceptions it throws count as "not yet", while checked
     * ones propagate out of waitFor and fail the test.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    static void begin() {
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setInitialized(true);
        AppPreferences.init(app);
        // Each test starts logged out until it calls login(), which the local-history test relies
        // on.
        AppPreferences.getInstance().setUser(null);
        // a phone on mobile data, named as a real one names it
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The field behind getTypeName() is set by reflection, so the reported name matches the
        // mobile connection type.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
    }

    static void login(String name, String password) {
        // The login request runs on the test thread, so the user is stored before any activity is
        // started.
        AppPreferences.getInstance().setUser(new UserApi().login(name, password).getData());
    }

    /** Runs the main looper, its clock moving with the wall clock, until the check holds (background threads answer meanwhile). */
    static void waitFor(String what, Check check) throws Exception {
        // The limit is 15000 ms, and each pass idles 30 ms of looper time and sleeps 30 ms of real
        // time, so there are about 250 passes at most.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            try {
                if (check.ok()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views or data not there yet
            }
            Thread.sleep(30);
        }
        // An AssertionError makes a timeout fail like any assert, naming the condition that never
        // held.
        throw new AssertionError("timed out waiting for " + what);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        // performClick returns false when no click listener ran, so a view that ignores clicks
        // fails the test here.
        assertTrue(root.findViewById(id).performClick());
    }

    /** The list's own adapter, without the pull list's header and footer rows. */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwrapping matters because a HeaderViewListAdapter counts its header and footer rows as
        // well.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Presses the confirm button of the ConfirmDialog on screen. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.findViewById(R.id.frgd_common_alert_tv_sure).performClick());
    }

    static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity consumes the queued Intent; the helper returns null when none was
        // queued.
        return i == null ? null : i.getComponent().getClassName();
    }
}

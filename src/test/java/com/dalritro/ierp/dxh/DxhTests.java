/*
 * Holds the shared steps of the guide tests: resetting the stub backend, signing in and polling
 * the main looper. It also has helpers to press views, to follow activities started for a result
 * and to run a QR scan from a picture file. begin must run before login, because login talks to
 * the stub server and stores the user in AppPreferences, which begin initialises. waitFor is the
 * one place where posted main-thread work runs, so every check on a background answer goes through
 * it.
 */
package com.dalritro.ierp.dxh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.zxing.activity.QRCaptureActivity;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppPreferences;
import unnamed.UserApi;

/** Shared steps of the guide-number, QR and activity tests: backend, signing in, waiting. */
public final class DxhTests {
    private DxhTests() {
    }

    /**
     * A check may throw checked exceptions, so lambdas can call the API clients directly.
     */
    public interface Check {
        boolean ok() throws Exception;
    }

    /**
     * The server is started and then reset, so data from an earlier test never leaks in. Clearing
     * the stored user leaves each test signed out until login.
     */
    public static void begin() {
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        AppPreferences.init(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().setUser(null);
    }

    /**
     * The same bean that is stored is handed back, so callers can change it after signing in.
     */
    public static UserBean login(String name, String password) {
        UserBean user = new UserApi().login(name, password).getData();
        AppPreferences.getInstance().setUser(user);
        return user;
    }

    /** Runs the main looper until the check holds (background threads answer meanwhile). */
    public static void waitFor(String what, Check check) throws Exception {
        // Polling stops after 15 seconds. Each pass first runs the work posted to the main looper,
        // then checks, then sleeps 30 ms so background threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(30);
        }
        // The error names what was awaited, so a timeout shows which step hung.
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        // performClick returns false when the view has no click listener, so a press on a dead
        // view fails at once.
        assertTrue(root.findViewById(id).performClick());
    }

    /** The next activity started for a result, skipping permission requests. */
    public static ShadowActivity.IntentForResult nextForResult(Activity a) {
        // Queued intents are consumed in order. An intent is kept if it names a component or is
        // not a permission request. Null comes back once the queue is empty.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** Hands what the started activity returned back to its caller. */
    public static void deliver(Activity caller, ShadowActivity.IntentForResult started, Activity callee) {
        // The callee's result code and result intent go back to the caller under the intent that
        // started the callee.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Intents without a component are skipped, so the first explicit activity start comes back, or
     * null.
     */
    public static Intent nextStarted(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** A picture file of the code (black on white), as a camera roll would hold it. */
    public static Uri picture(BitMatrix matrix, String name) throws Exception {
        // Each matrix cell becomes one pixel: set cells are black and the others white, for x
        // across the width and y down the height.
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The file goes to the cache directory under the given name, and a file of the same name
        // is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the bars survive exactly; the quality of 100 has no effect for
            // PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the scanner its caller started, picks the picture there and hands the scan back. */
    public static void scan(Activity caller, ShadowActivity.IntentForResult started, Uri picture) {
        // The scanner is built with the very intent its caller used, so it sees the same extras.
        QRCaptureActivity scanner = Robolectric.buildActivity(QRCaptureActivity.class, started.intent).setup().get();
        click(scanner.getWindow().getDecorView(), R.id.qr_capture_pick_btn);
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // The pick button must ask for content, and the picture's URI is returned to that request
        // as RESULT_OK.
        assertTrue(Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The scanner must finish after decoding before its result is handed back to the caller.
        assertTrue(scanner.isFinishing());
        deliver(caller, started, scanner);
    }
}

/*
 * Walks the app from launch to its main screen in Robolectric, saving a numbered PNG for each
 * screen. Each step builds the activity named by the previous activity's started intent, advances
 * the main looper's clock, and captures the window plus any dialog that activity owns. Guide
 * pagers are paged through and then clicked past. Reaching IERPActivity ends the walk after
 * letting loads settle; a chain that ends before that fails.
 */
package com.dalritro.ierp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone would: the backend stand-in, then the launcher activity with
 * MyApplication; accepts the agreement, goes through the screens that follow up to the main
 * screen, and saves a screenshot of each screen to target/screens/ (or -Dscreens=DIR).
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The screens system property overrides the output folder.
     */
    private final File dir = new File(System.getProperty("screens", "target/screens"));
    /**
     * Incremented before each save, so the third screenshot is named 03_<name>.png.
     */
    private int count;

    @Test
    public void start() throws Exception {
        // The server has to be running before any activity issues requests.
        server.StubServer.start();
        dir.mkdirs();
        // The host's native graphics look up the Java buffer classes once, on first use. Done first
        // on a worker thread (an image loader's), that lookup can fail and abort the process, so the
        // main thread does it here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dalritro.ierp", "com.dalritro.ierp.SplashActivity");
        // setup drives the activity through create, start and resume; its first frames only appear
        // once the looper is idled.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle(1000);
        shot(activity, "splash");

        // The agreement dialog is accepted only when it is showing; otherwise the walk continues
        // as it is.
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.positive).performClick();
        }
        idle(3000);

        // next returns null when the current activity started nothing with a component, which
        // leaves the loop and reaches the failure below.
        while ((activity = next(activity)) != null) {
            idle(500);
            if (activity instanceof IERPActivity) {
                // Background loads run on real threads, so ten rounds of real sleep plus looper
                // idling give them about five seconds to post their results before the main
                // screenshot.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(500);
                    idle(500);
                }
                shot(activity, "main");
                // A dialog over the main screen is cancelled, and the screen is captured again
                // without it.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    idle(300);
                    shot(activity, "main_home");
                }
                System.out.println("[AppStart] main screen reached; screenshots in " + dir.getAbsolutePath());
                return;
            }
            shot(activity, activity.getClass().getSimpleName());
            ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_viewpager);
            if (pager != null) {
                // Page 0 is already captured under the activity's name, so paging starts at 1 and
                // labels pages from 2; for example, i=1 saves _page2.
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i, false);
                    idle(300);
                    shot(activity, activity.getClass().getSimpleName() + "_page" + (i + 1));
                }
                // Clicking every pager child that has a listener is how the walk leaves the guide;
                // next then picks up the activity it started.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (pager.getChildAt(i).hasOnClickListeners()) {
                        pager.getChildAt(i).performClick();
                    }
                }
            }
        }
        throw new AssertionError("the main screen was not reached");
    }

    /**
     * Implicit intents, such as permission requests, have no component and also end the walk.
     */
    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The class loaded by the component's name is built with the same intent it was started
        // with, so any activity in the app can be followed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Follows the ContextWrapper base-context chain until it reaches the activity or a
     * non-wrapper. This keeps dialogs belonging to other activities from being drawn over this
     * one.
     */
    private static boolean ownedBy(Dialog dialog, Activity activity) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && c != activity) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c == activity;
    }

    /** Draws the activity's window, and a dialog showing over it, into a PNG. */
    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An activity not yet laid out has zero size, so the display size is used instead: 720 by
        // 1280 pixels for the configured w360dp-h640dp at xhdpi.
        int w = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownedBy(dialog, activity)) {
            View d = dialog.getWindow().getDecorView();
            // A dialog window not yet laid out is measured with the screen size as an upper bound
            // and laid out at its measured size, so draw has a size to work with.
            if (d.getWidth() == 0) {
                d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            }
            // A translucent black wash dims the activity behind the dialog, and the dialog is
            // drawn centred; for example, a 600-pixel-wide dialog on a 720-pixel screen starts 60
            // pixels in.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File(dir, String.format("%02d_%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[AppStart] " + file);
    }
}

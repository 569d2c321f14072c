/*
 * Each test opens the reader through openFirstTime, which stores the catalogue in
 * LibMainActivity.currentCatalogue and posts a sticky FirstEventMsg before the activity is built.
 * The test then drives the reader with pager moves, touch events on the window and clicks, running
 * the main looper for set times. Sound lengths come from the durations that makeCourse registers
 * with ShadowMediaPlayer: 200 ms for a page's first sentence and 400 ms for its second. Every
 * timed wait is worked out from those lengths. Statics the reader keeps (the dialog, the last tap
 * time, sticky events and the speed) are reset in setUp, in tearDown or by the test that changes
 * them.
 */
package com.example.kingsunlibrary;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kingsunlibrary.LibMain.LibMainActivity;
import com.example.kingsunlibrary.ReadingZoomActivity.ReadingZoomActivity;
import com.example.kingsunlibrary.Widget.PageLayoutZoom;
import com.example.kingsunlibrary.application.Kingsun;
import com.example.kingsunlibrary.dao.Catalogue;
import com.example.kingsunlibrary.eventbus.FirstEventMsg;
import com.example.kingsunlibrary.utils.AppUtils;
import com.example.kingsunlibrary.utils.AudioPlayerUtils;
import com.example.kingsunlibrary.utils.DialogHelper;
import com.example.kingsunlibrary.utils.PayUtils;
import com.example.kingsunlibrary.utils.ShowMessage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.EventBusHelper;

/**
 * The point-reading viewer on a course folder made here (4 page images, hotspots, translations,
 * WAV sounds), opened as LibMainActivity opens it: catalogue in currentCatalogue, the course
 * path in "currCoursePath", a sticky FirstEventMsg for the chosen chapter.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ReadingZoomActivityTest {

    /**
     * The %s takes true or false for IsVip. Two units of two one-page parts each cover pages 1 to
     * 4, so parts and pages line up one to one.
     */
    private static final String CATALOGUE = "{\"IsVip\":%s,\"MaxUserUinitNum\":2,\"catalog\":["
            + "{\"FirstTitle\":\"Unit 1\",\"StartingPage\":1,\"EndingPage\":2,\"configlist\":["
            + "{\"SecondTitle\":\"Part A\",\"StartingPage\":1,\"EndingPage\":1},"
            + "{\"SecondTitle\":\"Part B\",\"StartingPage\":2,\"EndingPage\":2}]},"
            + "{\"FirstTitle\":\"Unit 2\",\"StartingPage\":3,\"EndingPage\":4,\"configlist\":["
            + "{\"SecondTitle\":\"Part A\",\"StartingPage\":3,\"EndingPage\":3},"
            + "{\"SecondTitle\":\"Part B\",\"StartingPage\":4,\"EndingPage\":4}]}]}";

    private Application app;
    private String coursePath;
    /**
     * Held so that tearDown can destroy the last screen opened.
     */
    private ActivityController<ReadingZoomActivity> controller;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Kingsun.initApplication(app);
        // A phone gives every app a native library folder; Fresco's SoLoader reads it.
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir(), "lib").getPath();
        // Fresco is started only after nativeLibraryDir is set, because its loader reads that
        // folder.
        Fresco.initialize(app);
        // The trailing separator lets assertPlaying append "audio/..." directly to the path that
        // the reader stores.
        coursePath = makeCourse(new File(app.getFilesDir(), "SHReading/Res/7")) + File.separator;
        AppUtils.putString(app, "currCoursePath", coursePath);
        ReadingZoomActivity.lastClickTime = 0; // static: a new process starts with no recent tap
    }

    @After
    public void tearDown() {
        // Skips a screen that a test has already destroyed itself, as the guide test does with its
        // first one.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Sticky events outlive the test, so they are cleared for the next one.
        EventBusHelper.getInstance().removeAllStickyEvents();
        DialogHelper.dismissDialog(); // static: it outlives the screen
    }

    @Test
    public void turnsPagesAndPlaysHotspotsAndPageReading() {
        ReadingZoomActivity reader = open(true);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.rvp_reading_page);
        TextView title = (TextView) reader.findViewById(R.id.tv_reading_title);
        // One pager page for each page image.
        assertEquals(4, pager.getAdapter().getCount());
        // The message names Unit 1 with no part, so the title shows the unit alone.
        assertEquals("Unit 1", title.getText().toString());

        pager.setCurrentItem(1, false); // a finished swipe
        idle();
        // Page index 1 is page 2, which is covered by Unit 1's Part B.
        assertEquals("Unit 1 Part B", title.getText().toString());
        pager.setCurrentItem(2, false);
        idle();
        assertEquals("Unit 2 Part A", title.getText().toString());
        // VIP reading shows no dialog on moving into Unit 2.
        assertTrue(DialogHelper.dialog == null || !DialogHelper.dialog.isShowing());

        // tap the second hotspot of page 3
        PageLayoutZoom page = (PageLayoutZoom) pager.findViewById(2).getTag();
        // The page's layout is found as the tag of the pager child whose id is its position, and
        // it holds one child for each hotspot in 3.json.
        assertEquals(2, page.getChildCount());
        tap(reader, page.getChildAt(1));
        idle(0);
        // idle(0) runs only tasks already due, so the hotspot's sound must have started at once.
        assertPlaying("audio/p3s2.wav");

        // play button: reads the page from its first sentence and shows its translation
        reader.findViewById(R.id.ib_reading_play1).performClick();
        idle(0);
        assertPlaying("audio/p3s1.wav");
        TextView translate = (TextView) reader.findViewById(R.id.tv_translate);
        assertEquals(View.VISIBLE, translate.getVisibility());
        assertEquals("第三页第一句", translate.getText().toString());
        // p3s1 lasts 200 ms; a second after it ends the next sentence starts
        idle(1300);
        // Traced: p3s1 plays from 0 to 200 ms, then p3s2 starts at 1200 ms and lasts until 1600
        // ms, so at 1300 ms p3s2 is the one playing.
        assertPlaying("audio/p3s2.wav");
        assertEquals("第三页第二句", translate.getText().toString());
    }

    @Test
    public void zoomedPageTurnsByFlingAtItsEdge() {
        ReadingZoomActivity reader = open(true);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.rvp_reading_page);
        View window = reader.getWindow().getDecorView();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // 5 px inside the pager's right edge and halfway down, in window coordinates.
        float x = at[0] + pager.getWidth() - 5, y = at[1] + pager.getHeight() / 2f;
        View hotspot = ((PageLayoutZoom) pager.findViewById(0).getTag()).getChildAt(0);
        // The first hotspot's width before zooming is the yardstick for the zoom factor.
        int width = hotspot.getWidth();
        long t = SystemClock.uptimeMillis();
        // double tap near the right edge zooms the page in there
        touch(window, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(window, t, t + 50, MotionEvent.ACTION_UP, x, y);
        // The second tap comes 150 ms after the first at the same point, within the platform's
        // double-tap interval.
        touch(window, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(window, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        idle(400);
        assertEquals(0, pager.getCurrentItem());
        // The hotspot doubles in width, within 2 px, while the pager stays on page 0.
        assertEquals(2 * width, hotspot.getWidth(), 2);
        // a quick swipe to the left on the zoomed page, already at its right edge
        t = SystemClock.uptimeMillis();
        // All four events share the down time t, and the finger moves 120 px in 30 ms.
        touch(window, t, t, MotionEvent.ACTION_DOWN, x - 20, y);
        touch(window, t, t + 10, MotionEvent.ACTION_MOVE, x - 60, y);
        touch(window, t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y);
        touch(window, t, t + 30, MotionEvent.ACTION_UP, x - 140, y);
        idle(0);
        // The zoomed page cannot scroll any further right, so the fling turns the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void guideShowsOnTheFirstVisitOnly() {
        // Opened without the lingdao preference, so the guide dialog appears.
        openFirstTime(true);
        assertTrue(DialogHelper.dialog.isShowing());
        ((ViewGroup) DialogHelper.dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(!DialogHelper.dialog.isShowing());
        controller.pause().stop().destroy();

        // Nothing between the two opens sets lingdao, so the activity itself keeps the record that
        // stops the guide the second time.
        openFirstTime(true);
        assertTrue(DialogHelper.dialog == null || !DialogHelper.dialog.isShowing());
    }

    @Test
    public void singleSentenceModeRepeatsTheSentence() {
        ReadingZoomActivity reader = open(true);
        TextView mode = (TextView) reader.findViewById(R.id.four_mode_title);
        // Each click moves the mode label on; the second click reaches single-sentence repeat.
        mode.performClick();
        assertEquals("单元循环", mode.getText().toString());
        mode.performClick();
        assertEquals("单句循环", mode.getText().toString());

        reader.findViewById(R.id.ib_reading_play1).performClick();
        idle(0);
        assertPlaying("audio/p1s1.wav");
        // The 200 ms sentence has ended and restarted within 250 ms, with none of the one-second
        // gap that page reading leaves.
        idle(250); // p1s1 (200 ms) ends and starts again
        assertPlaying("audio/p1s1.wav");
    }

    @Test
    public void repeatModePlaysTheChosenRange() {
        ReadingZoomActivity reader = open(true);
        TextView mode = (TextView) reader.findViewById(R.id.four_mode_title);
        mode.performClick();
        mode.performClick();
        mode.performClick();
        // Three clicks reach repeat mode, which disables play until a start hotspot and an end
        // hotspot are tapped.
        assertEquals("复读", mode.getText().toString());
        assertTrue(!reader.findViewById(R.id.ib_reading_play1).isEnabled());
        idle(100); // the page's hotspots were rebuilt; next frame lays them out

        ViewPager pager = (ViewPager) reader.findViewById(R.id.rvp_reading_page);
        PageLayoutZoom page = (PageLayoutZoom) pager.findViewById(0).getTag();
        tap(reader, page.getChildAt(0)); // start
        idle(100);
        // A frame is drawn between the start tap and the end tap, as a device draws between two
        // taps.
        drawScreen(reader);
        tap(reader, page.getChildAt(1)); // end
        idle(0);
        assertTrue(reader.findViewById(R.id.ib_reading_play1).isEnabled());

        reader.findViewById(R.id.ib_reading_play1).performClick();
        idle(600);
        assertPlaying("audio/p1s1.wav");
        idle(1300); // p1s1 ends at 700 ms, the range goes on a second later
        // Traced: p1s1 plays from 500 to 700 ms and p1s2 from 1700 to 2100 ms, so at 1900 ms p1s2
        // is playing.
        assertPlaying("audio/p1s2.wav");
    }

    @Test
    public void catalogueJumpsToSectionAndSpeedRateIsChosen() {
        ReadingZoomActivity reader = open(true);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.rvp_reading_page);
        reader.findViewById(R.id.tv_reading_title).performClick();
        ExpandableListView catalogue = (ExpandableListView) latestPopup().findViewById(R.id.muli_expandlistview);
        // Flat positions with every group expanded: 0 is Unit 1, 1 and 2 are its parts, 3 is Unit
        // 2, 4 is its Part A and 5 is its Part B.
        catalogue.performItemClick(null, 5, 5); // Unit 2 > Part B (all groups expanded)
        idle();
        // Unit 2's Part B starts on page 4, which is pager index 3.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Unit 2 Part B", ((TextView) reader.findViewById(R.id.tv_reading_title)).getText().toString());

        reader.findViewById(R.id.rl_speedRate).performClick();
        ListView rates = (ListView) latestPopup().findViewById(R.id.list_speed_rate);
        assertEquals(3, rates.getAdapter().getCount());
        rates.performItemClick(null, 2, 2);
        assertEquals("1.3", ((TextView) reader.findViewById(R.id.tv_speedRate)).getText().toString());
        // mSpeed is a static that outlives this screen, so it is set to 0.7f before the next test.
        PageLayoutZoom.mSpeed = 0.7f;
    }

    @Test
    public void pageAfterFreeUnitsShowsVipDialogAndGoesToPay() {
        final List<String> payMessages = new ArrayList<>();
        // Only back-to-pay messages are recorded; the other callbacks do nothing.
        new PayUtils().setShowMessage(new ShowMessage() {
            public void showSuccessMessage(String s) { }
            public void showFailMessage(String s) { }
            public void showExchangeSuccessMessage(String s) { }
            public void showBackGoPayMessage(String s) { payMessages.add(s); }
        });
        // two free units = Unit 1 (pages 1-2): its count ends exactly at the limit
        ReadingZoomActivity reader = open(false);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.rvp_reading_page);
        pager.setCurrentItem(1, false); // a finished swipe
        idle();
        assertTrue(DialogHelper.dialog == null || !DialogHelper.dialog.isShowing());

        // Moving to page index 2, the first page of Unit 2, shows the dialog and leaves the pager
        // on page index 1.
        pager.setCurrentItem(2, false);
        idle();
        assertTrue(DialogHelper.dialog.isShowing());
        assertEquals(1, pager.getCurrentItem());

        DialogHelper.dialog.findViewById(R.id.ib_get).performClick();
        idle();
        assertTrue(reader.isFinishing());
        // The get button closes the reader and sends exactly one back-to-pay message.
        assertEquals(1, payMessages.size());
    }

    @Test
    public void readingOnStopsAtTheLastFreePage() {
        ReadingZoomActivity reader = open(false);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.rvp_reading_page);
        pager.setCurrentItem(1, false); // page 2, the last free one
        idle();
        reader.findViewById(R.id.ib_reading_play1).performClick();
        idle(0);
        assertPlaying("audio/p2s1.wav");
        idle(2000); // p2s1 200 ms, a second, p2s2 400 ms: the page is done
        // Once page reading ends on the last free page, the dialog shows, the pager stays put and
        // the player is back in IDLE.
        assertTrue(DialogHelper.dialog.isShowing());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(AudioPlayerUtils.getPlayer()).getState());
    }

    private ReadingZoomActivity open(boolean vip) {
        AppUtils.putPreference(app, "lingdao", true); // guide seen before
        return openFirstTime(vip);
    }

    private ReadingZoomActivity openFirstTime(boolean vip) {
        Catalogue catalogue = new Gson().fromJson(String.format(CATALOGUE, vip), Catalogue.class);
        LibMainActivity.currentCatalogue = catalogue;
        FirstEventMsg msg = new FirstEventMsg();
        msg.setsPage(1);
        // The end page works out to AppUtils.getPageCount(app) itself, since the first page is 1.
        msg.setePage(1 + AppUtils.getPageCount(app) - 1);
        msg.setStairs(catalogue.getCatalog());
        msg.setStair(catalogue.getCatalog().get(0));
        msg.setSecondary(null);
        // Posted before the activity is built, so the message is already held when the reader
        // starts.
        EventBusHelper.getInstance().postSticky(msg);
        controller = Robolectric.buildActivity(ReadingZoomActivity.class).setup();
        // Runs 1500 ms of main-looper time so the pages and any dialog are in place before the
        // test touches them.
        idle();
        return controller.get();
    }

    /** A finger tap on the middle of the view, through the window. */
    private static void tap(ReadingZoomActivity reader, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre point in window coordinates, because events are dispatched at the decor view.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = reader.getWindow().getDecorView();
        // Dispatching through the decor view lets the pager and the page layout handle the touch
        // as they would on a device, rather than through performClick. The up event follows the
        // down by 50 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void touch(View window, long down, long time, int action, float x, float y) {
        // down is the gesture's start time and time is this event's own time, so several events
        // can form one gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** The phone draws a frame of the screen. */
    private static void drawScreen(ReadingZoomActivity reader) {
        View window = reader.getWindow().getDecorView();
        // Draws the decor view into a bitmap of its own size; the bitmap is not kept.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static View latestPopup() {
        // Content view of the last popup window opened anywhere in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void assertPlaying(String sound) {
        ShadowMediaPlayer player = shadowOf(AudioPlayerUtils.getPlayer());
        // Passes only when the player's data source is that file under the course path and the
        // player is STARTED.
        assertEquals(DataSource.toDataSource(coursePath + sound), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    private static void idle() {
        idle(1500);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due; idle(0) runs
        // only tasks that are due now.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Pages n.jpg with hotspots n.json (747x1046 reference), sounds audio/pNsM.wav, reciteTranslate.json. */
    private static String makeCourse(File dir) throws IOException {
        new File(dir, "audio").mkdirs();
        String[] numbers = {"一", "二", "三", "四"};
        StringBuilder translations = new StringBuilder("[");
        for (int n = 1; n <= 4; n++) {
            // Blank 187 by 262 pages, about a quarter of the 747 by 1046 reference size that the
            // hotspot coordinates use.
            BufferedImage image = new BufferedImage(187, 262, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(image, "jpg", new File(dir, n + ".jpg"));
            // Two hotspots per page, each 300 by 90, at cY 200 and cY 500, naming sounds pNs1 and
            // pNs2; Mulriple is 1.2 for both.
            write(new File(dir, n + ".json"), "[{\"cX\":80,\"cY\":200,\"Width\":300,\"Height\":90,\"SoundFilePath\":\"audio/p" + n + "s1.wav\",\"Mulriple\":1.2},"
                    + "{\"cX\":80,\"cY\":500,\"Width\":300,\"Height\":90,\"SoundFilePath\":\"audio/p" + n + "s2.wav\",\"Mulriple\":1.2}]");
            for (int s = 1; s <= 2; s++) {
                File wav = new File(dir, "audio/p" + n + "s" + s + ".wav");
                // Sentence s lasts 200 times s milliseconds: 200 ms for s1 and 400 ms for s2.
                int millis = writeWav(wav, 200 * s);
                // Registers that length with ShadowMediaPlayer under the file's data source, so
                // the shadow player ends each sound on time.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
            }
            // Each page gets a PageNum and two ChineseText entries, with its numeral taken from
            // numbers[n - 1].
            translations.append(n > 1 ? "," : "").append("{\"PageNum\":").append(n).append(",\"ReciteTranslates\":[")
                    .append("{\"ChineseText\":\"第").append(numbers[n - 1]).append("页第一句\"},")
                    .append("{\"ChineseText\":\"第").append(numbers[n - 1]).append("页第二句\"}]}");
        }
        write(new File(dir, "reciteTranslate.json"), translations.append("]").toString());
        return dir.getPath();
    }

    /** 8 kHz mono 16-bit tone; returns its length in ms. */
    private static int writeWav(File file, int millis) throws IOException {
        int rate = 8000;
        // For example, 200 ms gives 1600 samples and 3200 data bytes.
        int samples = rate * millis / 1000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000, written low byte first.
            short v = (short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000);
            pcm.write(v & 0xff);
            pcm.write((v >> 8) & 0xff);
        }
        byte[] data = pcm.toByteArray();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        // DataOutputStream writes big-endian, so every WAV header field is byte-reversed to
        // little-endian. The RIFF size is 36 plus the number of data bytes.
        out.writeInt(Integer.reverseBytes(36 + data.length));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM) and 1 channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        // The byte rate is rate times 2 and the block align is 2, for mono 16-bit samples.
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data.length));
        out.write(data);
        out.close();
        // The requested length is returned unchanged; the sample count is rounded down, which
        // loses nothing for these lengths.
        return millis;
    }

    private static void write(File file, String text) throws IOException {
        // Writes UTF-8 so the Chinese translations read back correctly.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Exercises the offline course cache end to end. The cache service downloads videos into the
 * FileManager cache folder and records them in CacheDatabase. The cache screens list those rows
 * with progress and a status. Successive taps on a row pause the download, resume it and then play
 * the file, and the row's hidden delete button removes both the row and its file. The row, status
 * and tap helpers all work on the first data row after any headers of the list field, so each test
 * must point list at the screen under test before calling them.
 */
package com.dalritro.ierp.me;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.me.MeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.db.TBLTopic;
import com.dalritro.ierp.me.cache.CourseCacheActivity;
import com.dalritro.ierp.me.cache.CourseCachePlayer;
import com.dalritro.ierp.me.cache.CourseCacheService;
import com.dalritro.ierp.me.cache.topic.TopicCacheActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import net.tsz.afinal.FinalDb;

import unnamed.CacheDatabase;
import unnamed.FileManager;

/** Offline video: downloaded by the service, shown with progress, paused, resumed, played, deleted. */
@RunWith(AppTestRunner.class)
public class CourseCacheActivityTest {

    private ListView list;

    private View row() {
        // Builds a new view from the adapter on each call instead of reading a child of the list,
        // so it reflects the current data without a layout pass. Position getHeaderViewsCount() is
        // the first data row, for example 0 when there is no header.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private String status() {
        return ((TextView) row().findViewById(R.id.course_cache_status)).getText().toString();
    }

    private void tap() {
        int pos = list.getHeaderViewsCount();
        // Goes through the list's item click listener with the same position that row() builds, so
        // the tap lands on the first data row. The row id passed is 0.
        list.performItemClick(row(), pos, 0);
    }

    /** A new process for each test: the database singleton must not keep the last test's storage folder. */
    @Before
    public void freshProcess() throws Exception {
        Field instance = CacheDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing a null target sets the static field, so the next getInstance call creates a new
        // database for this test.
        instance.set(null, null);
    }

    @Test
    public void downloadPauseResumePlayAndDelete() throws Exception {
        begin();
        login("alice", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so connectivity checks in the app see a working Wi-Fi
        // link.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // nothing cached yet: the list is empty (this first start also loads the resources, so
        // the screen below comes up while the download still runs)
        CourseCacheActivity empty = start(CourseCacheActivity.class, new Intent());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());

        // as the player screen does: the service gets the course as "data"
        VideoDetailBean video = new VideoDetailBean();
        video.setCourseId("101");
        video.setCourseTitle("一元二次方程");
        video.setPlayUrl("https://www.portal.example/me/video/lesson-101.mp4");
        video.setServerUrl("https://www.portal.example");
        // startCommand(0, 1) passes flags 0 and start id 1. The second test uses start id 2 for
        // its second course.
        ServiceController<CourseCacheService> service = Robolectric.buildService(CourseCacheService.class,
                new Intent().putExtra("data", video)).create().startCommand(0, 1);
        CacheDatabase db = CacheDatabase.getInstance(app);
        // The database row appears once the service has taken the course, so the screen started
        // next has a row to list.
        waitFor("row", () -> db.findCourse("101") != null);

        CourseCacheActivity screen = start(CourseCacheActivity.class, new Intent());
        list = screen.findViewById(R.id.course_cache_listview);
        assertEquals("一元二次方程", ((TextView) row().findViewById(R.id.course_cache_title)).getText().toString());
        // Waits until the progress bar is above zero, which shows bytes are arriving. Only then is
        // the downloading status checked.
        waitFor("progress", () -> ((ProgressBar) row().findViewById(R.id.course_cache_progress)).getProgress() > 0);
        assertEquals("下载中", status());

        // The downloaded file is named after the course id inside the cache folder.
        File file = new File(new FileManager().getCourseCachePath(), "101");
        tap();
        waitFor("paused", () -> "暂停".equals(status()));
        // The length is read while the download is paused. It must be above 0 and below the 196608
        // bytes the finished file reaches, which proves the pause stopped the download partway.
        long partial = file.length();
        assertTrue(partial > 0 && partial < 196608);

        // A second tap on the paused row resumes it, and the download then runs to the full
        // length.
        tap();
        waitFor("done", () -> "下载成功".equals(status()));
        assertEquals(196608, file.length());
        // DownStatus 2 goes with the finished status. The done helper writes the same value for
        // seeded rows.
        assertEquals(2, db.findCourse("101").getDownStatus());

        // A third tap, now on a finished row, starts the player instead of toggling the download.
        tap();
        Intent play = next(screen);
        assertEquals(CourseCachePlayer.class.getName(), play.getComponent().getClassName());
        CourseCachePlayer player = start(CourseCachePlayer.class, play);
        assertEquals("一元二次方程", text(player, R.id.course_cache_title));
        assertFalse(player.isFinishing());
        // The player's video view must be given the cached file's path.
        assertEquals(file.getPath(), playing(player));
        // SpeakerViedeActivity hands a file of its own as "path"
        assertEquals("/sdcard/ys/v.mp4", playing(start(CourseCachePlayer.class, new Intent().putExtra("path", "/sdcard/ys/v.mp4"))));

        // swipe delete: the row's hidden delete button
        row().findViewById(R.id.holder).performClick();
        // The file goes away after the click returns, so the test waits for it before checking the
        // database and the list.
        waitFor("deleted", () -> !file.exists());
        assertNull(db.findCourse("101"));
        // Counts only data rows, leaving out headers and footers, the same count that rows()
        // makes.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        service.destroy();
    }

    @Test
    public void twoQueuedDownloadsBothFinish() throws Exception {
        begin();
        login("alice", "alice123");
        VideoDetailBean first = new VideoDetailBean();
        first.setCourseId("101");
        first.setCourseTitle("一元二次方程");
        first.setPlayUrl("https://www.portal.example/data/course/video/v1.mp4");
        VideoDetailBean second = new VideoDetailBean();
        second.setCourseId("102");
        second.setCourseTitle("一次函数");
        second.setPlayUrl("https://www.portal.example/data/course/video/v2.mp4");
        // course videos as the player hands them over (served at full speed); the second is
        // queued while the first downloads
        ServiceController<CourseCacheService> service = Robolectric.buildService(CourseCacheService.class,
                new Intent().putExtra("data", first)).create().startCommand(0, 1);
        // withIntent swaps the intent on the same controller. The second course therefore reaches
        // the same service instance while the first is still running.
        service.withIntent(new Intent().putExtra("data", second)).startCommand(0, 2);
        CacheDatabase db = CacheDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The null check covers the moment before the first row exists, because the service
        // records it after the command returns.
        waitFor("first done", () -> db.findCourse("101") != null && db.findCourse("101").getDownStatus() == 2);
        waitFor("second done", () -> db.findCourse("102").getDownStatus() == 2);
        // The first course is checked again after the second finishes, so the second download must
        // not have changed the first's status.
        assertEquals(2, db.findCourse("101").getDownStatus());

        list = start(CourseCacheActivity.class, new Intent()).findViewById(R.id.course_cache_listview);
        assertEquals(2, rows());
        for (int i = 0; i < 2; i++) {
            // Each data row is built from the adapter at the header count plus i.
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            assertEquals("下载成功", ((TextView) row.findViewById(R.id.course_cache_status)).getText().toString());
        }
        service.destroy();
    }

    /** The file the player's video view was given. */
    private static String playing(android.app.Activity player) {
        // Searches the player's view tree breadth first, starting at the course_cache_player view,
        // and returns the path of the first VideoView it meets. If no VideoView is found, or the
        // start view is missing, the queue runs out and the method returns null.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(player.findViewById(R.id.course_cache_player));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof android.widget.VideoView) {
                // The VideoView shadow records the path the activity gave to setVideoPath.
                return shadowOf((android.widget.VideoView) v).getVideoPath();
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /**
     * Builds a cache row that is already finished (status 2) under the given topic, where topic 0
     * is a course of no topic. The download time is set to the course id, so every seeded row has
     * its own value.
     */
    private static CourseCache done(String courseId, String title, int topicId) {
        CourseCache c = new CourseCache();
        c.setCourseId(courseId);
        c.setCourseTitle(title);
        c.setTopicId(topicId);
        c.setDownStatus(2);
        c.setDowloadTime(courseId);
        return c;
    }

    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void topicCacheOpensOnlyItsCoursesAndDeletesWithFiles() throws Exception {
        begin();
        login("alice", "alice123");
        CacheDatabase cache = CacheDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Clears leftover course rows and topic 7 so the counts below start from zero.
        cache.deleteAllCourses();
        cache.deleteTopic(7);
        // rows as the topic player writes them: the topic, its downloaded course, and a course of no topic
        FinalDb db = cache.getDb();
        TBLTopic topic = new TBLTopic();
        topic.setTopicId(7);
        topic.setTitle("函数专题");
        topic.setDownloadTime("1");
        db.save(topic);
        db.save(done("201", "一次函数", 7));
        db.save(done("101", "一元二次方程", 0));
        File file = new File(new FileManager().getCourseCachePath(), "201");
        // mkdirs creates the cache folder if it is absent. An empty file is enough, because the
        // test only checks that the delete removes it.
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();

        TopicCacheActivity topics = start(TopicCacheActivity.class, new Intent());
        list = topics.findViewById(R.id.course_cache_listview);
        // Only the topic itself is listed. The course of topic 0 does not appear on this screen.
        assertEquals(1, rows());
        assertEquals("已下载课程 1", ((TextView) row().findViewById(R.id.topic_cache_count)).getText().toString());
        tap();
        // The intent that the topic row started is handed to the course screen, which then lists
        // only topic 7's course.
        CourseCacheActivity courses = start(CourseCacheActivity.class, next(topics));
        // topicList keeps the topic screen's list, because list now switches to the course screen
        // and the topic row is deleted later.
        ListView topicList = list;
        list = courses.findViewById(R.id.course_cache_listview);
        assertEquals(1, rows());
        assertEquals("一次函数", ((TextView) row().findViewById(R.id.course_cache_title)).getText().toString());

        // swipe delete of the topic row: the topic, its course rows and their files go
        list = topicList;
        row().findViewById(R.id.holder).performClick();
        // These checks follow the click with no wait, so the topic delete finishes before the
        // click returns.
        assertEquals(0, rows());
        assertFalse(file.exists());
        // The course of topic 0 survives the topic delete.
        assertEquals(1, cache.listCourseCaches(0).size());

        // delete all from the course list: the service removes every course
        ServiceController<CourseCacheService> service = Robolectric.buildService(CourseCacheService.class).create();
        CourseCacheActivity all = start(CourseCacheActivity.class, new Intent());
        all.findViewById(R.id.base_topbar_right_btn_2).performClick();
        // performClick returns true only when a click listener ran, so this also checks that the
        // dialog's confirm button is wired.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick());
        assertTrue(cache.listCourseCaches(0).isEmpty());
        // With every course removed, the screen shows its empty view again.
        assertEquals(View.VISIBLE, all.findViewById(R.id.empty_view).getVisibility());
        service.destroy();
    }
}

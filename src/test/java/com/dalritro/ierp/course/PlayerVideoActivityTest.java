/*
 * Tests the video player for video "v1" against the stub server. setUp builds the activity step by
 * step instead of calling setup(): after create and start, it attaches and lays out the window
 * before postCreate, resume and visible. It then waits for the title and taps past the mobile-data
 * notice when that notice is shown. The tests praise, collect, comment, like and delete a comment,
 * follow a related video and download with points. Each result is checked on screen and through
 * the server APIs.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ReplyMenu;
import com.dalritro.ierp.bean.VideoComments;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.course.player.XPlayer;
import com.dalritro.ierp.me.cache.CourseCacheService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CollectionService;
import unnamed.CourseVideoApi;
import unnamed.HistoryRecordApi;
import unnamed.UserApi;

/** The player: detail, play, praise, collect, comments, offline download and the play record. */
@RunWith(AppTestRunner.class)
public class PlayerVideoActivityTest {
    /**
     * Kept so that a test can move the activity through later lifecycle steps, such as pause and
     * stop, which trigger the play-record sync.
     */
    private ActivityController<PlayerVideoActivity> controller;
    private PlayerVideoActivity player;

    @Before
    public void setUp() throws Exception {
        begin();
        login("alice", "alice123");
        controller = Robolectric.buildActivity(PlayerVideoActivity.class,
                new Intent().putExtra("videoParam", "v1")).create().start();
        // On a phone the window is laid out (which makes the tab fragments) before the detail reply
        // is handled; Robolectric's visible() hands the reply on first, so show and lay out here.
        player = controller.get();
        View decor = player.getWindow().getDecorView();
        // mDecor is set so that Activity's makeVisible has a decor view to add to the window
        // manager.
        ReflectionHelpers.setField(player, "mDecor", decor);
        ReflectionHelpers.callInstanceMethod(Activity.class, player, "makeVisible");
        // doTraversal measures and lays out the tree at once, instead of waiting for a posted
        // traversal.
        ReflectionHelpers.callInstanceMethod(decor.getParent(), "doTraversal"); // the ViewRootImpl
        controller.postCreate(null).resume().visible();
        final View root = player.getWindow().getDecorView();
        waitFor("detail", () -> "认识数字".equals(text(root, R.id.base_topbar_title_l)));
        // begin() reports mobile data, so the notice may show; it is only clicked when visible,
        // since click() asserts that the view handled the click.
        if (root.findViewById(R.id.videoView_net_toast).getVisibility() == View.VISIBLE) {
            click(root, R.id.videoView_net_toast_text); // on mobile data play starts after a tap
        }
    }

    @Test
    public void playsPraisesCollectsCommentsAndRecordsThePlay() throws Exception {
        final View root = player.getWindow().getDecorView();
        VideoView video = (VideoView) ((XPlayer) player.findViewById(R.id.videoView)).getChildAt(0);
        // The shadow records the path given to the VideoView, which must point at v1's file on the
        // stub server.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/data/course/video/v1.mp4"));

        click(root, R.id.up_video);
        // The counters are read from text views, which change only after the server answers.
        waitFor("praise", () -> "4次".equals(text(root, R.id.video_praise_count)));
        click(root, R.id.collection_video);
        waitFor("collect", () -> "1次".equals(text(root, R.id.video_collection_count)));
        // The collect request stores the course id "1" of video "v1", not the "v1" parameter.
        assertEquals("1", new CollectionService().getCollectList(0, 10).getData().getRows().get(0).getCourseId());

        ((EditText) root.findViewById(R.id.reply_input_edit)).setText("老师讲得好");
        click(root, R.id.replay_btn);
        final ListView comments = (ListView) root.findViewById(R.id.main_listview);
        // Three rows means the two existing comments plus the new one, as the delete below leaves
        // two.
        waitFor("comment", () -> rows(comments).getCount() == 3);
        // the like icon of the new comment (first row) reaches the server
        rows(comments).getView(0, null, comments).findViewById(R.id.comment_up).performClick();
        // firstComment reads row 0 from the server, where the new comment sits, so the like must
        // have reached the server.
        waitFor("like", () -> firstComment().getPraise() == 1);
        assertEquals("老师讲得好", firstComment().getComment());
        // one's own comment offers 删除该评论 (last in the row menu)
        comments.performItemClick(null, comments.getHeaderViewsCount(), 0);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.main_listview);
        // The delete entry is the last one in the menu, at index count − 1.
        int delete = menu.getAdapter().getCount() - 1;
        assertEquals("删除该评论", ((ReplyMenu) menu.getAdapter().getItem(delete)).getMenuName());
        menu.performItemClick(null, delete, 0);
        waitFor("deleted", () -> rows(comments).getCount() == 2
                && new CourseVideoApi().getComments("1", 0, 10).getData().getTotal() == 2);

        // Pausing and stopping the activity makes it upload the play record, which the server
        // total then shows.
        controller.pause().stop();
        waitFor("play record synced", () -> new HistoryRecordApi().getPlayedRecords(0, 10).getData().getTotal() == 1);
    }

    @Test
    public void relatedTabOpensAnotherVideo() throws Exception {
        final View root = player.getWindow().getDecorView();
        click(root, R.id.view_pager_tools_relate);
        final ListView related = (ListView) root.findViewById(R.id.relate_listview);
        // The related list shows three videos; the other video's title replacing the first shows
        // the click loaded new detail data.
        waitFor("related", () -> related.getAdapter().getCount() == 3); // the other 小学 videos
        related.performItemClick(null, 0, 0);
        waitFor("second video", () -> "加法入门".equals(text(root, R.id.base_topbar_title_l)));
    }

    @Test
    public void downloadSpendsPointsThenStartsTheCacheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted up front, so the download proceeds without a runtime
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(player.getWindow().getDecorView(), R.id.video_down_btn);
        confirm(); // not on Wi-Fi
        confirm(); // 100 points
        waitFor("cache service", () -> {
            Intent service = shadowOf(player).getNextStartedService();
            return service != null && service.getComponent().getClassName().equals(CourseCacheService.class.getName());
        });
        // The balance after the 100-point download must be 20 points.
        assertEquals(Integer.valueOf(20), new UserApi().fetchTotalPoints().getData());
        // 20 points left: the server refuses the next one
        assertNotEquals(0, new UserApi().fetchCachePoints("2").getCode());
    }

    private static VideoComments firstComment() throws Exception {
        // Reads the first row of the first ten comments on course "1" straight from the server.
        return new CourseVideoApi().getComments("1", 0, 10).getData().getRows().get(0);
    }
}

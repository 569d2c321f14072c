/*
 * Checks the young-speaker edit screen against a video enrolled directly through the server. It
 * confirms the shown name and school, saving an edited title, the play intent, deleting the video
 * and uploading a new one through the picker's result. setUp uses begin() and login() from
 * DxhTests, and video() makes small files in the cache directory to stand as uploads. The second
 * test shows the message a logged-in user gets before enrolling.
 */
package com.dalritro.ierp.act.youngspeaker;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The enrolled speaker's video: shown, edited, played, deleted and uploaded again. */
@RunWith(AppTestRunner.class)
public class SpeakerEditActivityTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    private static File video(String name) throws Exception {
        // Writes 256 zero bytes to a named file in the cache directory; the test only relies on
        // the file existing and on its name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[256]);
        }
        return f;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theEnrolledVideoIsEditedPlayedDeletedAndUploadedAgain() throws Exception {
        // Enrols the user through a synchronous NoHttp POST to the register endpoint, with the
        // token in the query, so the edit screen has a video to load.
        Request<String> enrol = NoHttp.createStringRequest("https://www.portal.example/phone/ys/user/register.save?token="
                + unnamed.AppPreferences.getInstance().getUser().getToken(), RequestMethod.POST);
        // Name and school are sent percent-encoded.
        enrol.add("realname", "%E6%9D%8E%E7%88%B1%E4%B8%BD");
        enrol.add("phoneNumber", "13800000001");
        enrol.add("school", "%E7%AC%AC%E4%B8%80%E4%B8%AD%E5%AD%A6");
        enrol.add("file", video("ys_talk.mp4"));
        // A code of 0 in the reply, parsed into BaseBean, is taken as a successful enrolment.
        assertEquals(0, new com.google.gson.Gson().fromJson(SyncRequestExecutor.INSTANCE.execute(enrol).get(),
                com.dalritro.ierp.bean.BaseBean.class).getCode());

        SpeakerEditActivity edit = Robolectric.buildActivity(SpeakerEditActivity.class).setup().get();
        View screen = edit.getWindow().getDecorView();
        // The screen loads its data asynchronously; the wait lasts until the speaker name appears.
        waitFor("the video", () -> "李爱丽".equals(text(screen, R.id.yongspeaker_manager_edit_speaker)));
        assertEquals("第一中学", text(screen, R.id.yongspeaker_manager_edit_school));

        setText(screen, R.id.yongspeaker_manager_edit_title, "我的梦想");
        click(screen, R.id.yongspeaker_manager_edit_btn);
        // The save goes through the server; its toast marks the point where the title can be
        // checked.
        waitFor("saved", () -> "保存成功，数据将稍后更新!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我的梦想", text(screen, R.id.yongspeaker_manager_edit_title));

        click(screen, R.id.yongspeaker_manager_play_btn);
        Intent play = nextStarted(edit);
        assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the file name without its .mp4 extension.
        assertEquals("ys_talk", play.getStringExtra("videoParam"));

        click(screen, R.id.yongspeaker_manager_delete_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the video; the toast then reports no video, and the
        // top-bar upload button shows.
        click(confirm.getWindow().getDecorView(), R.id.frgd_common_alert_tv_sure);
        waitFor("deleted", () -> "您当前未上传视频".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.base_topbar_right_normal_btn).getVisibility());

        // upload: the picked video goes up and is shown again
        ShadowToast.reset();
        // Toasts are cleared first so the wait below is not satisfied by an earlier message; the
        // upload button then starts the video picker for a result.
        screen.findViewById(R.id.base_topbar_right_normal_btn).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(edit);
        assertEquals(SpeakerViedeActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's answer is faked as RESULT_OK with a path extra pointing to a second file.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", video("ys_second.mp4").getAbsolutePath()));
        // The upload button hides again once the new video is shown, and the title field starts
        // empty.
        waitFor("the new video", () -> screen.findViewById(R.id.base_topbar_right_normal_btn).getVisibility() == View.GONE);
        assertEquals("", text(screen, R.id.yongspeaker_manager_edit_title));
    }

    @Test
    public void aUserWhoHasNotEnrolledIsToldSo() throws Exception {
        // This user is logged in but never enrolled, so the screen answers with a toast.
        Robolectric.buildActivity(SpeakerEditActivity.class).setup().get();

        waitFor("the answer", () -> "当前用户还未报名,请到首页报名".equals(ShadowToast.getTextOfLatestToast()));
    }
}

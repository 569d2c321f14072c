/*
 * Walks the young-speaker enrolment form from filled fields to the server's success dialog, using
 * a video recorded on the spot. The form starts the video list for a result, and the list starts
 * the capture screen for a result. Each result is handed back with deliver() from DxhTests, and
 * the list is refreshed to show the new recording. The second test shows that submitting without a
 * video stops at a toast.
 */
package com.dalritro.ierp.act.youngspeaker;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Enrolling in the young-speaker contest with a video recorded on the spot. */
@RunWith(AppTestRunner.class)
public class SpeakerEnrollActivityTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    @Test
    public void anEnrolmentWithARecordedVideoIsAccepted() throws Exception {
        SpeakerEnrollActivity enroll = Robolectric.buildActivity(SpeakerEnrollActivity.class).setup().get();
        View form = enroll.getWindow().getDecorView();
        // The name comes pre-filled from the logged-in user and the phone field is locked.
        assertEquals("李爱丽", ((TextView) form.findViewById(R.id.yongspeaker_edit_name)).getText().toString());
        assertFalse(form.findViewById(R.id.yongspeaker_edit_phone).isEnabled());
        setText(form, R.id.yongspeaker_edit_school, "第一中学");
        click(form, R.id.yongspeaker_grade_btn);
        // Item 8 of the grade list, the ninth entry, fills in 九年级.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        assertEquals("九年级", ((TextView) form.findViewById(R.id.yongspeaker_edit_grade)).getText().toString());

        // the video screen records through the capture screen and lists the new ys*.mp4
        click(form, R.id.yongspeaker_record_video);
        ShadowActivity.IntentForResult pickVideo = nextForResult(enroll);
        // The picker intent is built into a real SpeakerViedeActivity, so its own record button
        // can be used.
        ActivityController<SpeakerViedeActivity> videos = Robolectric.buildActivity(SpeakerViedeActivity.class, pickVideo.intent).setup();
        // Storage, camera and audio permissions are granted before the record button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(videos.get().getWindow().getDecorView(), R.id.base_topbar_right_btn);
        ShadowActivity.IntentForResult record = nextForResult(videos.get());
        assertEquals(VideoCaptureActivity.class.getName(), record.intent.getComponent().getClassName());
        VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, record.intent).setup().get();
        // The capture screen already holds its output file name in its result intent after setup,
        // so the path is read back here.
        String recorded = shadowOf(camera).getResultIntent().getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
        // Registers a 185400 ms duration for the recorded path, so media players opened on it can
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded), new ShadowMediaPlayer.MediaInfo(185400, 0));
        deliver(videos.get(), record, camera);
        // Pausing and resuming makes the screen list its videos again, now with the recording as
        // the only row.
        videos.pause().resume();
        ListView list = (ListView) videos.get().findViewById(R.id.yongspeaker_view_gridview);
        assertEquals(1, list.getAdapter().getCount());
        String path = (String) list.getAdapter().getItem(0);
        assertTrue(new File(path).getName().startsWith("ys"));
        // Clicking row 0 picks the recording, and the result then goes back to the form.
        shadowOf(list).performItemClick(0);
        deliver(enroll, pickVideo, videos.get());

        click(form, R.id.yongspeaker_commit);
        // The submit goes through the server; the wait lasts until a showing dialog titled 报名成功
        // appears.
        waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "报名成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button finishes the form once the looper has run.
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enroll.isFinishing());
    }

    @Test
    public void withoutAVideoNothingIsSent() {
        SpeakerEnrollActivity enroll = Robolectric.buildActivity(SpeakerEnrollActivity.class).setup().get();
        View form = enroll.getWindow().getDecorView();
        setText(form, R.id.yongspeaker_edit_school, "第一中学");

        // With only the school filled, the submit stops at the video check before anything is
        // sent.
        click(form, R.id.yongspeaker_commit);

        assertEquals("请选择视频", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

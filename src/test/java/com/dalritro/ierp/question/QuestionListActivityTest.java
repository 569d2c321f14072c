package com.dalritro.ierp.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.question.Answer;
import com.dalritro.ierp.bean.question.Question;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.FileManager;
import unnamed.UserApi;

/** Questions and answers: ask with two images, a teacher's recorded answer, accept, collect, delete. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListActivityTest {

    interface Check {
        boolean ok() throws Exception;
    }

    @Test
    public void askAnswerAcceptCollectAndDelete() throws Exception {
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("alice", "alice123");

        // the list: categories, then the first category's questions
        ActivityController<QuestionListActivity> listCtl = Robolectric.buildActivity(QuestionListActivity.class).setup();
        QuestionListActivity list = listCtl.get();
        ListView listView = list.findViewById(R.id.question_listview);
        waitFor("first page", () -> listView.getAdapter().getCount() == 1);

        // menu: ask
        list.rightButton.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupwindow_question_more01).performClick();
        QuestionEditActivity edit = Robolectric.buildActivity(QuestionEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.question_edit_title)).setText("两张图的问题");
        ((TextView) edit.findViewById(R.id.question_edit_content)).setText("见图");
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(image("q-a.png"));
        picked.add(image("q-b.png"));
        ViewGroup slots = edit.findViewById(R.id.widget_question_img_add_lay);
        ((ViewGroup) slots.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", picked));
        edit.findViewById(R.id.question_commit).performClick();
        confirm();
        waitFor("question sent", edit::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        listCtl.pause().resume();
        waitFor("list reloads", () -> listView.getAdapter().getCount() == 2);
        Question asked = (Question) listView.getAdapter().getItem(0);
        assertEquals("两张图的问题", asked.getTitle());
        assertEquals(2, asked.getQuestionImgList().size());
        shadowOf(listView).performItemClick(0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();

        // a teacher answers with a recording
        login("teacher", "teacher123");
        QuestionDetailActivity teacherView = Robolectric.buildActivity(QuestionDetailActivity.class, detailIntent).setup().get();
        teacherView.findViewById(R.id.base_topbar_right_normal_btn).performClick();
        Intent answerIntent = shadowOf(teacherView).getNextStartedActivityForResult().intent;
        QuestionAnswerEditActivity answerEdit = Robolectric.buildActivity(QuestionAnswerEditActivity.class, answerIntent).setup().get();
        View record = answerEdit.findViewById(R.id.question_answer_audio_record);
        record.performClick();
        // MediaRecorder is shadowed: the audio file the recorder names is written here
        File take = new File(new FileManager().getQuestionRecordPath(), "temp.aac");
        write(take, 2048);
        record.performClick();
        assertEquals("录制时间不能小于10秒钟", ShadowToast.getTextOfLatestToast());
        waitFor("10 s of recording", () -> ((TextView) answerEdit.findViewById(R.id.question_answer_audio_record_time)).getTag() != null
                && (Integer) ((TextView) answerEdit.findViewById(R.id.question_answer_audio_record_time)).getTag() >= 10);
        record.performClick();
        assertEquals(View.VISIBLE, answerEdit.findViewById(R.id.question_answer_audio_lay).getVisibility());
        answerEdit.findViewById(R.id.base_topbar_right_normal_btn).performClick();
        waitFor("answer sent", answerEdit::isFinishing);
        assertEquals(1000, shadowOf(answerEdit).getResultCode());

        // the author plays, accepts and collects
        login("alice", "alice123");
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, detailIntent).setup().get();
        ListView answers = detail.findViewById(R.id.question_detail_listview);
        waitFor("answer shown", () -> answers.getAdapter().getCount() == 1
                && detail.findViewById(R.id.question_detail_collection).getVisibility() == View.VISIBLE);
        Answer answer = (Answer) answers.getAdapter().getItem(0);
        assertTrue(answer.getAudioUrl().startsWith("/upload/"));
        assertTrue(answer.getAudioLength() >= 10);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail, Uri.parse(answer.getServerUrl() + answer.getAudioUrl())),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        View row = answers.getAdapter().getView(0, null, answers);
        row.findViewById(R.id.item_question_detail_answer_audio_lay).performClick();
        idle();
        assertTrue(((MediaPlayer) field(detail, "player")).isPlaying());

        row.findViewById(R.id.item_question_detail_answer_accept_btn).performClick();
        confirm();
        waitFor("accepted", () -> "采纳成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, answer.getIsAccepted());
        detail.findViewById(R.id.question_detail_collection).performClick();
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // my collections: long-press deletes
        ActivityController<MyQuestionListActivity> mineCtl = Robolectric.buildActivity(MyQuestionListActivity.class,
                new Intent().putExtra("type", MyQuestionListActivity.TYPE_MY_COLLECTION)).setup();
        ListView mine = mineCtl.get().findViewById(R.id.question_listview);
        waitFor("collections", () -> mine.getAdapter().getCount() == 1);
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        confirm();
        waitFor("collection deleted", () -> mine.getAdapter().getCount() == 0);
    }

    private static void login(String name, String password) {
        AppPreferences.getInstance().setUser(new UserApi().login(name, password).getData());
    }

    private static ImageItem image(String name) throws Exception {
        ImageItem item = new ImageItem();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        item.path = f.getPath();
        return item;
    }

    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
    }

    private static Object field(Activity a, String name) throws Exception {
        Field f = a.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}

/*
 * End-to-end tests of the question screens against server.StubServer. Robolectric builds each
 * screen from the intent the previous screen queued, so results, popups and dialogs are handed on
 * by hand. @Before starts and resets the server, marks the application initialized and grants the
 * audio and storage permissions. Each test then signs a user in with login() before any screen
 * opens. openQuestion walks from the list to a question's detail screen, and addImages answers the
 * image picker. waitFor advances the main looper in 20 ms steps between sleeps, so that replies
 * from background threads and timed posts are delivered.
 */
package com.dalritro.ierp.question;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.question.Answer;
import com.dalritro.ierp.bean.question.Question;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.FileManager;
import unnamed.UserApi;

/** Questions and answers: browse by category, ask with images, a teacher's recorded answer, play, praise, accept, collect, delete. */
@RunWith(AppTestRunner.class)
public class QuestionListActivityTest {

    /**
     * Condition polled by waitFor; an exception it throws ends the wait and fails the test.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * The Robolectric application, used to grant permissions and to reach the latest popup window.
     */
    private Application app;

    @Before
    public void begin() {
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so permission checks during recording and file saving
        // find them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theCategoryBarPicksTheListWhichPagesByTwenty() throws Exception {
        login("alice", "alice123");
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.question_listview);
        // first grade, first knowledge category (语文)
        waitFor("first category", () -> rows(listView) == 1);
        assertEquals("103", ((Question) listView.getAdapter().getItem(0)).getId());

        // The wait for two rows is what tells the new category's result apart from the one-row
        // list shown before.
        pick(list, R.id.knowledge_bar_knowledge_row, "数学");
        waitFor("second category", () -> rows(listView) == 2);

        // 初中 · 英语 holds 21 questions: 20, then the rest through the load-more footer
        pick(list, R.id.knowledge_bar_grade_row, "初中");
        waitFor("first page", () -> rows(listView) == 20);
        // A category of 21 questions gives a full page of 20, then one more row after the footer
        // tap.
        footerOf(listView).performClick();
        waitFor("second page", () -> rows(listView) == 21);
    }

    @Test
    public void askingWithTwoImagesCostsPointsAndShowsInTheList() throws Exception {
        login("alice", "alice123");
        ActivityController<QuestionListActivity> listCtl = Robolectric.buildActivity(QuestionListActivity.class).setup();
        QuestionListActivity list = listCtl.get();
        ListView listView = list.findViewById(R.id.question_listview);
        waitFor("first page", () -> rows(listView) == 1);

        // menu: ask
        list.rightButton.performClick();
        // The right button opens a popup window, and its first entry queues the intent from which
        // QuestionEditActivity is built here.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_question_more01).performClick();
        QuestionEditActivity edit = Robolectric.buildActivity(QuestionEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.question_edit_title)).setText("两张图的问题");
        ((TextView) edit.findViewById(R.id.question_edit_content)).setText("见图");
        addImages(edit, edit.findViewById(R.id.question_edit_image_add), "q-a.png", "q-b.png");
        edit.findViewById(R.id.question_commit).performClick();
        // Commit shows a confirmation dialog, and confirm() taps its sure button.
        confirm();
        waitFor("question sent", edit::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        // Signs in again only to read the current point total back from the server.
        assertEquals(110, new UserApi().login("alice", "alice123").getData().getTotalPoints());

        // Pausing and resuming the list makes it reload, and the new question comes in as the
        // first of two rows.
        listCtl.pause().resume();
        waitFor("list reloads", () -> rows(listView) == 2);
        Question asked = (Question) listView.getAdapter().getItem(0);
        assertEquals("两张图的问题", asked.getTitle());
        assertEquals(2, asked.getQuestionImgList().size());
    }

    @Test
    public void askingWithoutPointsShowsTheServersRefusalAndTheDisclaimer() throws Exception {
        login("bob", "bob123");
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        waitFor("menu", () -> list.rightButton.getVisibility() == View.VISIBLE);
        list.rightButton.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_question_more01).performClick();
        QuestionEditActivity edit = Robolectric.buildActivity(QuestionEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.question_edit_title)).setText("没有积分");
        edit.findViewById(R.id.question_commit).performClick();
        confirm();
        // The refusal arrives as a toast, and the edit screen must stay open.
        waitFor("refusal", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!edit.isFinishing());

        // the disclaimer link opens its page
        edit.findViewById(R.id.question_edit_declare).performClick();
        // The disclaimer opens in BaseChildWebActivity, with the page passed in the url extra.
        Intent web = shadowOf(edit).getNextStartedActivity();
        assertEquals(BaseChildWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.vendor.example/disclaimer.html", web.getStringExtra("url"));
    }

    @Test
    public void aTeacherAnswersWithARecordingAndTwoImages() throws Exception {
        login("teacher", "teacher123");
        QuestionDetailActivity detail = openQuestion("数学", "鸡兔同笼");
        ListView answers = detail.findViewById(R.id.question_detail_listview);
        assertEquals(0, answers.getAdapter().getCount());
        // For a teacher, the top bar's right button starts the answer screen for a result. That
        // intent is kept so the result can be sent back later.
        detail.findViewById(R.id.base_topbar_right_normal_btn).performClick();
        Intent answerIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        QuestionAnswerEditActivity edit = Robolectric.buildActivity(QuestionAnswerEditActivity.class, answerIntent).setup().get();

        View record = edit.findViewById(R.id.question_answer_audio_record);
        TextView time = edit.findViewById(R.id.question_answer_audio_record_time);
        record.performClick();
        // MediaRecorder is shadowed: the audio file the recorder names is written here
        write(new File(new FileManager().getQuestionRecordPath(), "temp.aac"), 2048);
        // A second tap before 10 seconds is refused with a toast, and recording goes on.
        record.performClick();
        assertEquals("录制时间不能小于10秒钟", ShadowToast.getTextOfLatestToast());
        // The time view's tag holds the seconds recorded so far; the wait lets the looper clock
        // run until the tag reaches 10.
        waitFor("10 s of recording", () -> (Integer) time.getTag() >= 10);
        // A tap at 10 seconds or more stops recording and shows the audio row.
        record.performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.question_answer_audio_lay).getVisibility());
        addImages(edit, edit.findViewById(R.id.question_answer_image_add), "a-a.png", "a-b.png");
        edit.findViewById(R.id.base_topbar_right_normal_btn).performClick();
        waitFor("answer sent", edit::isFinishing);
        // 1000 is the result code the answer screen sets when sending succeeds.
        assertEquals(1000, shadowOf(edit).getResultCode());

        // the question screen reloads its answers on that result
        shadowOf(detail).receiveResult(answerIntent, 1000, null);
        waitFor("answer shown", () -> rows(answers) == 1);
        Answer answer = (Answer) answers.getAdapter().getItem(0);
        assertTrue(answer.getAudioUrl().startsWith("/upload/"));
        assertTrue(answer.getAudioLength() >= 10);
        assertEquals(2, answer.getAnswerImgList().size());

        // the author's list marks the answered question as unread until it is opened
        login("alice", "alice123");
        ListView mine = Robolectric.buildActivity(MyQuestionListActivity.class,
                new Intent().putExtra("type", MyQuestionListActivity.TYPE_MY_QUESTION)).setup().get()
                .findViewById(R.id.question_listview);
        waitFor("my questions", () -> rows(mine) == 1);
        // Building the row anew reads the current unread flag; after the item click the same row
        // must come out with the mark GONE.
        assertEquals(View.VISIBLE, mine.getAdapter().getView(0, null, mine).findViewById(R.id.item_question_readtag).getVisibility());
        shadowOf(mine).performItemClick(0);
        assertEquals(View.GONE, mine.getAdapter().getView(0, null, mine).findViewById(R.id.item_question_readtag).getVisibility());
    }

    @Test
    public void theRecordersOwnStopAtFiveMinutesLetsTheNextTapRecordAgain() throws Exception {
        login("teacher", "teacher123");
        QuestionDetailActivity detail = openQuestion("数学", "鸡兔同笼");
        detail.findViewById(R.id.base_topbar_right_normal_btn).performClick();
        QuestionAnswerEditActivity edit = Robolectric.buildActivity(QuestionAnswerEditActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        View record = edit.findViewById(R.id.question_answer_audio_record);
        record.performClick();
        // the recorder's 300th second tick, as its poller would send it
        Object recorder = field(edit, "recorder");
        ((Handler) field(recorder, "handler")).obtainMessage(2, 300).sendToTarget();
        // Runs the queued message before the toast is checked.
        idle();
        assertEquals("录音完成", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.question_answer_audio_lay).getVisibility());

        // The next tap after the automatic stop starts over: the audio row is hidden, the time tag
        // is back at 0 and a new recorder object exists.
        record.performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.question_answer_audio_lay).getVisibility());
        assertEquals(0, ((TextView) edit.findViewById(R.id.question_answer_audio_record_time)).getTag());
        assertTrue(field(edit, "recorder") != recorder);
    }

    @Test
    public void othersAreSentToTheTeacherRegistration() throws Exception {
        login("alice", "alice123");
        QuestionDetailActivity detail = openQuestion("数学", "分数怎么比较大小？");
        detail.findViewById(R.id.base_topbar_right_normal_btn).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(BaseChildWebActivity.class.getName(), web.getComponent().getClassName());
        // Only the path and the token parameter name are checked, because the token value comes
        // from the login.
        assertTrue(web.getStringExtra("url").contains("/phone/answer/teacherRegister.view?token="));
    }

    @Test
    public void theAuthorPlaysPraisesAcceptsAndCollects() throws Exception {
        login("bob", "bob123");
        QuestionDetailActivity detail = openQuestion("数学", "分数怎么比较大小？");
        ListView answers = detail.findViewById(R.id.question_detail_listview);
        // the author has no answer button
        assertEquals(View.GONE, detail.findViewById(R.id.base_topbar_right_normal_btn).getVisibility());
        Answer answer = (Answer) answers.getAdapter().getItem(0);
        View row = answers.getAdapter().getView(0, null, answers);

        // Robolectric's MediaPlayer only prepares data sources registered beforehand. The answer's
        // full URL is registered as 12000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail, Uri.parse(answer.getServerUrl() + answer.getAudioUrl())),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        row.findViewById(R.id.item_question_detail_answer_audio_lay).performClick();
        // Runs the player's queued preparation so that it can be playing when checked.
        idle();
        assertTrue(((MediaPlayer) field(detail, "player")).isPlaying());

        row.findViewById(R.id.item_question_detail_answer_praise_lay).performClick();
        waitFor("praised", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The praise count is read from the same Answer object the adapter holds, without
        // reloading.
        assertEquals(2, answer.getPraises());

        row.findViewById(R.id.item_question_detail_answer_accept_btn).performClick();
        confirm();
        waitFor("accepted", () -> "采纳成功".equals(ShadowToast.getTextOfLatestToast()));
        // Passes the old row as convertView so the adapter rebinds it with the accepted state.
        row = answers.getAdapter().getView(0, row, answers);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_question_detail_answer_accept_tag).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_question_detail_answer_accept_btn).getVisibility());

        detail.findViewById(R.id.question_detail_collection).performClick();
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // opened again: the play counted as a view, the praise and the acceptance stay
        QuestionDetailActivity again = openQuestion("数学", "分数怎么比较大小？");
        Answer reloaded = (Answer) ((ListView) again.findViewById(R.id.question_detail_listview)).getAdapter().getItem(0);
        assertEquals(4, reloaded.getVisitNum());
        assertEquals(2, reloaded.getPraises());
        assertEquals(1, reloaded.getIsAccepted());
    }

    @Test
    public void myQuestionsAndCollectionsDeleteOnLongPress() throws Exception {
        login("alice", "alice123");
        QuestionDetailActivity detail = openQuestion("数学", "分数怎么比较大小？");
        // Collecting first gives the collections list below exactly one entry.
        detail.findViewById(R.id.question_detail_collection).performClick();
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // menu: my questions
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        waitFor("menu", () -> list.rightButton.getVisibility() == View.VISIBLE);
        list.rightButton.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_question_more02).performClick();
        ListView mine = Robolectric.buildActivity(MyQuestionListActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get().findViewById(R.id.question_listview);
        waitFor("my questions", () -> rows(mine) == 1);
        assertEquals("鸡兔同笼", ((Question) mine.getAdapter().getItem(0)).getTitle());
        // The long press is simulated by calling the listener directly, with a null view and
        // position 0.
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        confirm();
        waitFor("question deleted", () -> rows(mine) == 0);

        // menu: my collections
        list.rightButton.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_question_more03).performClick();
        ListView collected = Robolectric.buildActivity(MyQuestionListActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get().findViewById(R.id.question_listview);
        waitFor("collections", () -> rows(collected) == 1);
        collected.getOnItemLongClickListener().onItemLongClick(collected, null, 0, 0);
        confirm();
        waitFor("collection deleted", () -> rows(collected) == 0);
    }

    @Test
    public void pushMessagesOpenTheQuestionScreens() throws Exception {
        login("alice", "alice123");
        // The push_data JSON with jpushType 2 must lead IERPActivity to MyQuestionListActivity,
        // and type 1 to QuestionListActivity.
        IERPActivity main = Robolectric.buildActivity(IERPActivity.class,
                new Intent().putExtra("push_data", "{\"jpushType\":\"2\"}")).setup().get();
        // started() searches the queue, because the main screen may start other screens before
        // this one.
        Intent mineIntent = started(main, MyQuestionListActivity.class);
        ListView mine = Robolectric.buildActivity(MyQuestionListActivity.class, mineIntent).setup().get()
                .findViewById(R.id.question_listview);
        waitFor("my questions", () -> rows(mine) == 1);

        IERPActivity again = Robolectric.buildActivity(IERPActivity.class,
                new Intent().putExtra("push_data", "{\"jpushType\":\"1\"}")).setup().get();
        assertNotNull(started(again, QuestionListActivity.class));
    }

    @Test
    public void theImageViewerOpensOnTheTappedImage() throws Exception {
        login("alice", "alice123");
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        waitFor("menu", () -> list.rightButton.getVisibility() == View.VISIBLE);
        list.rightButton.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_question_more01).performClick();
        QuestionEditActivity edit = Robolectric.buildActivity(QuestionEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        View imageAdd = edit.findViewById(R.id.question_edit_image_add);
        // Exactly one child means the image slots were inflated only once.
        assertEquals("the image slots are laid out once", 1, ((ViewGroup) imageAdd).getChildCount());
        addImages(edit, imageAdd, "v-a.png", "v-b.png");

        // the second thumbnail
        ViewGroup slots = imageAdd.findViewById(R.id.widget_question_img_add_lay);
        ((ViewGroup) slots.getChildAt(1)).getChildAt(0).performClick();
        ImageScanActivity viewer = Robolectric.buildActivity(ImageScanActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.guide_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the second thumbnail opens the pager at index 1, shown as 2/2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.image_scan_image_pos)).getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.image_scan_image_pos)).getText().toString());
        viewer.findViewById(R.id.image_scan_back_btn).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The list, a knowledge category of the first grade, a tap on the question: its detail screen with answers loaded. */
    private QuestionDetailActivity openQuestion(String knowledge, String title) throws Exception {
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.question_listview);
        // Waits for the first category's rows before switching, so the first load is not mistaken
        // for the switched category.
        waitFor("list", () -> rows(listView) > 0);
        pick(list, R.id.knowledge_bar_knowledge_row, knowledge);
        // A one-element array lets the lambda report the row where the title was found.
        int[] at = {-1};
        // The search runs again in every wait round, so it stops as soon as a load containing the
        // title arrives.
        waitFor(title, () -> {
            for (int i = 0; i < rows(listView); i++) {
                if (title.equals(((Question) listView.getAdapter().getItem(i)).getTitle())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        shadowOf(listView).performItemClick(at[0]);
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The collection button turns visible once the detail screen has loaded, which is what
        // marks the question as ready.
        waitFor("detail", () -> detail.findViewById(R.id.question_detail_collection).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps the category bar's label with this text. */
    private static void pick(Activity screen, int row, String text) {
        ViewGroup labels = screen.findViewById(row);
        for (int i = 0; i < labels.getChildCount(); i++) {
            // The row's children are treated as TextViews and matched on their exact text.
            if (text.equals(((TextView) labels.getChildAt(i)).getText().toString())) {
                labels.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no category " + text);
    }

    /** The load-more footer the pull-to-refresh layout adds below the list. */
    private static View footerOf(ListView list) {
        // Exactly one footer is required, and it is the adapter's last item; for example, with 20
        // rows the footer is at position 20.
        assertEquals(1, list.getFooterViewsCount());
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The list's question rows (without the load-more footer). */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The image slots' add button, answered by the picker with these new images. */
    private static void addImages(Activity screen, View imageAdd, String... names) throws Exception {
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : names) {
            ImageItem item = new ImageItem();
            // Each image is written as a real 40 by 30 PNG in the cache directory, so the picked
            // paths point at existing files.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
            item.path = f.getPath();
            picked.add(item);
        }
        ViewGroup slots = imageAdd.findViewById(R.id.widget_question_img_add_lay);
        ((ViewGroup) slots.getChildAt(0)).getChildAt(0).performClick();
        // The picker's reply uses request code 1004 and the extra_result_items extra holding the
        // ImageItem list.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 1004,
                new Intent().putExtra("extra_result_items", picked));
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Gives the activity half a second of looper time to start its screens before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent;
        // Drains the queue and skips intents with no component or for other screens; skipped
        // intents are consumed and cannot be read again.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static void login(String name, String password) {
        AppPreferences.getInstance().setUser(new UserApi().login(name, password).getData());
    }

    private static void write(File f, int size) throws Exception {
        // Creates the record folder first, because the FileOutputStream fails if the parent
        // directory is missing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private static void confirm() {
        // Taps the sure button of the most recently shown dialog; this fails if no dialog has been
        // shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Check check) throws Exception {
        // Gives up after 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock forward by 20 ms, so delayed posts such as the
            // recorder's seconds also run, not just posts already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (check.ok()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}

/*
 * Exercises the Me tab and the screens it opens under Robolectric, with alice signed in by setUp
 * before every test. The screens covered are profile editing, points, feedback, messages, settings
 * with its about and use-guide pages, orders and the first-run guide. Each test drives views by
 * id, then checks toasts, the user in AppPreferences and started Intents. In several places it
 * also reads the server's state back through direct calls to UserApi, MessageApi and TopicApi.
 * Dialog and result flows are stepped by hand through Robolectric shadows: the test clicks dialog
 * items, takes the next Intent started for a result and feeds a result back with receiveResult.
 */
package com.dalritro.ierp.me;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.me.MeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.R;
import com.dalritro.ierp.course.topic.TopicCommentCommitActivity;
import com.dalritro.ierp.course.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.feedback.FeedbackActivtiy;
import com.dalritro.ierp.me.guide.GuideActivity;
import com.dalritro.ierp.me.message.MessageActivity;
import com.dalritro.ierp.me.order.OrderActivity;
import com.dalritro.ierp.me.setting.AboutActivity;
import com.dalritro.ierp.me.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.AppPreferences;
import unnamed.TopicApi;

/** Profile, points, feedback, messages and settings, each signed in as the seed user. */
@RunWith(AppTestRunner.class)
public class MeScreensTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    @Test
    public void profileEditIdentityPickerAndAvatarUpload() throws Exception {
        PersionInfoActivity info = start(PersionInfoActivity.class, new Intent());
        // Profile fields fill only once the reply lands, so the wait is on the nickname, and the
        // address is checked from that same load.
        waitFor("profile", () -> "Alice".equals(text(info, R.id.nickname_value)));
        assertEquals("北京市海淀区", text(info, R.id.address_value));

        click(info, R.id.role);
        // The identity picker is the latest AlertDialog, and choosing item 1 must change the shown
        // role, whatever it was before.
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String before = text(info, R.id.role_value);
        shadowOf(picker).clickOnItem(1);
        assertNotEquals(before, text(info, R.id.role_value));

        click(info, R.id.birthday);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(2008, date.getDatePicker().getYear());  // opens on the stored 2008-05-01
        // updateDate takes a zero-based month, so (2009, 0, 2) is January 2 and the field shows
        // 2009-1-2 without zero padding; idling the main looper runs the work the confirm click
        // posted.
        date.updateDate(2009, 0, 2);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2009-1-2", text(info, R.id.birthday_value));

        // album -> crop -> upload
        click(info, R.id.icon_layout);
        // Item 1 of the avatar dialog picks the album, which starts an ACTION_GET_CONTENT request
        // for a result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // Returning a content Uri makes the screen start the crop action next, and returning a 100
        // by 100 bitmap under the data extra from crop starts the upload.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        String oldImg = AppPreferences.getInstance().getUser().getImgUrl();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // String.valueOf turns a null old URL into the text null, so the change check still works
        // when no avatar was set before.
        waitFor("avatar", () -> !String.valueOf(oldImg).equals(AppPreferences.getInstance().getUser().getImgUrl()));

        // An empty nickname is refused with a toast before any save.
        setText(info, R.id.nickname_value, "");
        click(info, R.id.base_topbar_right_normal_btn);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        setText(info, R.id.nickname_value, "Alicia");
        click(info, R.id.base_topbar_right_normal_btn);
        waitFor("saved", () -> info.isFinishing());
        assertEquals("Alicia", AppPreferences.getInstance().getUser().getNickname());
        // Reloading through UserApi shows that the new nickname and the birthday picked in the
        // dialog reached the server, not just the local user.
        com.dalritro.ierp.bean.UserDetailBean saved = new unnamed.UserApi().fetchUserInfo().getData().getUser();
        assertEquals("Alicia", saved.getNickname());
        assertEquals("2009-1-2", saved.getBirthday());
    }

    @Test
    public void pointsList() throws Exception {
        MyIntegralActivity points = start(MyIntegralActivity.class, new Intent());
        ListView list = points.findViewById(R.id.main_listview);
        // The list counts as loaded once it has an adapter holding 3 rows; row 0 is then built
        // through getView to read its type label.
        waitFor("points", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("每日登录", ((android.widget.TextView) row.findViewById(R.id.integral_type)).getText().toString());
    }

    @Test
    public void feedbackChecksTextAndClearsTheOverlayOnFailure() throws Exception {
        FeedbackActivtiy fb = start(FeedbackActivtiy.class, new Intent());
        click(fb, R.id.feedback_wechat);  // the contact is copied for pasting into WeChat
        // The clipboard text must equal the contact text shown on screen.
        android.content.ClipboardManager clip = (android.content.ClipboardManager) fb.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(text(fb, R.id.feedback_wechat_text), clip.getText().toString());
        // An empty description is refused with a toast.
        click(fb, R.id.feedback_commit_btn);
        waitForToast("请输入建议和感想");

        setText(fb, R.id.feedback_description, " ");  // the server refuses a blank description
        click(fb, R.id.feedback_commit_btn);
        waitForToast("提交失败");
        // loadingView is a private BaseActivity field read by reflection, and a null parent means
        // the overlay is no longer attached after the failed submit.
        Field loading = BaseActivity.class.getDeclaredField("loadingView");
        loading.setAccessible(true);
        assertTrue(((View) loading.get(fb)).getParent() == null);

        // A real description is accepted: the screen finishes and the latest toast reports
        // success.
        setText(fb, R.id.feedback_description, "播放页希望增加倍速");
        click(fb, R.id.feedback_commit_btn);
        waitFor("sent", () -> fb.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesFromTheMeTabAreShownAndThenRead() throws Exception {
        MeActivity me = start(MeActivity.class, new Intent());
        // An unread count of 12 marks the tab's loads as done before any row is clicked.
        waitFor("unread count", () -> "12".equals(text(me, R.id.my_message_count)));
        // the hub's rows open their screens
        int[] rows = {R.id.user_icon_layout, R.id.my_cache, R.id.my_order, R.id.feedback, R.id.setting,
                R.id.collection, R.id.record, R.id.my_dxh, R.id.user_guide, R.id.my_yongspeaker, R.id.my_bookshelf, R.id.declare};
        // screens lines up with rows index by index, each name relative to com.dalritro.ierp.
        String[] screens = {"me.MyAcountActivity", "me.cache.CourseCacheActivity", "me.order.OrderActivity",
                "me.feedback.FeedbackActivtiy", "me.setting.SettingActivity", "course.collection.CollectionActivity",
                "course.history.HistoryActivity", "dxh.DXHSettingActivity", "frame.BaseChildWebActivity",
                "dxh.DXHWebViewActivity", "read.nzks.NZKSBookshelfActivity", "frame.DeclareActivity"};
        // For example, R.id.my_order at index 2 must start
        // com.dalritro.ierp.me.order.OrderActivity.
        for (int i = 0; i < rows.length; i++) {
            click(me, rows[i]);
            assertEquals("com.dalritro.ierp." + screens[i], next(me).getComponent().getClassName());
        }
        click(me, R.id.message);
        Intent open = next(me);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

        MessageActivity messages = start(MessageActivity.class, open);
        ListView list = messages.findViewById(R.id.message_listview);
        // Header and footer views count in the adapter, so they are subtracted: 10 messages on
        // page one, then 12 after the last adapter row is clicked.
        int around = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() - around == 10);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();  // load more
        waitFor("page 2", () -> list.getAdapter().getCount() - around == 12);
        // After the messages are opened, MessageApi reports an unread total of 0 on the server.
        assertEquals(0, new unnamed.MessageApi().getMessageCount().getData().getTotal());
    }

    @Test
    public void settingsOpenAboutWhichFindsTheNewVersion() throws Exception {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.setting_about);
        Intent about = next(settings);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity a = start(AboutActivity.class, about);
        // The current version shows at once, while the new-version text appears only after the
        // update check replies.
        assertEquals("v1.0", text(a, R.id.about_current_version));
        waitFor("new version", () -> text(a, R.id.about_version_tv).equals("发现新版本-1.1"));
        // the download's finished notification goes 5 s later, without holding up the screen
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.version_alert_confir_btn).performClick());
        waitForToast("应用下载不完整，请稍后重试！");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        // The paused main looper moves by 5 seconds of clock time, and the notification count
        // drops from 1 to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, notifications.size());

        // Back on settings, the use-guide row opens UseGuideActivity.
        click(settings, R.id.setting_use_guide);
        Intent use = next(settings);
        assertEquals("com.dalritro.ierp.me.guide.UseGuideActivity", use.getComponent().getClassName());
        Activity guide = start(com.dalritro.ierp.me.guide.UseGuideActivity.class, use);
        ((ViewPager) guide.findViewById(R.id.use_guide_viewpager)).setCurrentItem(8, false);
        // Jumping the pager to page 8 without animation must check the ninth dot, compared by the
        // id of child 8.
        RadioGroup dots = guide.findViewById(R.id.guide_dot_group);
        assertEquals(dots.getChildAt(8).getId(), dots.getCheckedRadioButtonId());
    }

    @Test
    public void ordersListBoughtTopicsWhichCanBeRatedAndPlayed() throws Exception {
        // a refused load (expired token) still ends the spinner
        String token = AppPreferences.getInstance().getUser().getToken();
        // The real token is saved first and put back afterwards, so the rest of the test loads
        // orders as alice.
        AppPreferences.getInstance().getUser().setToken("expired-token");
        ListView refused = start(OrderActivity.class, new Intent()).findViewById(R.id.common_listview);
        // Adapter row 0 is the spinner; it starts visible and must turn GONE even though the
        // server refuses the token.
        View spinner = refused.getAdapter().getView(0, null, refused);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor("spinner ends", () -> spinner.getVisibility() == View.GONE);
        AppPreferences.getInstance().getUser().setToken(token);

        // Buying topic 1 through TopicApi gives alice one order, and code 0 marks success.
        assertEquals(0, new TopicApi().addPurchase(1).getCode());  // bought on the topic screen
        OrderActivity orders = start(OrderActivity.class, new Intent());
        ListView list = orders.findViewById(R.id.common_listview);
        // first is the header count, so the order row sits at adapter position first, and the
        // count less headers and footers must be 1.
        int first = list.getHeaderViewsCount();
        waitFor("orders", () -> list.getAdapter().getCount() - first - list.getFooterViewsCount() == 1);
        TextView rate = list.getAdapter().getView(first, null, list).findViewById(R.id.topic_item_purchase_btn);
        assertEquals("立即评价", rate.getText().toString());

        rate.performClick();
        // The rate button starts TopicCommentCommitActivity for a result; its result code and
        // Intent are handed back so the rebuilt row reads rated.
        ShadowActivity.IntentForResult asked = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(TopicCommentCommitActivity.class.getName(), asked.intent.getComponent().getClassName());
        TopicCommentCommitActivity judge = start(TopicCommentCommitActivity.class, asked.intent);
        setText(judge, R.id.topic_judge_edit, "讲得清楚");
        click(judge, R.id.topic_judge_commit);
        waitFor("rated", () -> judge.isFinishing());
        shadowOf(orders).receiveResult(asked.intent, shadowOf(judge).getResultCode(), shadowOf(judge).getResultIntent());
        assertEquals("已评价", ((TextView) list.getAdapter().getView(first, null, list)
                .findViewById(R.id.topic_item_purchase_btn)).getText().toString());

        // Clicking the row itself, not its button, opens the video player.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        assertEquals(TopicPlayerVideoActivity.class.getName(), next(orders).getComponent().getClassName());
    }

    @Test
    public void guideLastPageEntersTheApp() {
        GuideActivity guide = start(GuideActivity.class, new Intent());
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // Page 3's dot is checked the same way as in the use guide.
        pager.setCurrentItem(3, false);
        RadioGroup dots = guide.findViewById(R.id.guide_dot_group);
        assertEquals(dots.getChildAt(3).getId(), dots.getCheckedRadioButtonId());
        // The enter view is taken as the last pager child that has a click listener.
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        // Clicking it opens IERPActivity, finishes the guide and stores init_version in the app
        // preferences.
        last.performClick();
        assertEquals(IERPActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(AppPreferences.getPrefs(guide).contains("init_version"));
    }

    @Test
    public void expiredTokenOnTheMeTabSignsOutToLogin() throws Exception {
        // With an expired token the Me tab's load is refused, so the expired toast shows, the user
        // is cleared and LoginActivity is started.
        AppPreferences.getInstance().getUser().setToken("expired-token");
        MeActivity me = start(MeActivity.class, new Intent());
        waitForToast("登录过期，请重新登录！");
        assertEquals(null, AppPreferences.getInstance().getUser());
        Intent toLogin = next(me);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // signing in again opens the main screen once
        LoginActivity login = start(LoginActivity.class, toLogin);
        setText(login, R.id.login_username, "13800000001");
        setText(login, R.id.login_pwd, "alice123");
        click(login, R.id.login_btn);
        waitFor("login", () -> login.isFinishing());
        // next is read twice: the first Intent is IERPActivity and the second is null, so no
        // second main screen was started.
        assertEquals(IERPActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(null, next(login));
    }
}

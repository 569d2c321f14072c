package com.dalritro.ierp.me;

import static com.dalritro.ierp.me.MeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.feedback.FeedbackActivtiy;
import com.dalritro.ierp.me.message.MessageActivity;
import com.dalritro.ierp.me.setting.AboutActivity;
import com.dalritro.ierp.me.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import unnamed.AppPreferences;

/** Profile, points, feedback, messages and settings, each signed in as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    @Test
    public void profileEditIdentityPickerAndAvatarUpload() throws Exception {
        PersionInfoActivity info = start(PersionInfoActivity.class, new Intent());
        waitFor("profile", () -> "Alice".equals(text(info, R.id.nickname_value)));
        assertEquals("北京市海淀区", text(info, R.id.address_value));

        click(info, R.id.role);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String before = text(info, R.id.role_value);
        shadowOf(picker).clickOnItem(1);
        assertNotEquals(before, text(info, R.id.role_value));

        // album -> crop -> upload
        info.onOptionSelected("icon", 1);
        assertEquals(Intent.ACTION_GET_CONTENT, next(info).getAction());
        info.onActivityResult(22, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals("com.android.camera.action.CROP", next(info).getAction());
        String oldImg = AppPreferences.getInstance().getUser().getImgUrl();
        info.onActivityResult(23, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waitFor("avatar", () -> !String.valueOf(oldImg).equals(AppPreferences.getInstance().getUser().getImgUrl()));

        setText(info, R.id.nickname_value, "");
        info.onRightTextClick();
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        setText(info, R.id.nickname_value, "Alicia");
        info.onRightTextClick();
        waitFor("saved", () -> info.isFinishing());
        assertEquals("Alicia", AppPreferences.getInstance().getUser().getNickname());
        assertEquals("Alicia", new unnamed.UserApi().fetchUserInfo().getData().getUser().getNickname());
    }

    @Test
    public void pointsList() throws Exception {
        MyIntegralActivity points = start(MyIntegralActivity.class, new Intent());
        ListView list = points.findViewById(R.id.main_listview);
        waitFor("points", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("每日登录", ((android.widget.TextView) row.findViewById(R.id.integral_type)).getText().toString());
    }

    @Test
    public void feedbackChecksTextAndClearsTheOverlayOnFailure() throws Exception {
        FeedbackActivtiy fb = start(FeedbackActivtiy.class, new Intent());
        click(fb, R.id.feedback_commit_btn);
        waitForToast("请输入建议和感想");

        setText(fb, R.id.feedback_description, " ");  // the server refuses a blank description
        click(fb, R.id.feedback_commit_btn);
        waitForToast("提交失败");
        Field loading = BaseActivity.class.getDeclaredField("loadingView");
        loading.setAccessible(true);
        assertTrue(((View) loading.get(fb)).getParent() == null);

        setText(fb, R.id.feedback_description, "播放页希望增加倍速");
        click(fb, R.id.feedback_commit_btn);
        waitFor("sent", () -> fb.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesFromTheMeTabAreShownAndThenRead() throws Exception {
        MeActivity me = start(MeActivity.class, new Intent());
        waitFor("unread count", () -> "3".equals(text(me, R.id.my_message_count)));
        click(me, R.id.message);
        Intent open = next(me);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

        MessageActivity messages = start(MessageActivity.class, open);
        ListView list = messages.findViewById(R.id.message_listview);
        waitFor("messages", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        assertEquals(0, new unnamed.MessageApi().getMessageCount().getData().getTotal());
    }

    @Test
    public void settingsOpenAboutWhichFindsTheNewVersion() throws Exception {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.setting_about);
        Intent about = next(settings);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity a = start(AboutActivity.class, about);
        assertEquals("v1.0", text(a, R.id.about_current_version));
        waitFor("new version", () -> text(a, R.id.about_version_tv).equals("发现新版本-1.1"));

        click(settings, R.id.setting_use_guide);
        assertEquals("com.dalritro.ierp.me.guide.UseGuideActivity", next(settings).getComponent().getClassName());
    }
}

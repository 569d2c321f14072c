/*
 * Tests IERPActivity as the main screen. It covers logged-out users being sent to login from the
 * reading tab, the scan popup and an expired token; the camera button's guard setting; pressing
 * back twice to exit; the weak-password prompt; and a scanned course link opening the player. Each
 * test starts the server, marks the application initialized and clears the saved user, then builds
 * the activity and idles half a second of looper time so startup posts run.
 */
package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalritro.ierp.bean.TokenInvalid;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.dxh.DxhTests;
import com.dalritro.ierp.dxh.RenreVexPicResultActivity;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.home.HomeFragment;
import com.dalritro.ierp.me.FindPwdActivity;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.zxing.activity.QRCaptureActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPreferences;
import unnamed.EventBusHelper;

@RunWith(AppTestRunner.class)
public class IERPActivityTest {

    @Before
    public void setUp() {
        server.StubServer.start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setInitialized(true);
        AppPreferences.init(app);
        AppPreferences.getInstance().setUser(null);
    }

    private static IERPActivity start() {
        IERPActivity main = Robolectric.buildActivity(IERPActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** The screen the activity opened last (the permission request is not a screen). */
    private static String lastStarted(Activity activity) {
        String name = null;
        Intent intent;
        // Drains every queued intent and keeps the last one with a component, so permission
        // requests and earlier screens do not affect the result. Null means nothing with a
        // component was started.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                name = intent.getComponent().getClassName();
            }
        }
        return name;
    }

    @Test
    public void theReadingTabAsksALoggedOutUserToLogIn() {
        IERPActivity main = start();
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.ierp_home_botton_lay);

        // Child 3 of the tab layout is the reading tab. For a logged-out user the click must open
        // login and leave both the selected tab and the shown fragment on home.
        tabs.getChildAt(3).performClick();

        assertEquals(LoginActivity.class.getName(), lastStarted(main));
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.currentFragment instanceof HomeFragment);
    }

    @Test
    public void theScanPopupsGuideButtonAsksALoggedOutUserToLogIn() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Granting the camera permission before start keeps the activity from requesting it, so
        // the popup opens on the first click.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        IERPActivity main = start();

        main.findViewById(R.id.main_dxh_ocr_btn).performClick();
        // The popup is reached through the application shadow's latest popup window, because it is
        // not part of the activity's view tree.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_home_dxh_btn).performClick();

        assertEquals(LoginActivity.class.getName(), lastStarted(main));
    }

    @Test
    public void theCameraButtonOpensPhotoSearchWithTheGuardSetting() {
        // commit writes synchronously, so the setting is in place before the activity is created
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("monitor_open", true).commit();
        IERPActivity main = start();

        main.findViewById(R.id.main_dxh_camera_btn).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RenreVexPicResultActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must carry the saved monitor_open value, which is true here.
        assertTrue(intent.getBooleanExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", false));
    }

    @Test
    public void backTwiceInQuickSuccessionExits() {
        IERPActivity main = start();

        // No looper time passes between the presses, so the second one falls inside the exit
        // window that the first one opens.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredTokenOpensTheLoginScreen() {
        IERPActivity main = start();

        // No looper idle follows the post, so the login screen must be started while the event is
        // being delivered.
        EventBusHelper.getDefault().post(new TokenInvalid());

        assertEquals(LoginActivity.class.getName(), lastStarted(main));
    }

    @Test
    public void aWeakSavedPasswordAsksForANewOne() {
        // A common login with a three-character saved password and a non-null user is what makes
        // start show the prompt.
        AppPreferences.getInstance().setConfig("login_type", "common");
        AppPreferences.getInstance().setConfig("local_user_name", "alice");
        AppPreferences.getInstance().setConfig("local_user_pass", "123");
        AppPreferences.getInstance().setUser(new UserBean());
        IERPActivity main = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's follow-up work run before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FindPwdActivity.class.getName(), lastStarted(main));
    }

    @Test
    public void aScannedCourseLinkOpensThePlayer() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The link encoded in a 200 by 200 pixel QR matrix carries course42.mp4 as its v
        // parameter.
        BitMatrix matrix = new QRCodeWriter().encode("http://www.eduapp.example/watch?v=course42.mp4", BarcodeFormat.QR_CODE, 200, 200);
        IERPActivity main = start();

        main.findViewById(R.id.main_dxh_ocr_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_home_qrcode_btn).performClick();
        // The scanner is started for a result, so it is read from the for-result queue rather than
        // the started list.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // no camera frame here: the scanner decodes a picture the user picks
        DxhTests.scan(main, scan, DxhTests.picture(matrix, "qrcode.png"));

        Intent player = shadowOf(main).getNextStartedActivity();
        // Other screens may be started along the way, so intents are skipped until the player
        // appears. The expected videoParam is the v value without its extension.
        while (player.getComponent() == null || !player.getComponent().getClassName().equals(PlayerVideoActivity.class.getName())) {
            player = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("course42", player.getStringExtra("videoParam"));
    }
}

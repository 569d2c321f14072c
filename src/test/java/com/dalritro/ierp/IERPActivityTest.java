package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dalritro.ierp.bean.TokenInvalid;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.home.HomeFragment;
import com.dalritro.ierp.me.FindPwdActivity;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.zxing.activity.QRCaptureActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPreferences;
import unnamed.EventBusHelper;

@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void theReadingTabAsksALoggedOutUserToLogIn() {
        IERPActivity main = start();
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.ierp_home_botton_lay);

        tabs.getChildAt(3).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.currentFragment instanceof HomeFragment);
    }

    @Test
    public void backTwiceInQuickSuccessionExits() {
        IERPActivity main = start();

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredTokenOpensTheLoginScreen() {
        IERPActivity main = start();

        EventBusHelper.getDefault().post(new TokenInvalid());

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeakSavedPasswordAsksForANewOne() {
        AppPreferences.getInstance().setConfig("login_type", "common");
        AppPreferences.getInstance().setConfig("local_user_name", "alice");
        AppPreferences.getInstance().setConfig("local_user_pass", "123");
        AppPreferences.getInstance().setUser(new UserBean());
        IERPActivity main = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(FindPwdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedCourseLinkOpensThePlayer() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BitMatrix matrix = new QRCodeWriter().encode("http://www.eduapp.example/watch?v=course42.mp4", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "qrcode.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IERPActivity main = start();

        main.findViewById(R.id.main_dxh_ocr_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_home_qrcode_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(QRCaptureActivity.class, scan.intent).setup().get();
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("course42", player.getStringExtra("videoParam"));
    }
}

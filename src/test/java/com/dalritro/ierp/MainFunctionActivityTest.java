/*
 * Drives MainFunctionActivity under Robolectric and checks three things: which screen each button
 * starts, how login and the guard code gate the search, and that click counts are stored and later
 * uploaded. Each test starts with the local stub server running and reset, an initialized
 * application, no stored user and camera permission granted. start() builds the screen and throws
 * away the intents it starts on its own. open() clicks one view, lets the main looper run and
 * returns the class of the next started intent, so each assertion sees only what its own click
 * started.
 */
package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dalritro.ierp.act.youngspeaker.SpeakerEnrollActivity;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.box.BoxActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.dxh.RenreVexPicResultActivity;
import com.dalritro.ierp.dxh.RenreVexResultActivity;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;
import com.renrevex.reg.OCRCaptureActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.PasswordSettingDialog;

@RunWith(AppTestRunner.class)
public class MainFunctionActivityTest {

    private MyApplication app;

    @Before
    public void setUp() {
        // The stub server is started and then reset, so replies and server state never carry over
        // from an earlier test.
        server.StubServer.start();
        server.StubServer.reset();
        // The shared application object is marked initialized here, before any activity is built
        // from it.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setInitialized(true);
        AppPreferences.init(app);
        // Every test begins logged out; logIn() is the only place a test puts a user back.
        AppPreferences.getInstance().setUser(null);
        // Granted before any activity is built; the camera and OCR buttons clicked in the first
        // test run with it already in place.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private static MainFunctionActivity start() {
        MainFunctionActivity activity = Robolectric.buildActivity(MainFunctionActivity.class).setup().get();
        // Runs the startup work the activity posts, so its own intents are queued before the drain
        // below empties them.
        idle();
        // the storage permission request is not a screen
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms and runs every task that falls due in that
        // span; work a click posts for later than that is not seen by open().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks the view and returns the class of the screen it started. */
    private static String open(MainFunctionActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // Takes the oldest unread started intent; when the click started nothing, open() returns
        // null, which the guard-code test relies on.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void logIn(int boundPhone, String guardCode) {
        // A minimal user with just a token, the phone-binding flag and a guard code; passing an
        // empty guard code is how the second test reaches the guard-code dialog.
        UserBean user = new UserBean();
        user.setToken("seed-token-alice");
        user.setIsBindingPhone(boundPhone);
        user.setGuardCode(guardCode);
        AppPreferences.getInstance().setUser(user);
    }

    @Test
    public void eachButtonOpensTheScreenItNames() {
        MainFunctionActivity activity = start();
        assertEquals(MeActivity.class.getName(), open(activity, R.id.main_func_dxh_photo));
        assertEquals(BoxActivity.class.getName(), open(activity, R.id.main_func_tool_lay));
        assertEquals(QRCodeScanMainActivity.class.getName(), open(activity, R.id.main_func_qrcode_lay));
        assertEquals(CrazyEnglishActivity.class.getName(), open(activity, R.id.main_func_crazyenglish_lay));
        // logged out, the search and the young speaker ask for a login first
        assertEquals(LoginActivity.class.getName(), open(activity, R.id.main_func_search_btn));
        assertEquals(LoginActivity.class.getName(), open(activity, R.id.main_func_youngspeaker_lay));

        // Logged in with the flag set to 1 and a six-digit guard code, the buttons that sent the
        // user to login now open their own screens.
        logIn(1, "123456");
        assertEquals(SpeakerEnrollActivity.class.getName(), open(activity, R.id.main_func_youngspeaker_lay));
        ((EditText) activity.findViewById(R.id.main_func_dxh_edit)).setText("DXH-0001");
        // Clicked directly instead of through open(), because the extra on the started intent has
        // to be read, not only its class.
        activity.findViewById(R.id.main_func_search_btn).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(RenreVexResultActivity.class.getName(), search.getComponent().getClassName());
        // The typed text travels to the result screen under this extra key unchanged.
        assertEquals("DXH-0001", search.getStringExtra("RenreVexLib-KEY_DXH_INPUT_VALUE"));
        assertEquals(RenreVexPicResultActivity.class.getName(), open(activity, R.id.main_func_camera_btn));
        assertEquals(OCRCaptureActivity.class.getName(), open(activity, R.id.main_func_dxh_ocr));

        // This button opens the main screen and finishes this one, so this check has to stay last
        // in the test.
        assertEquals(IERPActivity.class.getName(), open(activity, R.id.main_func_video_lay));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchWithoutAGuardCodeAsksForOneFirst() throws Exception {
        MainFunctionActivity activity = start();
        // An empty guard code makes the search show a dialog instead of starting a screen.
        logIn(1, "");

        assertNull(open(activity, R.id.main_func_search_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordSettingDialog);
        assertTrue(dialog.isShowing());

        // the code entered twice is set on the server and kept on the user
        ((EditText) dialog.findViewById(R.id.dialog_dxh_monitor_code_password_edit)).setText("654321");
        ((EditText) dialog.findViewById(R.id.dialog_dxh_monitor_code_repassword_edit)).setText("654321");
        dialog.findViewById(R.id.dialog_dxh_monitor_code_confirm_btn).performClick();
        // The code is set through the server off the main thread, so this polls up to 100 times,
        // 50 ms apart (about 5 s). Each round idles the looper until the success toast shows.
        for (int i = 0; i < 100 && !"设置成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The confirmed code is now stored on the saved user, not only sent to the server.
        assertEquals("654321", AppPreferences.getInstance().getUser().getGuardCode());
        assertEquals(RenreVexResultActivity.class.getName(), open(activity, R.id.main_func_search_btn));
    }

    @Test
    public void clickCountsAreUploadedOnLeaving() throws Exception {
        MainFunctionActivity activity = start();
        // One click on the QR code button is enough to write a record into the click_data
        // preference.
        open(activity, R.id.main_func_qrcode_lay);
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("click_data", null);
        // The QR button is counted under type 4 with a count of 1; the stored JSON doubles as the
        // failure message.
        assertTrue(stored, stored.contains("\"type\":4") && stored.contains("\"count\":1"));

        // Leaving the screen sends the counts. The loop waits up to about 5 s for the click_data
        // key to be removed, which is how the test observes the upload.
        activity.onBackPressed();
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(app).getString("click_data", null) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("click_data", null));
    }
}

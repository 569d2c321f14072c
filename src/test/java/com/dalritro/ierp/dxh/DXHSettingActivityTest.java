/*
 * Tests the guard-mode switch of the settings screen and the screen that recovers a lost guard
 * code. The setting test uses one switch three times: the first press sets the code, the second
 * turns guard mode on, and the third needs the code to turn it off. Guard mode is read from the
 * default shared preferences. Each new code is checked twice, once in the stored user and once in
 * a fresh login from the backend.
 */
package com.dalritro.ierp.dxh;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalritro.ierp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.UserApi;

/** Guard mode: the guard code is set once, then needed to turn the mode off; a lost code is reset by SMS. */
@RunWith(AppTestRunner.class)
public class DXHSettingActivityTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    /**
     * An unset key reads as false, so guard mode counts as off until the screen writes the key.
     */
    private static boolean guardOn() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("monitor_open", false);
    }

    /**
     * Asserting that the latest dialog is showing makes a step aimed at a dismissed dialog fail
     * right there.
     */
    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    @Test
    public void theGuardCodeIsSetAndThenCheckedToTurnGuardModeOff() throws Exception {
        DXHSettingActivity setting = Robolectric.buildActivity(DXHSettingActivity.class).setup().get();
        View screen = setting.getWindow().getDecorView();

        // no code yet: the switch asks for a new one, which the server keeps
        click(screen, R.id.dxh_setting_monitor_switch);
        setText(dialog(), R.id.dialog_dxh_monitor_code_password_edit, "246810");
        setText(dialog(), R.id.dialog_dxh_monitor_code_repassword_edit, "246810");
        // Confirming with two matching entries saves the code.
        click(dialog(), R.id.dialog_dxh_monitor_code_confirm_btn);
        waitFor("saved", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("246810", AppPreferences.getInstance().getUser().getGuardCode());
        // A fresh login proves that the server kept the code, not just the local copy.
        assertEquals("246810", new UserApi().login("alice", "alice123").getData().getGuardCode());

        // With a code now set, the same switch turns guard mode on without asking.
        click(screen, R.id.dxh_setting_monitor_switch);
        assertTrue(guardOn());

        // turning it off needs the code
        click(screen, R.id.dxh_setting_monitor_switch);
        setText(dialog(), R.id.dialog_dxh_monitor_input_edit, "135790");
        click(dialog(), R.id.dialog_dxh_monitor_input_btn);
        // A wrong code only shows the error toast. Guard mode stays on and the input dialog stays
        // open for a retry.
        assertEquals("监护密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(guardOn());
        setText(dialog(), R.id.dialog_dxh_monitor_input_edit, "246810");
        click(dialog(), R.id.dialog_dxh_monitor_input_btn);
        assertFalse(guardOn());
    }

    @Test
    public void aLostGuardCodeIsReplacedWithTheSmsCode() throws Exception {
        // The first call sets the code through the API and answers 0. The second, which has no SMS
        // code, answers 1 and leaves the code as it was.
        assertEquals(0, new unnamed.SecretApi().editSecret("246810", "").getCode());
        // a set code is only changed with the SMS code
        assertEquals(1, new unnamed.SecretApi().editSecret("111111", "").getCode());
        DXHMonitorFindBackActivity find = Robolectric.buildActivity(DXHMonitorFindBackActivity.class, new Intent()).setup().get();
        View screen = find.getWindow().getDecorView();

        click(screen, R.id.dxh_monitor_findback_vcode_button);
        // The button text changes to the countdown once the SMS request succeeded. Only then can
        // the stub server give back the code it sent.
        waitFor("the countdown", () -> ((TextView) screen.findViewById(R.id.dxh_monitor_findback_vcode_button)).getText().toString().startsWith("重新发送"));
        String code = server.StubServer.smsCode("13800000001");
        setText(screen, R.id.dxh_monitor_findback_vcode_edit, code);
        setText(screen, R.id.dxh_monitor_findback_password_edit, "975310");
        click(screen, R.id.dxh_monitor_findback_commit_btn);

        // The screen finishes after the change goes through, so the checks wait for that.
        waitFor("the change", () -> find.isFinishing());
        assertEquals("975310", AppPreferences.getInstance().getUser().getGuardCode());
        assertEquals("975310", new UserApi().login("alice", "alice123").getData().getGuardCode());
    }
}

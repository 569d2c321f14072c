/*
 * Drives the account screens end to end under Robolectric with the user, config keys and latest
 * toast as the checked state. Each test starts an activity from an Intent, types into fields by
 * view id and clicks buttons, then checks the toast, what AppPreferences holds and the next
 * started Intent. The AppPreferences singleton carries the user, token and auto_login flag from
 * one screen to the next within a test, so a later step sees what an earlier one left. Waits on a
 * toast, a finishing activity or a view's text let a reply land before the next step reads its
 * effect.
 */
package com.dalritro.ierp.me;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.me.MeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

/** Account jobs: password and WeChat login, logout, register, password reset, phone binding. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        begin();
    }

    @Test
    public void passwordLoginStoresUserAndAutoLoginKeysThenLogoutTurnsThemOff() throws Exception {
        // The LOGIN_FLAG_KEY extra set to close is what lets the later success step wait on the
        // activity finishing.
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra(LoginActivity.LOGIN_FLAG_KEY, "close"));
        // an email account with a dot and a long domain is sent, and the server knows no such user
        setText(login, R.id.login_username, "alice.w@example-school.com");
        setText(login, R.id.login_pwd, "wrong-pass1");
        click(login, R.id.login_btn);
        waitForToast("用户名或密码错误");
        // The password is cleared and a phone number typed so the empty-password check fires; it
        // is read from the latest toast with no wait, so the check comes before any request.
        setText(login, R.id.login_pwd, "");
        setText(login, R.id.login_username, "13800000001");
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // A wrong password for a known phone number gives the same error toast as an unknown
        // account, and no user gets stored.
        setText(login, R.id.login_pwd, "wrong-pass1");
        click(login, R.id.login_btn);
        waitForToast("用户名或密码错误");
        assertNull(AppPreferences.getInstance().getUser());

        // Only the correct pair finishes the screen; the stored user and four config keys then
        // record the login type, the remembered name and password, and auto_login set to 1.
        setText(login, R.id.login_pwd, "alice123");
        click(login, R.id.login_btn);
        waitFor("login", () -> login.isFinishing());
        assertEquals("Alice", AppPreferences.getInstance().getUser().getNickname());
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("common", prefs.getConfig("login_type"));
        assertEquals("13800000001", prefs.getConfig("local_user_name"));
        assertEquals("alice123", prefs.getConfig("local_user_pass"));
        assertEquals("1", prefs.getConfig("auto_login"));

        // WeChat: the stand-in reports it is not installed
        LoginActivity again = start(LoginActivity.class, new Intent());
        // A fresh LoginActivity prefills the username with the name the previous login saved.
        assertEquals("13800000001", text(again, R.id.login_username));
        click(again, R.id.webchat);
        assertEquals("您没有安装微信哦~", ShadowToast.getTextOfLatestToast());

        // logout from the Me tab turns auto-login off; the row comes back after the next login
        MeActivity me = start(MeActivity.class, new Intent());
        View logout = me.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // the tab's own loads end first (a reply to the old token would sign the next login out)
        waitFor("me loaded", () -> "12".equals(text(me, R.id.my_message_count)));
        // Logout clears the user, writes auto_login 0 and hides the row at once, since all three
        // are asserted without waiting.
        logout.performClick();
        assertNull(prefs.getUser());
        assertEquals("0", prefs.getConfig("auto_login"));
        assertEquals(View.GONE, logout.getVisibility());
        // A MeActivity built after logging in again shows the row, so visibility follows the
        // stored user when the screen is created.
        login("13800000001", "alice123");
        ActivityController<MeActivity> c = Robolectric.buildActivity(MeActivity.class).setup();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.logout).getVisibility());

        // logout from the account screen too
        MyAcountActivity account = start(MyAcountActivity.class, new Intent());
        // The account screen shows the signed-in user's bound phone.
        assertEquals("13800000001", text(account, R.id.bind_phone_result));
        // auto_login is put back to 1 first, so the assertion after the click proves this screen's
        // logout writes 0 itself.
        prefs.setConfig("auto_login", "1");
        click(account, R.id.logout_btn);
        assertEquals("0", prefs.getConfig("auto_login"));
        assertTrue(account.isFinishing());
    }

    @Test
    public void registerWithSmsCodeThenLogsIn() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        setText(reg, R.id.register_username, "13900000009");
        // Requesting a code starts a countdown on that same view, whose text begins with 重新发送60
        // once it runs.
        click(reg, R.id.vcode_textv);
        waitFor("countdown", () -> text(reg, R.id.vcode_textv).startsWith("重新发送60"));
        // The code recorded for this number is read back so the test can type both a wrong value
        // and the right one.
        String code = server.StubServer.smsCode("13900000009");

        // The wrong code always differs from the real one: if the real code is 000000 the test
        // types 111111, otherwise 000000.
        setText(reg, R.id.regist_vcode, "000000".equals(code) ? "111111" : "000000");
        setText(reg, R.id.register_pwd, "abc12345");
        click(reg, R.id.regist_btn);
        waitForToast("验证码错误");

        setText(reg, R.id.regist_vcode, code);
        click(reg, R.id.regist_btn);
        waitFor("register", () -> reg.isFinishing());
        // The finished register screen's next Intent targets LoginActivity, and that same Intent
        // is delivered below.
        Intent toLogin = next(reg);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // LoginActivity is singleTask: the extras reach its onNewIntent and sign the user in
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.LOGIN_FLAG_KEY, "close")).setup();
        login.newIntent(toLogin);
        // The wait is on a stored user rather than on finishing, and the phone number shows that
        // the newly registered account is the one signed in.
        waitFor("login", () -> AppPreferences.getInstance().getUser() != null);
        assertEquals("13900000009", AppPreferences.getInstance().getUser().getPhoneNumber());
    }

    @Test
    public void findPasswordThenResetLogsInWithTheNewOne() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        setText(login, R.id.login_username, "13800000001");
        // Forget password carries the typed username into FindPwdActivity, whose phone field is
        // then checked.
        click(login, R.id.forget_pwd);
        FindPwdActivity find = start(FindPwdActivity.class, next(login));
        assertEquals("13800000001", text(find, R.id.register_phone));
        click(find, R.id.vcode_textv);
        waitFor("code sent", () -> server.StubServer.smsCode("13800000001") != null);
        setText(find, R.id.regist_vcode, server.StubServer.smsCode("13800000001"));
        click(find, R.id.submit_btn);
        waitFor("verified", () -> find.isFinishing());
        Intent toReset = next(find);

        ResetPwdActivity reset = start(ResetPwdActivity.class, toReset);
        assertEquals("13800000001", text(reset, R.id.register_username));
        setText(reset, R.id.user_pwd, "newpass99");
        // A mismatched confirmation is refused with a toast that is read without waiting.
        setText(reset, R.id.confirm_pwd, "newpass98");
        click(reset, R.id.submit_btn);
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
        setText(reset, R.id.confirm_pwd, "newpass99");
        click(reset, R.id.submit_btn);
        // A successful reset finishes the screen and leaves auto_login at 0.
        waitFor("reset", () -> reset.isFinishing());
        assertEquals("0", AppPreferences.getInstance().getConfig("auto_login"));

        // The new password is handed on in the user_passwor extra, and a direct UserApi login with
        // it returns code 0.
        assertEquals("newpass99", next(reset).getStringExtra("user_passwor"));
        assertEquals(0, new unnamed.UserApi().login("13800000001", "newpass99").getCode());
    }

    @Test
    public void bindPhoneWithCode() throws Exception {
        // leaving unbound signs the user out
        login("bob", "bob123");
        click(start(BindPhoneActivity.class, new Intent()), R.id.base_topbar_left_btn);
        assertNull(AppPreferences.getInstance().getUser());

        // The returned UserBean is kept so the binding fields can be checked on that same object
        // after the screen finishes.
        UserBean bob = login("bob", "bob123");
        BindPhoneActivity bind = start(BindPhoneActivity.class, new Intent());
        setText(bind, R.id.register_phone, "13700000007");
        // Submitting before a code is typed gives the empty-code toast without a wait.
        click(bind, R.id.submit_btn);
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.vcode_textv);
        waitForToast("验证码已经发送到您的手机!");
        // Types the code recorded for the new number.
        setText(bind, R.id.regist_vcode, server.StubServer.smsCode("13700000007"));
        click(bind, R.id.submit_btn);
        waitFor("bound", () -> bind.isFinishing());
        assertEquals(1, bob.getIsBindingPhone());
        assertEquals("13700000007", bob.getPhoneNumber());
    }
}

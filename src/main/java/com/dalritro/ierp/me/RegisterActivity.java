/*
 * Drives phone-number registration: the user requests an SMS verification code, enters it with a
 * password, and submits. The code request goes through a NoHttp queue whose callbacks on this
 * activity update the code button. Registration runs on a plain worker thread and reports back
 * through RegisterHandler messages handled on the main thread. The code button's tag acts as a
 * small state machine (get, wait, resend) that a 60-second countdown thread drives. The shared
 * progressDialog field both shows that work is running and blocks a second registration while it
 * is set.
 */
package com.dalritro.ierp.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.widget.ClearEditView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.UserApi;

public class RegisterActivity extends Activity implements View.OnClickListener, OnResponseListener<String> {

    /**
     * 输入框
     */
    private ClearEditView usernameEdit = null;
    private ClearEditView passwordEdit = null;
    private EditText vcodeEdit = null;

    private Button registButton = null;
    private TextView vcodeText = null;
    private View loginLink = null;

    private ScrollView scrollView = null;
    /**
     * Screen density read in onCreate, used to turn the 80 dp scroll offset into pixels.
     */
    private float density = 1f;
    /********************************* UI组件 *********************************/

    private boolean canSubmit = false;

    /**
     * Queue for the verification-code request; onDestroy cancels its pending requests and stops
     * it.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue();
    /**
     * Request id passed to the queue; onSucceed and onFailed compare against it, and
     * RegisterHandler also has a case for this value.
     */
    private static final int SEND_CODE_REQUEST = 2;

    private static final int MSG_CODE_ERROR = 3;
    private static final int MSG_REGISTER_SUCCESS = 4;
    private static final int MSG_REGISTER_FAILED = 5;


    /**
     * Values stored as the code button's tag: GET_CODE at start, WAIT while a send or countdown is
     * running, RESEND_CODE after the countdown ends or a send fails. Only GET_CODE and RESEND_CODE
     * let a click send a code.
     */
    private static final String TAG_GET_CODE = "获取验证码";
    private static final String TAG_RESEND_CODE = "重新获取验证码";
    private static final String TAG_WAIT = "等待";

    /**
     * Message codes posted by the countdown thread; these are the only two for which the handler
     * leaves the progress dialog open.
     */
    private static final int MSG_COUNTDOWN_TICK = 0;
    private static final int MSG_COUNTDOWN_DONE = 1;

    private UserApi userApi = null;
    private Handler handler = null;
    /**
     * Non-null while a loading dialog is shown; doRegister refuses to start while it is set, and
     * onFinish or RegisterHandler cancel and clear it.
     */
    private Dialog progressDialog;

    /**
     * Text color of the code button captured in onCreate, restored when the countdown ends after
     * ticks have turned it gray.
     */
    private int originalTextColor = 0;

    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        gson = MyApplication.getInstance().getGson();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        usernameEdit = (ClearEditView) findViewById(R.id.register_username);
        passwordEdit = (ClearEditView) findViewById(R.id.register_pwd);
        vcodeEdit = (EditText) findViewById(R.id.regist_vcode);
        vcodeText = (TextView) findViewById(R.id.vcode_textv);
        loginLink = findViewById(R.id.regist_login_btn);

        scrollView = (ScrollView) findViewById(R.id.register_lay);

        vcodeText.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        // This starting state lets the first click send a code.
        vcodeText.setTag(TAG_GET_CODE);

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null when the soft keyboard's action key fires, so this handles
                // that and a hardware key press while ignoring the matching key-up.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                        }
                    };
                    passwordEdit.removeCallbacks(runnable);
                    // Hides the soft keyboard half a second after submitting.
                    passwordEdit.postDelayed(runnable, 500);

                    // Reuses the register button's click path so validation and submission match a
                    // tap; registButton is assigned below in onCreate, before any editor action
                    // can fire.
                    onClick(registButton);
                }
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });
        registButton = (Button) findViewById(R.id.regist_btn);
        registButton.setOnClickListener(this);

        forgetPwdText = (TextView) findViewById(R.id.forget_pwd);
        webchatIcon = (ImageView) findViewById(R.id.webchat);

        userApi = new UserApi();

        // Created on the main thread, so messages from the worker and countdown threads are
        // handled there.
        handler = new RegisterHandler(this);
        originalTextColor = vcodeText.getCurrentTextColor();

        addTouchScrollListener(usernameEdit);
        addTouchScrollListener(passwordEdit);
        addTouchScrollListener(vcodeEdit);
    }

    private void addTouchScrollListener(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            // Counts every touch event on this field (down, move and up alike), not only presses;
            // every second event triggers a scroll and resets the count, so a plain tap of down
            // plus up scrolls once.
            int fingerDownTimes = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fingerDownTimes++;
                if (fingerDownTimes == 2) {
                    scrollToBottom();
                    fingerDownTimes = 0;
                }
                // Returning false keeps normal touch handling, such as focusing the field.
                return false;
            }
        });
    }

    private void scrollToBottom() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls to a fixed offset of 80 dp; at density 3.0 that is y = 240 px, after a
                // 500 ms delay.
                scrollView.smoothScrollTo(0, (int) (density * 80));
            }
        }, 500);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(RegisterActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the activity is torn down.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The dialog is dismissed in onFinish once the request completes either way.
        progressDialog = AppUtils.showLoadingDialog(this, "正在获取验证码");
        List<String> params = new ArrayList<String>();
        params.add(usernameEdit.getText().toString());
        // Signs a one-element list holding the phone number; the result is sent as the secret
        // field next to the plain phone number.
        final String signatureStr = userApi.buildSignedParams(params);
        String url = userApi.getBaseUrl() + "/phone/system/user/sendCode2.json?";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("secret", signatureStr);
        request.add("phoneNumber", usernameEdit.getText().toString());
        // The SEND_CODE_REQUEST id routes the response to the matching branch in onSucceed or
        // onFailed.
        requestQueue.add(SEND_CODE_REQUEST, request, this);
    }

    private void jumpToLogin() {
        AppUtils.showShortToast("注册成功!", this);
        Intent intent = new Intent(this, LoginActivity.class);
        // These extra keys must match what LoginActivity reads to prefill the new credentials and
        // auto-login.
        intent.putExtra("jump_username", usernameEdit.getText().toString());
        intent.putExtra("user_passwor", passwordEdit.getText().toString());
        intent.putExtra("auto_login", true);
        startActivity(intent);
        finish();
    }

    private void doRegister() {
        AppUtils.hideKeyboard(RegisterActivity.this);
        // A set dialog means a registration is already in flight, so a repeated submit is ignored.
        if (progressDialog != null) {
            return;
        }
        progressDialog = AppUtils.showLoadingDialog((Context) RegisterActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking register call runs off the main thread; only handler messages
                    // touch the UI.
                    NetUserLogin userLogin = userApi.register(usernameEdit.getText().toString(), passwordEdit.getText().toString(), vcodeEdit.getText().toString());
                    // Success needs a non-null result with code 0, and its data rides along as
                    // msg.obj. A failure with a non-empty server message forwards that message;
                    // any other outcome, including a thrown exception, falls through to an empty
                    // failure message so the handler shows its generic text.
                    if (userLogin != null && userLogin.getCode() == 0) {
                        handler.obtainMessage(MSG_REGISTER_SUCCESS, userLogin.getData()).sendToTarget();
                        return;
                    } else if (userLogin != null && !TextUtils.isEmpty(userLogin.getMessage())) {
                        handler.obtainMessage(MSG_REGISTER_FAILED, userLogin.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_REGISTER_FAILED);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regist_login_btn:
                finish();
                break;
            // Checks run in the order phone, code, password; the first failing check has already
            // shown its toast, and the method returns before registering.
            case R.id.regist_btn:
                if (!validatePhone()) {
                    usernameEdit.requestFocus();
                    AppUtils.showKeyboard(usernameEdit);
                    return;
                } else if (!validateVcode()) {
                    vcodeEdit.requestFocus();
                    AppUtils.showKeyboard(usernameEdit);
                    return;

                } else if (!validatePassword()) {
                    passwordEdit.requestFocus();
                    AppUtils.showKeyboard(usernameEdit);
                    return;
                }
                // Grays the button and changes its label while the request runs;
                // MSG_REGISTER_FAILED restores both.
                registButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
                registButton.setText("正在注册");
                doRegister();
                break;
            case R.id.vcode_textv:
                onVcodeButtonClick();
                break;
            default:
        }
    }

    private void onVcodeButtonClick() {
        // The tag decides what a click does: GET_CODE and RESEND_CODE validate the phone and send,
        // and WAIT ignores the click.
        String tag = vcodeText.getTag().toString();
        if (tag.equals(TAG_GET_CODE)) {
            if (!validatePhone()) {
                return;
            }
            // Switching to WAIT before sending makes further clicks no-ops until a response or the
            // countdown changes the tag.
            vcodeText.setTag(TAG_WAIT);
            vcodeText.setText("正在发送");
            System.out.println("tag is 发送");
            sendVerifyCode();
        } else if (tag.equals(TAG_RESEND_CODE)) {
            if (!validatePhone()) {
                return;
            }
            vcodeText.setTag(TAG_WAIT);
            vcodeText.setText("正在发送");
            System.out.println("tag is 重新发送");
            sendVerifyCode();
        } else if (tag.equals(TAG_WAIT)) {
            System.out.println("tag is wait,do nothing.");
        }
    }

    /**
     * 校验手机号码格式
     */
    private boolean validatePhone() {
        String tempPhone = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(tempPhone)) {
            AppUtils.showShortToast("手机号码不能为空!", this);
            return false;
        }
        // An empty number is reported first with its own message; the format check itself lives in
        // AppUtils.isValidPhone.
        if (!AppUtils.isValidPhone(tempPhone)) {
            AppUtils.showShortToast("手机号码不正确!", this);
            return false;
        }
        return true;
    }

    /**
     * 校验密码
     */
    private boolean validatePassword() {
        String tempPwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(tempPwd)) {
            AppUtils.showShortToast("密码不能为空!", this);
            return false;
        }

        if (!AppUtils.isValidPassword(tempPwd)) {
            passwordEdit.requestFocus();
            AppUtils.showShortToast("密码不符合规则", this);
            return false;
        }
        return true;
    }

    /**
     * 验证码校验
     */
    private boolean validateVcode() {
        String tempVcode = vcodeEdit.getText().toString();
        if (TextUtils.isEmpty(tempVcode)) {
            AppUtils.showShortToast("验证码不能为空!", this);
            return false;
        }
        return true;
    }

    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts ticks 60 down to 1, each after a one-second sleep, so the button shows 60S
                // one second after the send and 1S after sixty seconds; the done message follows
                // right after the last tick. An interrupt only cuts that one sleep short, and the
                // loop goes on.
                for (int i = 60; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(MSG_COUNTDOWN_TICK, i).sendToTarget();
                }
                handler.obtainMessage(MSG_COUNTDOWN_DONE).sendToTarget();
            }
        }).start();
    }

    private ImageView webchatIcon;
    private TextView forgetPwdText;

    private void updateRegisterButton() {
        String tempPhone = usernameEdit.getText().toString();
        String tempPwd = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(tempPhone) && !TextUtils.isEmpty(tempPwd)) {
            canSubmit = true;
            registButton.setBackgroundResource(R.drawable.login_btn_bg_select);
        } else {
            registButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
            canSubmit = false;
        }
    }


    static class RegisterHandler extends Handler {

        /**
         * The weak reference keeps a queued message from holding a finished activity; messages
         * arriving after it is collected are dropped.
         */
        private WeakReference<RegisterActivity> activityRef = null;

        RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every message except countdown ticks and done closes an open progress dialog first.
            if (activity.progressDialog != null && msg.what != MSG_COUNTDOWN_TICK && msg.what != MSG_COUNTDOWN_DONE) {
                activity.progressDialog.cancel();
                activity.progressDialog = null;
            }
            switch (msg.what) {
                case MSG_COUNTDOWN_TICK:
                    // msg.obj holds the remaining seconds, so 42 gives a label ending in 42S.
                    activity.vcodeText.setText("重新发送" + msg.obj + "S");
                    activity.vcodeText.setTextColor(Color.GRAY);
                    break;
                case MSG_COUNTDOWN_DONE:
                    activity.vcodeText.setText("重新发送");
                    // Leaving WAIT here is what lets the button send again after the countdown.
                    activity.vcodeText.setTag(TAG_RESEND_CODE);
                    // 恢复成默认颜色
                    activity.vcodeText.setTextColor(activity.originalTextColor);
                    break;
                // Same effect as a successful send in onSucceed: a toast and the countdown.
                case SEND_CODE_REQUEST:
                    AppUtils.showShortToast("验证码已经发送到您的手机!", activity);
                    activity.startCountdown();
                    break;
                case MSG_CODE_ERROR:
                    String message = (String) msg.obj;
                    if (message != null) {
                        AppUtils.showShortToast(message, activity);
                    } else {
                        AppUtils.showShortToast("验证码发送失败，请重试!", activity);
                    }
                    activity.vcodeText.setTag(TAG_RESEND_CODE);
                    activity.vcodeText.setText("重新发送");
                    break;
                case MSG_REGISTER_SUCCESS:
                    AppUtils.showShortToast("注册成功", activity);
                    activity.jumpToLogin();
                    break;
                case MSG_REGISTER_FAILED:
                    String registerMsg = (String) msg.obj;
                    if (registerMsg != null) {
                        AppUtils.showShortToast(registerMsg, activity);
                    } else {
                        AppUtils.showShortToast("注册失败!", activity);
                    }
                    // Restores the look and label set in onClick so the user can submit again.
                    activity.registButton.setBackgroundResource(R.drawable.login_btn_bg_select);
                    activity.registButton.setText(R.string.regist_text);
                    break;
                default:
            }
        }
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        String strResult = response.get();
        if (what == SEND_CODE_REQUEST) {
            try {
                // Parses the reply as BaseBean, where code 0 means the SMS was sent; the tag then
                // stays WAIT until the countdown ends.
                BaseBean bean = gson.fromJson(strResult, BaseBean.class);
                if (bean.getCode() == 0) {
                    AppUtils.showShortToast("验证码已经发送到您的手机!", RegisterActivity.this);
                    startCountdown();
                } else {
                    String message = bean.getMessage();
                    if (message != null) {
                        AppUtils.showShortToast(message, RegisterActivity.this);
                    } else {
                        AppUtils.showShortToast("验证码发送失败，请重试!", RegisterActivity.this);
                    }
                    vcodeText.setTag(TAG_RESEND_CODE);
                    vcodeText.setText("重新发送");
                }

            } catch (Exception e) {
                // A parse failure or a null bean lands here and puts the button into the resend
                // state.
                AppUtils.showShortToast("验证码发送失败，请重试!", RegisterActivity.this);
                vcodeText.setTag(TAG_RESEND_CODE);
                vcodeText.setText("重新发送");

            }
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // A network failure also returns the button to the resend state so the user can retry.
        if (what == SEND_CODE_REQUEST) {
            try {
                AppUtils.showShortToast("验证码发送失败，请重试!", RegisterActivity.this);
                vcodeText.setTag(TAG_RESEND_CODE);
                vcodeText.setText("重新发送");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {
        // Runs after the code request succeeds or fails and dismisses its loading dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}

/*
 * Binds a phone number to the signed-in user in two steps: a verification code is requested for
 * the entered number, then the number and code are submitted together. The code request, the bind
 * request and the countdown each run on a new thread and report back as BindPhoneHandler messages.
 * The handler updates the views on the main thread. The tag on vcodeText acts as a small state
 * machine (get code, wait, resend) that ignores repeat taps while a send or the 60-second
 * countdown is running. Leaving an account that has not bound a phone clears the stored user.
 */
package com.dalritro.ierp.me;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetRequestVCode;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.ClearEditView;

import java.lang.ref.WeakReference;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.UserApi;

public class BindPhoneActivity extends BaseChildActivity implements View.OnClickListener{

    public static final String TAG = BindPhoneActivity.class.getSimpleName();

    /**
     * Intent extra key; a non-empty string under it pre-fills the phone field in onCreate.
     */
    public static final String EXTRA_JUMP_USERNAME = "jump_username";


    /**
     * Message codes for BindPhoneHandler. All six values must stay distinct, because handleMessage
     * switches on them and treats the two countdown codes differently from the rest.
     */
    private static final int MSG_SEND_CODE_OK = 2;
    private static final int MSG_SEND_CODE_FAILED = 3;

    private static final int MSG_BIND_OK = 4;
    private static final int MSG_BIND_FAILED = 5;

    /**
     * Tag values for vcodeText, compared with equals in handleVcodeButton. TEXT_GET_CODE is the
     * start state, TEXT_WAIT ignores taps, and TEXT_RESEND_CODE accepts taps again after a failure
     * or when the countdown ends.
     */
    private static final String TEXT_GET_CODE = "获取验证码";
    private static final String TEXT_RESEND_CODE = "重新获取验证码";
    private static final String TEXT_WAIT = "等待";

    private static final int MSG_COUNTDOWN_TICK = 0;
    private static final int MSG_COUNTDOWN_END = 1;

    private ClearEditView phoneEdit = null;
    private EditText vcodeEdit = null;
    private Button submitButton = null;
    private TextView vcodeText = null;

    private UserApi netApi = null;

    private Handler handler = null;

    /**
     * Non-null while a request's loading dialog is showing. submitBindPhone treats it as a busy
     * flag, so a second submit is ignored until the handler clears it.
     */
    private Dialog progressDialog;

    /**
     * Colour of vcodeText before any countdown, captured in onCreate so that MSG_COUNTDOWN_END can
     * undo the grey applied on each tick.
     */
    private int defaultTextColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setTitleRes(R.string.bind_phone_text);
        phoneEdit = (ClearEditView) findViewById(R.id.register_phone);
        vcodeEdit = (EditText) findViewById(R.id.regist_vcode);
        vcodeText = (TextView) findViewById(R.id.vcode_textv);

        vcodeText.setOnClickListener(this);
        // Start state of the code button. handleVcodeButton calls toString on this tag, so it must
        // be set before the first tap.
        vcodeText.setTag(TEXT_GET_CODE);

        vcodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means an IME action such as Done. A hardware key acts only on
                // key-down, so one press does not submit twice.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    Runnable hideKeyboardRunnable = new Runnable() {

                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(vcodeEdit.getWindowToken(), 0);
                        }
                    };
                    vcodeEdit.removeCallbacks(hideKeyboardRunnable);
                    // The keyboard hides half a second later, while the submit runs now through
                    // the same checks as the button.
                    vcodeEdit.postDelayed(hideKeyboardRunnable, 500);
                    onClick(submitButton);
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);


        netApi = new UserApi();
        // The handler is built here on the main thread, so messages sent from the worker threads
        // are handled on the main thread, where the views may be changed.
        handler = new BindPhoneHandler(this);

        defaultTextColor = vcodeText.getCurrentTextColor();

        AppUtils.showKeyboard(phoneEdit);

        // 获得Intent的数据，假如有手机号码，就填充到输入项
        Bundle bundle = getIntent().getExtras();
        // The extra is used only when the key is present and its string has at least one
        // character.
        if(null != bundle && bundle.containsKey(EXTRA_JUMP_USERNAME) && bundle.getString(EXTRA_JUMP_USERNAME).length()>0)
        {
            phoneEdit.setText(bundle.getString(EXTRA_JUMP_USERNAME));
        }
    }
    /**
     * 点击左按钮，
     */
    @Override
    public void onLeftButtonClick() {
        // If the stored user has a bound-phone flag other than 1, the stored user is set to null,
        // which resets the login. A bound user, or no stored user, leaves storage unchanged.
        UserBean userBean = AppPreferences.getInstance().getUser();
        if(null!=userBean){
            if(userBean.getIsBindingPhone() == 1)
            {
                Log.i(TAG, "用户已绑定手机,无需操作");
            }else{
                // 设置用户对象为空，重置用户登录信息
                AppPreferences.getInstance().setUser(null);
            }
        }
    }

    /**
     * 重写返回按钮事件，与左按钮事件一样，执行退出操作，
     */
    @Override
    public void onBackPressed() {
       // super closes the screen first; the stored user is then reset by the same rule as the left
       // button.
       super.onBackPressed();
        onLeftButtonClick();
    }

    /**
     * Shows a loading dialog and fetches a code for the entered number on a new thread; the
     * outcome arrives as MSG_SEND_CODE_OK or MSG_SEND_CODE_FAILED. Repeat requests are stopped by
     * the TEXT_WAIT tag that callers set, not by the dialog.
     */
    private void requestVerifyCode() {
        // progressDialog also acts as a busy flag. Every handler message except countdown ticks
        // and end cancels it and sets it back to null.
        progressDialog = AppUtils.showLoadingDialog(BindPhoneActivity.this);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    NetRequestVCode response = netApi.requestBindingCode(
                            phoneEdit.getText().toString());
                    // Code 0 counts as success. Any other code fails with the server's message. A
                    // null response or an exception falls through to a failure message with no
                    // text, and the handler then shows its default toast.
                    if (response != null && response.getCode() == 0) {
                        handler.obtainMessage(MSG_SEND_CODE_OK, response.getData()).sendToTarget();
                        return;
                    } else if(response != null){
                        handler.obtainMessage(MSG_SEND_CODE_FAILED, response.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_SEND_CODE_FAILED);
            }
        }).start();
    }

    /**
     * 提交绑定手机与验证码
     */
    private void submitBindPhone() {
        // 防止多次点击
        if(progressDialog!=null){
            return;
        }
        // The dialog is assigned before the thread starts, so a tap that arrives before the reply
        // sees it and returns.
        progressDialog = AppUtils.showLoadingDialog(BindPhoneActivity.this,false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    NetSimpleObject result = netApi.bindPhone(
                            phoneEdit.getText().toString(),vcodeEdit.getText().toString());
                    // Same three outcomes as the code request: success, failure with the server
                    // message, or a bare MSG_BIND_FAILED with no text.
                    if (result != null && result.getCode() == 0) {
                        handler.obtainMessage(MSG_BIND_OK, null).sendToTarget();
                        return;
                    } else if(result != null){
                        handler.obtainMessage(MSG_BIND_FAILED, result.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_BIND_FAILED);
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vcode_textv:
                handleVcodeButton();
                break;
            case R.id.submit_btn:
                // Submit checks the phone first, then the code; a missing code moves focus to the
                // code field.
                if(!checkPhoneInput()){
                    return;
                }
                if(!checkVcodeInput()){
                    vcodeEdit.requestFocus();
                    AppUtils.showKeyboard(phoneEdit);
                    return;
                }
                AppUtils.hideKeyboard(this);
                // The button takes the disabled look for the request. Only MSG_BIND_FAILED
                // restores it, because success finishes the screen.
                submitButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
                submitBindPhone();
                break;
        }
    }

    private void handleVcodeButton() {
        // The tag holds one of the three TEXT_ constants. A value matching none of them falls
        // through every branch and does nothing.
        Object tag = vcodeText.getTag();
        String text = tag.toString();
        if (text.equals(TEXT_GET_CODE)) {
            if(!checkPhoneInput()){
                return;
            }
            // Switching to TEXT_WAIT before the request means further taps are ignored until the
            // handler sets TEXT_RESEND_CODE on a failure or at the end of the countdown.
            vcodeText.setTag(TEXT_WAIT);
            vcodeText.setText("正在发送");
            System.out.println("tag is 发送");

            requestVerifyCode();
        } else if (text.equals(TEXT_RESEND_CODE)) {
            if(!checkPhoneInput()){
                return;
            }

            vcodeText.setTag(TEXT_WAIT);
            vcodeText.setText("正在发送");
            System.out.println("tag is 重新发送");

            requestVerifyCode();
        } else if (text.equals(TEXT_WAIT)) {
            System.out.println("tag is wait,do nothing.");
        }
    }

    /**
     * @return true -- phone number is Ok.
     */
    private boolean checkPhoneInput(){
        // An empty number and a number rejected by AppUtils.isValidPhone each show their own toast
        // and reopen the keyboard on the phone field.
        String phone = phoneEdit.getText().toString();
        if(TextUtils.isEmpty(phone)){
            AppUtils.showShortToast("手机号码不能为空!", this);
            AppUtils.showKeyboard(phoneEdit);
            return false;
        }
        if(!AppUtils.isValidPhone(phone)){
            AppUtils.showShortToast("手机号码不正确!", this);
            AppUtils.showKeyboard(phoneEdit);
            return false;
        }
        return true;
    }

    /**
     * @return true -- vcode is Ok.
     */
    private boolean checkVcodeInput(){
        // Only emptiness is checked here.
        if (TextUtils.isEmpty(vcodeEdit.getText().toString())) {
            AppUtils.showShortToast("验证码不能为空!", this);
            return false;
        }
        return true;
    }

    /**
     * On its own thread, it sleeps one second and then posts the remaining count, sixty times, and
     * finally posts MSG_COUNTDOWN_END. The first tick arrives after 1 s carrying 60 and the last
     * after about 60 s carrying 1, so the label runs from 60S down to 1S before the button can be
     * tapped again.
     */
    private void startCountdown() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int count;
                for (count = 60; count > 0; count--) {
                    try {
                        // An interrupt only cuts the current wait short; the loop still goes on to
                        // the next count.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(MSG_COUNTDOWN_TICK, count).sendToTarget();
                }
                handler.obtainMessage(MSG_COUNTDOWN_END).sendToTarget();
            }
        }).start();
    }

    /**
     * Updates the user object held by AppPreferences with bound flag 1, the same flag
     * onLeftButtonClick checks, and with the entered number, then closes the screen.
     */
    private void markPhoneBound() {
        AppPreferences.getInstance().getUser().setIsBindingPhone(1);
        AppPreferences.getInstance().getUser().setPhoneNumber(phoneEdit.getText().toString());
        finish();
    }

    /**
     * Static, and holding the activity only through a WeakReference, so queued messages from the
     * worker threads do not keep a closed activity in memory. Once the activity has been
     * collected, messages are dropped.
     */
    static class BindPhoneHandler extends Handler {

        private WeakReference<BindPhoneActivity> activityRef = null;

        BindPhoneHandler(BindPhoneActivity activity){
            this.activityRef = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneActivity activity = activityRef.get();
            if(activity == null){
                return;
            }

            // Runs before every message type except countdown ticks and end.
            if(activity.progressDialog != null && msg.what != BindPhoneActivity.MSG_COUNTDOWN_TICK
                    && msg.what != BindPhoneActivity.MSG_COUNTDOWN_END){
                activity.progressDialog.cancel();
                activity.progressDialog = null;
            }

            switch (msg.what) {
                case BindPhoneActivity.MSG_COUNTDOWN_TICK:
                    // Shows the resend label with the seconds left, for example count 45 gives the
                    // label followed by 45S, in grey while counting.
                    activity.vcodeText.setText("重新发送" + msg.obj + "S");
                    activity.vcodeText.setTextColor(Color.GRAY);
                    break;
                case BindPhoneActivity.MSG_COUNTDOWN_END:
                    activity.vcodeText.setText("重新发送");
                    activity.vcodeText.setTag(BindPhoneActivity.TEXT_RESEND_CODE);
                    activity.vcodeText.setTextColor(activity.defaultTextColor);
                    break;
                // The code was sent: focus moves to the code field and the countdown starts, which
                // keeps the tag at TEXT_WAIT until it ends.
                case BindPhoneActivity.MSG_SEND_CODE_OK:
                    AppUtils.showShortToast("验证码已经发送到您的手机!", activity);
                    activity.vcodeEdit.requestFocus();
                    activity.startCountdown();
                    break;
                case BindPhoneActivity.MSG_SEND_CODE_FAILED:
                    String failMsg = (String)msg.obj;
                    if(failMsg !=null){
                        AppUtils.showShortToast(failMsg, activity);
                    }else{
                        AppUtils.showShortToast("验证码发送失败，请重试!", activity);
                    }
                    // After a failure the tag goes straight to TEXT_RESEND_CODE, so the user can
                    // retry without waiting for a countdown.
                    activity.vcodeText.setTag(BindPhoneActivity.TEXT_RESEND_CODE);
                    activity.vcodeText.setText("重新发送");
                    break;
                case BindPhoneActivity.MSG_BIND_OK:
                    AppUtils.showShortToast("绑定成功",activity);
                    activity.markPhoneBound();
                    break;
                case BindPhoneActivity.MSG_BIND_FAILED:
                    String bindFailMsg = (String)msg.obj;
                    if(bindFailMsg !=null){
                        AppUtils.showShortToast(bindFailMsg, activity);
                    }else{
                        AppUtils.showShortToast("操作失败,请稍候重试!", activity);
                    }
                    // Restores the normal submit background that onClick replaced before the
                    // request.
                    activity.submitButton.setBackgroundResource(R.drawable.login_btn_bg_select);
                    break;
                default:
                    break;
            }
        }

    }


}

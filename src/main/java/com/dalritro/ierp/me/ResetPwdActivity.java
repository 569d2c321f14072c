/*
 * Lets a user set a new password for a phone number handed in through the PHONE_FLAG intent extra.
 * After the inputs pass validation, a worker thread calls UserApi.resetPassword and posts the
 * outcome to ResetPwdHandler, which runs on the main thread, closes the loading dialog and either
 * finishes the flow or reports the failure. The progressDialog field doubles as a guard against
 * double submission. On success the saved login state is cleared and LoginActivity is started with
 * the new credentials.
 */
package com.dalritro.ierp.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.ClearEditView;

import java.lang.ref.WeakReference;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.UserApi;

public class ResetPwdActivity extends BaseChildActivity implements View.OnClickListener {

    /**
     * Intent extra key the caller must supply with the phone number; without it the screen closes
     * at once.
     */
    public static final String PHONE_FLAG = "phone_flag";

    private static final int MSG_SUCCESS = 0;
    // 重置失败
    private static final int MSG_FAILED = 1;


    /********************************* UI组件 *********************************/

    private String phone;
    private TextView usernameText = null;
    private ClearEditView passwordEdit = null;
    private EditText confirmEdit = null;
    private Button submitButton = null;
    /********************************* UI组件 *********************************/

    private boolean submitEnabled = false;

    private UserApi userApi = null;

    private Handler handler = null;

    /**
     * Non-null while a reset request is running; set in submitNewPassword and cleared by the
     * handler.
     */
    private Dialog progressDialog;
    private int requestCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setTitleRes(R.string.resetpwd_text);
        showRightTextButton();
        setRightTextButtonTextRes(R.string.login_text);
        Bundle extras = getIntent().getExtras();
        // Returns right after finish, so when the phone extra is missing no views are bound and no
        // listeners are set.
        if (extras == null || !extras.containsKey(PHONE_FLAG)) {
            AppUtils.showShortToast("参数缺失！", this);
            finish();
            return;
        }
        phone = extras.getString(PHONE_FLAG);
        usernameText = (TextView) findViewById(R.id.register_username);
        passwordEdit = (ClearEditView) findViewById(R.id.user_pwd);
        confirmEdit = (EditText) findViewById(R.id.confirm_pwd);
        confirmEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the soft keyboard's action key, which gives a null event, and a
                // hardware key-down, submitting through the same path as the button.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                        }
                    };
                    passwordEdit.removeCallbacks(runnable);
                    passwordEdit.postDelayed(runnable, 500);

                    // submitButton is assigned a few lines below, before any editor action can
                    // fire.
                    onClick(submitButton);
                }
                return false;
            }
        });
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        userApi = new UserApi();
        handler = new ResetPwdHandler(this);

        // The phone number is shown in a TextView, so the user cannot edit it here.
        usernameText.setText(phone);

        AppUtils.showKeyboard(passwordEdit);
    }

    private void submitNewPassword() {
        // While a request is pending the dialog stays set, so repeated submits are ignored until
        // the handler clears it.
        if (progressDialog != null) {
            return;
        }
        progressDialog = AppUtils.showLoadingDialog((Context) ResetPwdActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both password fields are sent, and success means a non-null result with code
                    // 0. A non-null failure passes the server message, which may be null; a null
                    // result or an exception sends an empty failure, and the handler shows its
                    // generic text for any null message.
                    NetSimpleObject object = userApi.resetPassword(phone, passwordEdit.getText().toString(), confirmEdit.getText().toString());
                    if (object != null && object.getCode() == 0) {
                        handler.obtainMessage(MSG_SUCCESS, "").sendToTarget();
                        return;
                    } else if (object != null) {
                        handler.obtainMessage(MSG_FAILED, object.getMessage()).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.forget_pwd) {
        } else if (i == R.id.submit_btn) {
            if (!validateInputs()) {
                AppUtils.showKeyboard(passwordEdit);
                return;
            }
            // Grays the submit button while the request runs; MSG_FAILED restores it.
            submitButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
            submitNewPassword();

        }
    }

    private boolean validateInputs() {
        String tempPwd = passwordEdit.getText().toString();
        String tempConfirm = confirmEdit.getText().toString();

        // Checks run in the order empty, format rule, match with the confirmation; each failure
        // shows a toast, focuses the field to fix and stops at that check.
        if (TextUtils.isEmpty(tempPwd)) {
            AppUtils.showShortToast("密码不能为空!", this);
            passwordEdit.requestFocus();
            return false;
        }

        if (!AppUtils.isValidPassword(tempPwd)) {
            passwordEdit.requestFocus();
            AppUtils.showShortToast("密码不符合规则", this);
            return false;
        }

        if (!tempPwd.equals(tempConfirm)) {
            AppUtils.showShortToast("两次密码不一致!", this);
            confirmEdit.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onRightTextClick() {
        finish();
    }

    private void onResetSuccess() {
        AppUtils.showShortToast("重置成功!", this);
        Intent intent = new Intent(this, LoginActivity.class);
        // Clears the stored session, turns stored auto-login off and removes the saved password
        // before passing the new password to LoginActivity in extras with auto_login set to true.
        AppPreferences.getInstance().logout();
        AppPreferences.getInstance().setConfig("auto_login", "0");
        AppPreferences.getInstance().removeConfig(new String[]{"local_user_pass"});
        intent.putExtra("jump_username", phone);
        intent.putExtra("user_passwor", passwordEdit.getText().toString());
        intent.putExtra("auto_login", true);
        startActivity(intent);
        finish();
    }

    static class ResetPwdHandler extends Handler {

        /**
         * The weak reference keeps a queued message from holding a finished activity; messages
         * arriving after it is collected are dropped.
         */
        private WeakReference<ResetPwdActivity> activityRef = null;

        ResetPwdHandler(ResetPwdActivity activity) {
            activityRef = new WeakReference<ResetPwdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ResetPwdActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every message closes the loading dialog, which also lets submitNewPassword run
            // again.
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
                activity.progressDialog = null;
            }
            switch (msg.what) {
                case MSG_SUCCESS:
                    activity.onResetSuccess();
                    break;
                case MSG_FAILED:
                    String message = (String) msg.obj;
                    if (message != null) {
                        AppUtils.showShortToast(message, activity);
                    } else {
                        AppUtils.showShortToast("操作失败!", activity);
                    }
                    // Restores the submit button look changed in onClick so the user can retry.
                    activity.submitButton.setBackgroundResource(R.drawable.login_btn_bg_select);
                    break;
                default:
            }
        }

    }

}

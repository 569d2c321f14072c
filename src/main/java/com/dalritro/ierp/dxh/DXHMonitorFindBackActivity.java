/*
 * Resets the guardian password of the signed-in user with a verification code sent by the server.
 * Sending a code and changing the password each run on a worker thread that reports to
 * FindBackHandler, which dismisses the loading dialog before updating the UI. After a successful
 * send, a second thread counts down from 60 seconds and the send button stays disabled until the
 * count reaches 0. A successful change stores the new guard code on the cached user and closes the
 * screen.
 */
package com.dalritro.ierp.dxh;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.SecretApi;

public class DXHMonitorFindBackActivity extends BaseChildActivity implements View.OnClickListener{

    /**
     * Message what-codes for FindBackHandler; MSG_COUNTDOWN_TICK carries the remaining seconds as
     * an Integer in obj.
     */
    private static final int MSG_COUNTDOWN_START = 1;
    private static final int MSG_SEND_FAILED = 2;
    private static final int MSG_COUNTDOWN_TICK = 8;
    private static final int MSG_CHANGE_SUCCESS = 5;
    private static final int MSG_CHANGE_FAILED = 6;

    private EditText codeEdit;
    private TextView sendCodeButton;
    private EditText passwordEdit;
    private Button commitButton;

    /**
     * Loading dialog from sendVerifyCode or changeGuardCode; dismissDialog sets it to null, so a
     * second call does nothing.
     */
    private Dialog progressDialog;

    private SecretApi guardApi;

    private FindBackHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxh_monitor_findback);
        setTitleText("设置");
        codeEdit = (EditText) findViewById(R.id.dxh_monitor_findback_vcode_edit);
        sendCodeButton = (TextView) findViewById(R.id.dxh_monitor_findback_vcode_button);
        passwordEdit = (EditText) findViewById(R.id.dxh_monitor_findback_password_edit);
        commitButton = (Button) findViewById(R.id.dxh_monitor_findback_commit_btn);
        guardApi = new SecretApi();

        handler = new FindBackHandler(this);

        commitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dxh_monitor_findback_vcode_button:
                sendVerifyCode();
                break;

            case R.id.dxh_monitor_findback_commit_btn:
                // Checks run in order, an empty code first and then a new password shorter than 6
                // characters; only when both pass is the server called, with the password first
                // and the code second.
                if(TextUtils.isEmpty(codeEdit.getText())) {
                    Toast.makeText(DXHMonitorFindBackActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if(passwordEdit.getText().length() < 6) {
                    Toast.makeText(DXHMonitorFindBackActivity.this, "监护密码必需大于6位", Toast.LENGTH_SHORT).show();
                } else {
                    changeGuardCode(passwordEdit.getText().toString(), codeEdit.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    private void dismissDialog() {
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    static class FindBackHandler extends Handler {

        /**
         * Held weakly so messages still queued from worker threads do not keep a finished activity
         * alive; once it is collected, messages are dropped.
         */
        private WeakReference<DXHMonitorFindBackActivity> activityRef = null;

        FindBackHandler(DXHMonitorFindBackActivity activity) {
            this.activityRef = new WeakReference<DXHMonitorFindBackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DXHMonitorFindBackActivity activity = this.activityRef.get();
            if(activity == null) return;
            // Every message, countdown ticks included, first dismisses the loading dialog, so the
            // one shown by sendVerifyCode closes on the first message that follows it.
            activity.dismissDialog();
            switch (msg.what) {
                case MSG_COUNTDOWN_START:
                    activity.startCountdown();
                    break;

                case MSG_COUNTDOWN_TICK:
                    // At 0 the button text and color are restored and this activity becomes its
                    // click listener again; any other value shows the remaining seconds and
                    // removes the listener, so no new code can be requested during the countdown.
                    if(TextUtils.equals("0", msg.obj.toString())) {
                        activity.sendCodeButton.setText("获取验证码");
                        activity.sendCodeButton.setTextColor(activity.getResources().getColor(R.color.login_title_bg));
                        activity.sendCodeButton.setOnClickListener(activity);
                    } else {
                        activity.sendCodeButton.setText("重新发送" + msg.obj + "S");
                        activity.sendCodeButton.setTextColor(Color.GRAY);
                        activity.sendCodeButton.setOnClickListener(null);
                    }
                    break;

                case MSG_SEND_FAILED:
                    activity.dismissDialog();
                    Toast.makeText(activity, "发送验证码失败", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_CHANGE_SUCCESS:
                    activity.finish();
                    Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_CHANGE_FAILED:
                    Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts 61 ticks, 60 down to 0, one second apart: the post-decrement sends the
                // current value before lowering it, so the last tick is 0, which re-enables the
                // button, and the loop ends when count reaches -1. An interrupt only cuts one
                // sleep short.
                int count = 60;
                while (count > -1) {
                    handler.obtainMessage(MSG_COUNTDOWN_TICK, count--).sendToTarget();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void changeGuardCode(final String newCode, final String code) {
        progressDialog = AppUtils.showLoadingDialog(DXHMonitorFindBackActivity.this);
        new Thread () {
            public void run() {
                // Only a non-null result with code 0 counts as success; the new guard code is then
                // also written to the user held by AppPreferences.
                BaseBean resultBean = guardApi.editSecret(newCode, code);
                if(resultBean != null && resultBean.getCode() == 0) {
                    AppPreferences.getInstance().getUser().setGuardCode(newCode);
                    handler.obtainMessage(MSG_CHANGE_SUCCESS).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_CHANGE_FAILED).sendToTarget();
                }
            }
        }.start();
    }

    private void sendVerifyCode() {
        progressDialog = AppUtils.showLoadingDialog(DXHMonitorFindBackActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a non-null result with code 0 starts the countdown; a null result,
                    // another code or an exception ends in MSG_SEND_FAILED.
                    BaseBean resultBean = guardApi.sendVerifyCode();
                    if(resultBean != null && resultBean.getCode() == 0) {
                        handler.obtainMessage(MSG_COUNTDOWN_START).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_SEND_FAILED);
            }
        }).start();
    }
}

/*
 * Shows the guardian-monitor settings: an on/off switch image and an entry that leads to
 * recovering the monitor code. The switch state is stored in the default shared preference
 * "monitor_open" and mirrored in the ImageView's tag, and click handling reads the tag back.
 * Turning the switch on needs a stored guard code. When there is none, a setting dialog collects
 * one, a worker thread submits it through SecretApi, and SettingHandler reports the outcome on the
 * main thread. Turning it off goes through a password dialog whose confirm callback flips both the
 * tag and the preference.
 */
package com.dalritro.ierp.dxh;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.me.BindPhoneActivity;

import java.lang.ref.WeakReference;

import unnamed.AppPreferences;
import unnamed.PasswordDialog;
import unnamed.PasswordSettingDialog;
import unnamed.SecretApi;

public class DXHSettingActivity extends BaseChildActivity implements View.OnClickListener {
    private View findCodeView;
    private ImageView monitorSwitch;
    private TextView monitorSwitchText;

    private static final int REQUEST_SET_SUCCESS = 1;
    private static final int REQUEST_SET_FAILURE = 2;
    /**
     * Created in onCreate before any click listener can fire, so the worker thread in
     * submitGuardCode always finds it set.
     */
    private SettingHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxh_setting);
        setTitleText("导学号");

        findCodeView = findViewById(R.id.dxh_setting_find_monitor_code);

        monitorSwitch = (ImageView) findViewById(R.id.dxh_setting_monitor_switch);
        monitorSwitchText = (TextView) findViewById(R.id.dxh_setting_monitor_switch_text);

        // Defaults to closed when the preference was never written; this call also sets the tag
        // that onClick compares against.
        updateMonitorSwitch(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("monitor_open", false));

        monitorSwitch.setOnClickListener(this);
        findCodeView.setOnClickListener(this);

        handler = new SettingHandler(this);
    }

    /**
     * The tag holds the drawable id itself, so onClick and the password callback can tell the
     * state by comparing the tag with that id.
     */
    private void updateMonitorSwitch(boolean isOpen) {
        if (isOpen) {
            monitorSwitch.setImageResource(R.drawable.switch_button_sel);
            monitorSwitch.setTag(R.drawable.switch_button_sel);
        } else {
            monitorSwitch.setImageResource(R.drawable.switch_button_nor);
            monitorSwitch.setTag(R.drawable.switch_button_nor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dxh_setting_find_monitor_code:
                // Only a binding flag equal to 1 opens code recovery; any other value sends the
                // user to bind a phone first.
                if(AppPreferences.getInstance().getUser().getIsBindingPhone() == 1){
                    startActivity(new Intent(this,DXHMonitorFindBackActivity.class));
                }else{
                    startActivity(new Intent(this,BindPhoneActivity.class));
                    Toast.makeText(this, "请先绑定手机", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dxh_setting_monitor_switch:
                if (monitorSwitch.getTag().equals(R.drawable.switch_button_sel)) {
                    //打开状态,需要密码验证关闭
                	showMonitorCloseDialog();
                } else if (monitorSwitch.getTag().equals(R.drawable.switch_button_nor)) {
                    //非打开状态,需要先检查是否有监护码存在,有就直接打开，没有就去生成一个
                    if (TextUtils.isEmpty(AppPreferences.getInstance().getUser().getGuardCode())) {
                        // The switch stays off on this path: a successful submit only stores the
                        // code and shows a toast, so the user taps again to open it directly.
                        showGuardCodeDialog();
                    } else {
                        //直接设置
                    	PreferenceManager.getDefaultSharedPreferences(this)
        				.edit().putBoolean("monitor_open", true)
        				.apply();
        				updateMonitorSwitch(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    //监护码有了，允许进行打开/关闭开关
    private void showMonitorCloseDialog() {
        //弹出密码验证框，验证成功后进行关闭
        PasswordDialog pwdDialog = new PasswordDialog(this,false);
        pwdDialog.show();
        // The callback inverts whatever state the tag shows when the password is confirmed, so
        // confirming on an open switch leaves the tag and the preference both closed.
        pwdDialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordConfirmed(String password, Dialog dialog, boolean isAutoExit) {
                dialog.dismiss();
                boolean opened = monitorSwitch.getTag().equals(R.drawable.switch_button_sel);
                updateMonitorSwitch(!opened);
				// The preference is written with commit here, which writes synchronously, while
				// the opening path uses apply.
				PreferenceManager.getDefaultSharedPreferences(DXHSettingActivity.this)
    				.edit().putBoolean("monitor_open", !opened)
    				.commit();
            }
        });
    }

    //监护码没设置的这里设置一次
    private void showGuardCodeDialog() {
        PasswordSettingDialog pwdSettingDialog = new PasswordSettingDialog(this);
        pwdSettingDialog.show();
        pwdSettingDialog.setListener(new PasswordSettingDialog.PasswordSetListener() {
            @Override
            public void onPasswordSet(String password) {
                //发送到服务器去
                submitGuardCode(password);
            }
        });
    }

    private void submitGuardCode(final String password) {
        // editSecret is called directly on this thread and its result is used at once. The outcome
        // goes back through the handler because the toasts must be shown on the main thread.
        new Thread() {
            @Override
            public void run() {
                BaseBean returnBean = new SecretApi().editSecret(password, "");
                // A null bean or any non-zero code counts as failure. Only code 0 saves the
                // password as the user's guard code, so the next tap on the switch opens it
                // without the dialog.
                if (returnBean != null && returnBean.getCode() == 0) {
                    //设置成功
                    AppPreferences.getInstance().getUser().setGuardCode(password);
                    handler.obtainMessage(REQUEST_SET_SUCCESS).sendToTarget();
                } else {
                    //设置失败
                    handler.obtainMessage(REQUEST_SET_FAILURE).sendToTarget();
                }
            }
        }.start();

    }


    private void showSetSuccess() {
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
    }

    private void showSetFailure() {
        Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity in memory; once get() returns null, messages are dropped. It is bound to the main
     * looper because it is constructed in onCreate.
     */
    static class SettingHandler extends Handler {
        private WeakReference<DXHSettingActivity> activityRef = null;

        SettingHandler(DXHSettingActivity act) {
            activityRef = new WeakReference<DXHSettingActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DXHSettingActivity act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case REQUEST_SET_FAILURE:
                    act.showSetFailure();
                    break;
                case REQUEST_SET_SUCCESS:
                    act.showSetSuccess();
                    break;
                default:
                    break;
            }
        }
    }
}

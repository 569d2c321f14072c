/*
 * Shows the signed-in user's account summary (avatar, nickname, points total and phone-binding
 * state) from the user stored in AppPreferences, and sends taps on its rows to the profile, points
 * or phone-binding screens, or logs out. initViews must run before refreshUserInfo because
 * refreshUserInfo writes into the bound views. refreshUserInfo runs in onCreate and again in every
 * onResume, so on first launch it runs twice. It also sets phoneBound, which onClick reads to
 * decide whether the phone row does anything.
 */
package com.dalritro.ierp.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.frame.BaseChildActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ImageLoader;

public class MyAcountActivity extends BaseChildActivity implements View.OnClickListener{

    // 用户头像部分
    private View userIconLayout = null;
    private CircleImageView userIcon = null;
    private TextView userName = null;

    // 我的积分
    private View myCountLayout = null;
    private TextView integralValue = null;

    // 绑定手机号码
    private View bindPhoneLayout = null;
    private TextView bindPhoneResult = null;
    /**
     * Set by refreshUserInfo; while true, taps on the phone-binding row do nothing.
     */
    private boolean phoneBound = false;

    // 退出按钮
    private Button logoutButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_acount);
        setTitleRes(R.string.my_acount_text);
        initViews();
        refreshUserInfo();
    }

    /**
     * With no stored user it shows a toast and finishes; the return keeps the code below from
     * dereferencing null.
     */
    private void refreshUserInfo() {
        UserBean user = AppPreferences.getInstance().getUser();
        if (user == null) {
            AppUtils.showShortToast("获取登录信息错误，请重新登录!", this);
            finish();
            return;
        }

        // The avatar address is the material server URL and the image path joined with
        // File.separatorChar, which is '/' on Android.
        ImageLoader.getInstance().displayImage(
                user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl(), userIcon);
        userName.setText(AppUtils.emptyIfBlank(user.getNickname()));
        // Appending an empty string turns the points value into text before it is shown.
        integralValue.setText(user.getTotalPoints() + "");
        // Only the value 1 counts as bound; any other value shows the unbound label instead of a
        // number.
        phoneBound = user.getIsBindingPhone() == 1;
        bindPhoneResult.setText(phoneBound ? AppUtils.emptyIfBlank(user.getPhoneNumber()) : "未绑定");
    }

    private void initViews() {
        userIconLayout = findViewById(R.id.user_icon_layout);
        myCountLayout = findViewById(R.id.my_count_layout);
        bindPhoneLayout = findViewById(R.id.my_bind_phone_layout);

        logoutButton = (Button)findViewById(R.id.logout_btn);

        userName = (TextView) findViewById(R.id.user_name);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        integralValue = (TextView) findViewById(R.id.integral_value);
        bindPhoneResult = (TextView) findViewById(R.id.bind_phone_result);

        userIconLayout.setOnClickListener(this);
        myCountLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);

        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // 刷新显示的用户信息
        refreshUserInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with a registered view's id, and the first
        // match wins.
        if (v.getId() == userIconLayout.getId()) {
            // 我的个人资料
            AppUtils.startActivityWithExtra(this, PersionInfoActivity.class,
                    null, null);
        } else if (v.getId() == myCountLayout.getId()) {
            // 我的积分
            AppUtils.startActivityWithExtra(this, MyIntegralActivity.class,
                    null, null);
        } else if (v.getId() == bindPhoneLayout.getId()) {
            // 绑定手机号码
            if (!phoneBound) {
                // This reads the user again from preferences instead of reusing the one loaded in
                // refreshUserInfo.
                String username = AppPreferences.getInstance().getUser().getPhoneNumber();

                // An empty or null number opens the bind screen with no extra; otherwise the
                // number goes along as "jump_username".
                if (TextUtils.isEmpty(username)) {
                    AppUtils.startActivityWithExtra(this, BindPhoneActivity.class,
                            null, null);
                } else {
                    AppUtils.startActivityWithExtra(this, BindPhoneActivity.class,
                            "jump_username", username);
                }
            }
        } else if (v.getId() == logoutButton.getId()) {
            // 退出
            AppUtils.showShortToast("您已退出登录.", this);
            // Auto login is switched off after logout so that the next launch does not sign back
            // in on its own.
            AppPreferences.getInstance().logout();
            AppPreferences.getInstance().setConfig("auto_login", "0");
            finish();
        }
    }
}

/*
 * Signs a user in either with a typed account and password or through WeChat authorization, then
 * moves on to the next screen. Both flows show a loading dialog and call UserApi on a worker
 * thread. They report back through LoginHandler, which runs on the main thread, closes the dialog
 * and either stores the returned user or shows the error. The WeChat flow has two steps:
 * weChatLogin asks the WeChat app for authorization, and the answer comes back as a WXLoginResult
 * event on the EventBus, which this screen receives only between onStart and onStop. A successful
 * password login is saved in AppPreferences so a later visit can prefill the fields.
 */
package com.dalritro.ierp.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.EventLogin;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.wx.WXInfo;
import com.dalritro.ierp.bean.wx.WXLoginResult;
import com.dalritro.ierp.widget.ClearEditView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.EventBusHelper;
import unnamed.PlayHistoryManager;
import unnamed.UserApi;

public class LoginActivity extends Activity implements TextWatcher, View.OnClickListener {

    /**
     * Extra read once in onCreate into loginFlag. finishLogin only checks whether it is present:
     * any non-null value, such as the "close" passed by MeFragment, just finishes this screen,
     * while an absent flag restarts the app at IERPActivity.
     */
    public final static String LOGIN_FLAG_KEY = "LOGIN_FLAG";

    /**
     * Extras read by onNewIntent to refill the two fields and, when AUTO_LOGIN_KEY is true, to log
     * in at once.
     */
    public static final String JUMP_USERNAME_KEY = "jump_username";
    public static final String JUMP_PASSWORD_KEY = "user_passwor";
    public static final String AUTO_LOGIN_KEY = "auto_login";
    public static final String WEIXIN_KEY = "weixin";

    /**
     * One-shot switch set outside this class. LoginHandler clears it before posting EventLogin, so
     * the event goes out for only one successful login, and never while the user still has to bind
     * a phone.
     */
    public static boolean autoJumpOnLogin = false;

    /**
     * Shared across instances; weixinLogin resets it to null on the worker thread as soon as the
     * server call returns.
     */
    public static WXInfo wxInfo;
    private static final int MSG_LOGIN_SUCCESS = 0;
    private static final int MSG_LOGIN_FAILURE = 1;

    private ClearEditView usernameEdit = null;
    private ClearEditView passwordEdit = null;

    private Button loginButton = null;
    private Button registButton = null;
    private TextView forgetPwdText = null;
    private ImageView weChatIcon = null; // 微信图标

    /**
     * Recomputed by updateLoginButtonState on every edit. It only gates the keyboard's done
     * action, because the login button runs its own checks in onClick.
     */
    private boolean canLogin = false;

    private UserApi userApi = null;
    private Handler handler = null;
    /**
     * One dialog slot shared by the password flow, WeChat authorization and the WeChat server
     * call; whichever step receives the result cancels it and sets it back to null.
     */
    private Dialog progressDialog;

    private String loginFlag = null;

    IWXAPI wxApi = null;

    private ScrollView scrollView;

    /**
     * Screen density, used to turn the 70 dp scroll offset into pixels.
     */
    private float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(LOGIN_FLAG_KEY)) {
                loginFlag = bundle.getString(LOGIN_FLAG_KEY);
            }
        }

        usernameEdit = findViewById(R.id.login_username);

        scrollView = findViewById(R.id.login_lay);

        usernameEdit.addTextChangedListener(this);
        passwordEdit = findViewById(R.id.login_pwd);
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action arrives with a null event, while a hardware Enter sends a
                // down and an up event. Acting only on null or ACTION_DOWN keeps one key press
                // from starting two logins. Returning false leaves the default IME handling in
                // place.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    AppUtils.hideKeyboard(passwordEdit);
                    if (canLogin) {
                        commonLogin();
                    }
                }
                return false;
            }
        });

        loginButton = findViewById(R.id.login_btn);
        registButton = findViewById(R.id.login_regist_btn);
        loginButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        forgetPwdText = findViewById(R.id.forget_pwd);
        forgetPwdText.setOnClickListener(this);
        weChatIcon = findViewById(R.id.webchat);
        weChatIcon.setOnClickListener(this);
        userApi = new UserApi();
        // Created on the main thread, so messages sent from the worker threads in commonLogin and
        // weixinLogin are handled on the UI thread, where views and dialogs may be touched.
        handler = new LoginHandler(this);
        // The text watchers are already attached, so filling in the saved credentials here also
        // runs updateLoginButtonState and sets canLogin for the restored values.
        if ("common".equals(AppPreferences.getInstance().getConfig("login_type"))) {
            usernameEdit.setText(AppPreferences.getInstance().getConfig("local_user_name"));
            passwordEdit.setText(AppPreferences.getInstance().getConfig("local_user_pass"));
        }

        bindDoubleTapScroll(usernameEdit);
        bindDoubleTapScroll(passwordEdit);
    }

    /**
     * Every touch event delivered to the view is counted, and every second one schedules
     * scrollToPassword and resets the count. Returning false lets the field still take focus and
     * place the cursor.
     */
    private void bindDoubleTapScroll(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            int tapCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapCount++;
                if (tapCount == 2) {
                    scrollToPassword();
                    tapCount = 0;
                }
                return false;
            }
        });
    }

    /**
     * Scrolls after a 500 ms delay to a fixed offset of 70 dp converted with density; for example,
     * on a density 3.0 screen the target is 210 px from the top.
     */
    private void scrollToPassword() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, (int) (70 * density));
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reached when this activity is started again while it already exists. Missing extras leave
     * the fields empty, and an auto-login request calls commonLogin directly, without the account
     * and password checks that onClick makes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("========onNewIntent");
        if (intent != null) {
                boolean autoLogin = intent.getBooleanExtra(AUTO_LOGIN_KEY, false);
                String jumpUsername = intent.getStringExtra(JUMP_USERNAME_KEY);
                String jumpPassword =  intent.getStringExtra(JUMP_PASSWORD_KEY);
                usernameEdit.setText(jumpUsername);
                passwordEdit.setText(jumpPassword);
               if (autoLogin) {
                   commonLogin();
               }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(this);
    }

    /**
     * Sends the WeChat profile and ids to the server, with the wx_id config value as the channel.
     * A result with code 0 records the WeChat login in AppPreferences and posts the user data. A
     * non-zero result posts the server message. A null result or any exception falls through to an
     * empty failure message, which LoginHandler shows as the network error toast.
     */
    private void weixinLogin(final String openId, final String nickname, final String sex,
            final String headImage, final String unionId) {
        progressDialog = AppUtils.showLoadingDialog(this, "正在微信登录", false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String channel = AppPreferences.getInstance().getConfig("wx_id");
                    NetUserLogin loginResult = userApi.weixinLogin(nickname, sex, channel,
                            headImage, unionId, openId);
                    wxInfo = null;
                    if (loginResult != null && loginResult.getCode() == 0) {

                        AppPreferences.getInstance().setConfig("login_type", "wx");
                        AppPreferences.getInstance().setConfig("wx_openId", openId);
                        AppPreferences.getInstance().setConfig("wx_unionid", unionId);
                        AppPreferences.getInstance().setConfig("auto_login", "1");
                        handler.obtainMessage(MSG_LOGIN_SUCCESS, loginResult.getData()).sendToTarget();
                        return;
                    } else {
                        if (loginResult != null) {
                            handler.obtainMessage(MSG_LOGIN_FAILURE, loginResult.getMessage())
                                    .sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
            }
        }).start();
    }

    // 普通登录
    private void commonLogin() {
        // Uses the same worker-thread pattern as weixinLogin. Code 0 posts the user as
        // MSG_LOGIN_SUCCESS, a non-zero result posts its message, and a null result or an
        // exception ends in an empty MSG_LOGIN_FAILURE.
        progressDialog = AppUtils.showLoadingDialog(this, "正在为您登录", false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    NetUserLogin loginResult = userApi.login(usernameEdit.getText().toString(),
                            passwordEdit.getText().toString());
                    if (loginResult != null && loginResult.getCode() == 0) {
                        // Saves login type common plus the entered username and password, which
                        // onCreate reads back to prefill the fields. auto_login 1 is the flag
                        // MeFragment resets to 0 on logout.
                        AppPreferences.getInstance().setConfig("login_type",
                                "common");
                        AppPreferences.getInstance().setConfig("local_user_name",
                                usernameEdit.getText().toString());
                        AppPreferences.getInstance().setConfig("local_user_pass",
                                passwordEdit.getText().toString());
                        AppPreferences.getInstance().setConfig("auto_login", "1");
                        handler.obtainMessage(MSG_LOGIN_SUCCESS, loginResult.getData())
                                .sendToTarget();
                        return;
                    } else {
                        if (loginResult != null) {
                            handler.obtainMessage(MSG_LOGIN_FAILURE, loginResult.getMessage())
                                    .sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
            }
        }).start();
    }

    /**
     * Holds the activity only weakly so a pending message does not keep a closed screen in memory.
     * Messages arriving after the activity is gone or finishing are dropped, and its dialog is
     * left untouched.
     */
    static class LoginHandler extends Handler {

        private WeakReference<LoginActivity> activityRef = null;

        LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Both outcomes close the loading dialog before anything else.
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
                activity.progressDialog = null;
            }

            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    // A success with null user data only closes the dialog. Otherwise the user is
                    // saved and finishLogin runs first, so the bind-phone screen or the toast
                    // appears after this activity has already been told to finish.
                    UserBean userInfo = (UserBean) msg.obj;
                    if (userInfo != null) {
                        AppPreferences.getInstance().setUser(userInfo);
                        activity.finishLogin();
                        // Any value other than 1 opens BindPhoneActivity instead of showing the
                        // success toast and posting EventLogin.
                        if (userInfo.getIsBindingPhone() != 1) {
                            activity.startActivity(new Intent(activity, BindPhoneActivity.class));
                            AppUtils.showLongToast("请先绑定手机号", activity);
                        } else {
                            AppUtils.showShortToast("登录成功!", activity);
                            if (autoJumpOnLogin) {
                                autoJumpOnLogin = false;
                                EventBusHelper.getInstance().post(new EventLogin());
                            }
                        }
                    }
                    break;
                case MSG_LOGIN_FAILURE:
                    // obj holds the server message for a non-zero code. It is null when the
                    // request threw or returned nothing, and that case shows the network hint.
                    String errorMessage = (String) msg.obj;
                    if (errorMessage != null) {
                        AppUtils.showShortToast(errorMessage, activity);
                    } else {
                        AppUtils.showShortToast("登录失败!请检查网络是否连接!", activity);
                    }
                    break;
            }
        }
    }

    // 控件的监听器
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // 登陆操作
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();

                // A button press validates on the spot: the account must pass isValidAccount and
                // the password must not be empty. The first failing check shows a toast and stops
                // the login.
                if (!AppUtils.isValidAccount(username)) { // 检查用户名输入的是否正确
                    AppUtils.showShortToast("请正确输入用户名", this);
                    return;
                }

                if (TextUtils.isEmpty(password)) { // 检查密码是否填写
                    AppUtils.showShortToast("密码不能为空", this);
                    return;
                }

                AppUtils.hideKeyboard(this);
                commonLogin();
                break;
            case R.id.login_regist_btn:
                AppUtils.startActivityWithExtra(this, RegisterActivity.class, null, null);
                break;
            case R.id.forget_pwd:
                // Hands the typed username to FindPwdActivity under the same key that onNewIntent
                // reads.
                AppUtils.startActivityWithExtra(this, FindPwdActivity.class, JUMP_USERNAME_KEY,
                        usernameEdit.getText().toString());
                break;
            case R.id.webchat:
                weChatLogin();
                break;
        }
    }

    // 登录流程
    private void weChatLogin() {
        // Creates the WeChat API once and reuses it. When WeChat is installed, this shows the
        // dialog and sends a userinfo authorization request. The reply does not return here; it
        // arrives later as a WXLoginResult event handled by onMessageEvent, which closes the
        // dialog.
        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        if (!wxApi.isWXAppInstalled()) {
            AppUtils.showShortToast("您没有安装微信哦~", this);
            return;
        }
        progressDialog = AppUtils.showLoadingDialog(this, "获取微信授权信息", false);

        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    // 登录成功后跳转操作
    private void finishLogin() {
        // Syncs play history first. Any non-null loginFlag just returns to the caller; a null flag
        // closes every activity through MyApplication and opens IERPActivity as the new start. The
        // final finish() runs in every case.
        PlayHistoryManager.getInstance().syncRecords();
        if (loginFlag != null) {
                    if ("close".equals(loginFlag)) {
                        finish();
                    } else if ("me".equals(loginFlag)) {
                        finish();
                    }
        } else {
            MyApplication.getInstance().finishAllActivities();
            startActivity(new Intent(this, IERPActivity.class));
        }
        finish();
    }

    // 判断输入合法性
    private void updateLoginButtonState() {
        // Ready means both fields are non-empty and the username passes isValidAccount; an empty
        // password, for example, keeps canLogin false whatever the username.
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                && AppUtils.isValidAccount(username)) {
            canLogin = true;
        } else {
            canLogin = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateLoginButtonState();
    }

    /**
     * Runs on the main thread. Status 0 closes the authorization dialog and passes the WeChat
     * profile to weixinLogin, which opens its own dialog; any other status shows the event's
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WXLoginResult wxLoginResult) {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (wxLoginResult.getStatus() == 0) {// 成功
            WXInfo wxInfo = wxLoginResult.getWxInfo();
            weixinLogin(wxInfo.getOpenid(),

                    wxInfo.getNickname(), wxInfo.getSex(), wxInfo.getHeadimgurl(),
                    wxInfo.getUnionid());
        } else {
            AppUtils.showLongToast(wxLoginResult.getMessage(), this);
        }
    }

    /**
     * Registration lasts from onStart to onStop, so WXLoginResult events posted while this screen
     * is stopped are not delivered to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBusHelper.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregister(this);
    }
}

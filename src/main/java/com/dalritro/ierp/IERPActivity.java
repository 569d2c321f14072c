/*
 * Hosts the main screen: a bottom tab bar that swaps cached fragments in one container, a top bar
 * whose buttons open a scan popup, a search page or a camera screen, and the routing of push
 * payloads, launch links and scanned QR codes to other activities. Tab selection and the buttons
 * both read login state from AppPreferences, and `user` is refreshed before any handler that
 * builds a token URL. Fragments are created by reflection from class names in `menuTabs`, kept in
 * `fragmentCache` and shown or hidden through `switchFragment`. Teardown in onDestroy removes
 * every cached fragment and unregisters from EventBus.
 */
package com.dalritro.ierp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.dalritro.ierp.bean.EventLogin;
import com.dalritro.ierp.bean.MenuTabEntity;
import com.dalritro.ierp.bean.TokenInvalid;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.course.CourseFragment;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.dxh.DXHMainFragment;
import com.dalritro.ierp.dxh.DXHWebViewActivity;
import com.dalritro.ierp.dxh.RenreVexPicResultActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.home.HomeFragment;
import com.dalritro.ierp.me.FindPwdActivity;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.me.MeFragment;
import com.dalritro.ierp.question.MyQuestionListActivity;
import com.dalritro.ierp.question.QuestionListActivity;
import com.dalritro.ierp.read.ReadMainFragment;
import com.dalritro.ierp.zxing.activity.QRCaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.EventBusHelper;
import unnamed.OnTabSelectListener;
import unnamed.PermissionHelper;
import unnamed.TabItem;
import unnamed.VersionUpdater;

public class IERPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 主界面底部菜单
     */
    private CommonTabLayout tabLayout;
    /**
     * Tab entries in bar order; each holds the fragment class name that switchFragment
     * instantiates, so the index here must match the tab position.
     */
    private ArrayList<TabItem> menuTabs;
    /**
     * Top-bar buttons, all routed through this activity's onClick.
     */
    private View ocrButton, searchButton, cameraButton;
    /**
     * Free text sent as the "ISBN" extra by openSearchWeb.
     */
    private EditText searchInput;

    /**
     * Cancelled and cleared in onDestroy when set.
     */
    private Timer timer;
    /**
     * A MainHandler; also used to delay the launch-link redirect in onCreate.
     */
    private Handler handler;

    private static final int MSG_SET_SUCCESS = 1;
    private static final int MSG_SET_FAILURE = 2;

    /**
     * Cached logged-in user; onClick and the EventLogin subscriber refresh it, and
     * openDxhWeb/openSearchWeb read its token.
     */
    private UserBean user;
    /**
     * Supplies the base URL that handleScanResult accepts as an in-app page prefix.
     */
    private ApiClient urlConfig;
    /**
     * Last tab whose fragment is shown; tabs that only launch an activity or fail the login check
     * reset the bar to this index.
     */
    private int currentTabIndex; //当前tab所在桶
    private View topBar;

    /**
     * Fragment now visible in R.id.content_frame; null until the first switchFragment call.
     */
    public Fragment currentFragment;

    /**
     * Bar positions matching the order of menuTabs built in onCreate.
     */
    private final int courseTabIndex = 1;
    private final int dxhTabIndex = 2;
    private final int readTabIndex = 3;

    /**
     * One fragment per class name, so switching back to a tab reuses its instance and state
     * instead of creating a new one.
     */
    private Map<String, Fragment> fragmentCache = new HashMap<>();

    /**
     * Read from the launching intent and opened once, 300 ms after onCreate.
     */
    private String pendingLinkUrl; //启动时传入的跳转链接
    public static final String TAG = "IERPActivity";

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets push notifications that reach an already running instance open their target screen
        // as well.
        handlePushIntent(intent, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        pendingLinkUrl = getIntent().getStringExtra("linkUrl");
        urlConfig = new ApiClient();
        tabLayout = (CommonTabLayout) findViewById(R.id.ierp_home_botton_lay);
        ocrButton = findViewById(R.id.main_dxh_ocr_btn);
        searchButton = findViewById(R.id.main_dxh_search_btn);
        searchInput = (EditText) findViewById(R.id.main_dxh_input_edit);
        cameraButton = findViewById(R.id.main_dxh_camera_btn);
        topBar = findViewById(R.id.main_topbar);
        AppPreferences.init(getApplicationContext());
        handler = new MainHandler(this);
        menuTabs = new ArrayList<>();
        menuTabs.add(new MenuTabEntity("首页", R.drawable.menu_home_sel, R.drawable.menu_home_nor, HomeFragment.class.getName()));
        menuTabs.add(new MenuTabEntity("课程", R.drawable.menu_video_sel, R.drawable.menu_video_nor, CourseFragment.class.getName()));
        menuTabs.add(new MenuTabEntity("知行导学", R.drawable.menu_dxh_sel, R.drawable.menu_dxh_nor, DXHMainFragment.class.getName()));
        menuTabs.add(new MenuTabEntity("阅读", R.drawable.menu_read_sel, R.drawable.menu_read_nor, ReadMainFragment.class.getName()));
        menuTabs.add(new MenuTabEntity("我的", R.drawable.menu_me_sel, R.drawable.menu_me_nor, MeFragment.class.getName()));
        // Tab positions 0 to 4 follow this add order; readTabIndex and dxhTabIndex depend on it.
        tabLayout.setTabData(menuTabs);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                // The read tab needs a login; without one the login prompt opens and the bar snaps
                // back to the previously shown tab.
                if (position == readTabIndex && !AppPreferences.getInstance().isLoggedIn()) {
                    AppUtils.requireLogin(IERPActivity.this);
                    tabLayout.setCurrentTab(currentTabIndex);
                    return;
                }

                // This tab opens a separate web activity instead of a fragment, so the bar is
                // always reset to the current tab afterwards, whether or not the user was logged
                // in.
                if (position == dxhTabIndex) {

                    if (AppPreferences.getInstance().isLoggedIn()) {
                        String searchUrl = new ApiClient().getBaseUrl()
                                + "/mobile?&token="
                                + AppPreferences.getInstance().getUser().getToken();
                        Intent intent = new Intent(IERPActivity.this, DXHWebViewActivity.class);
                        intent.putExtra("url", searchUrl);
                        intent.putExtra("title", "知行导学");
                        IERPActivity.this.startActivity(intent);
                    } else {
                        AppUtils.requireLogin(IERPActivity.this);
                    }
                    tabLayout.setCurrentTab(currentTabIndex);
                    return;
                }
                // Only tabs backed by a fragment get here and become the remembered tab.
                currentTabIndex = position;
                MenuTabEntity entity = (MenuTabEntity) menuTabs.get(position);
                switchFragment(entity.getClassName()); //由反射得到当前要打开的Fragment
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Selects the home tab and shows its fragment explicitly, since setCurrentTab alone may
        // not fire onTabSelect.
        tabLayout.setCurrentTab(0);
        switchFragment(((MenuTabEntity) menuTabs.get(0)).getClassName()); //由反射得到当前要打开的Fragment
        // Subscribes onEventMainThread and onMessageEvent; onDestroy unregisters.
        EventBusHelper.getInstance().register(this);
        new VersionUpdater(this).checkUpdate();
        ocrButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        PermissionHelper.requestPermissions(this, "知行学习需要更多权限来保证程序的正常运行", 0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE});
        // Handles a push payload carried by the launching intent.
        handlePushIntent(getIntent(), true);
        // Runs the launch-link redirect after a 300 ms delay, once the main screen and home
        // fragment are set up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(pendingLinkUrl)) {
                    Intent intent = new Intent(IERPActivity.this, BaseChildWebActivity.class);
                    intent.putExtra("url", pendingLinkUrl);
                    intent.putExtra("ipFilter", false);
                    IERPActivity.this.startActivity(intent);
                    // Cleared so the same link is not opened again by a later run of this
                    // runnable.
                    pendingLinkUrl = "";
                }
            }
        }, 300);
    }

    /**
     * Parses the "push_data" JSON extra into a map of string values and opens a question screen by
     * its "jpushType": "2" opens MyQuestionListActivity in my-question mode, "1" opens
     * QuestionListActivity, and other values do nothing. Nothing happens unless a user is saved,
     * and malformed JSON is only printed. Example: {"jpushType":"1"} starts QuestionListActivity
     * with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void handlePushIntent(Intent intent, boolean fromCreate) {
        UserBean user = AppPreferences.getInstance().getUser();
        String pushData = intent.getStringExtra("push_data");
        if (!TextUtils.isEmpty(pushData) && user != null) {
            try {
                Map<String, String> pushExtra = new HashMap<>();
                JSONObject jo = new JSONObject(pushData);
                Iterator<String> it = jo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // optString turns every value, including numbers, into a string, so a numeric
                    // 2 still matches "2" below.
                    pushExtra.put(key, jo.optString(key));
                }
                String jpushType = pushExtra.get("jpushType");
                if (!TextUtils.isEmpty(jpushType)) {
                    if ("2".equals(jpushType)) {
                        Intent i = new Intent(this, MyQuestionListActivity.class);
                        i.putExtra("type", MyQuestionListActivity.TYPE_MY_QUESTION);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else if ("1".equals(jpushType)) {
                        Intent i = new Intent(this, QuestionListActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Refreshed on every click because openDxhWeb and openSearchWeb read the token from this
        // field.
        user = AppPreferences.getInstance().getUser();
        switch (v.getId()) {
            case R.id.main_dxh_ocr_btn:
                // Without camera permission the popup is not shown; AppUtils.checkCameraPermission
                // decides whether to continue.
                if (!AppUtils.checkCameraPermission(this)) return;
                showScanPopup();//显示扫码界面
                break;
            case R.id.main_dxh_search_btn:
                onSearchClick();
                break;

            case R.id.main_dxh_camera_btn:
                openCamera();
                break;
        }
    }

    /**
     * Opens the search page only for a logged-in user; otherwise checkLogin has already started
     * the login screen.
     */
    private void onSearchClick() {
        if (checkLogin()) {
            openSearchWeb();
        }
    }

    /**
     * Opens the camera result screen, adding the password-toggle extra only when the
     * "monitor_open" preference is true (default false).
     */
    private void openCamera() {
        Intent intent = new Intent(this, RenreVexPicResultActivity.class);
        if (isMonitorOpen()) {
            intent.putExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", true);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            //请求码1无需处理
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data == null) return;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.getInt("result_type") == 1) {
                    String url = bundle.getString("result_string");
                    handleScanResult(url);
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the guided-study URL from the base URL and the cached user's token, with an empty
     * ISBN; callers run checkLogin first so `user` is set.
     */
    private void openDxhWeb() {
        String searchUrl = new ApiClient().getBaseUrl() + "/mobile/mobile?&token=" + user.getToken();
        Intent intent = new Intent(this, DXHWebViewActivity.class);
        intent.putExtra("title", "知行导学");
        intent.putExtra("url", searchUrl);
        intent.putExtra("ISBN", "");
        startActivity(intent);
    }

    /**
     * Sends the search box text as the ISBN extra with the token URL; focus is cleared first so
     * the keyboard's input is committed before reading.
     */
    private void openSearchWeb() {
        searchInput.clearFocus();
        String ISBNString = searchInput.getText().toString();
        String searchUrl = new ApiClient().getBaseUrl()
                + "/mobile?&token="
                + user.getToken();
        Intent intent = new Intent(IERPActivity.this, DXHWebViewActivity.class);
        intent.putExtra("title", "知行导学");
        intent.putExtra("url", searchUrl);
        intent.putExtra("ISBN", ISBNString);
        startActivity(intent);
    }

    private boolean isMonitorOpen() {
        SharedPreferences defaultSharedPrefrences = PreferenceManager.getDefaultSharedPreferences(this);
        return defaultSharedPrefrences.getBoolean("monitor_open", false);
    }

    /**
     * Starts LoginActivity with LOGIN_FLAG "close" when nobody is logged in, then returns the
     * login state read again, so callers go ahead only if a user was already logged in.
     */
    private boolean checkLogin() {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            AppUtils.startActivityWithExtra(this, LoginActivity.class, "LOGIN_FLAG", "close");
        }
        return AppPreferences.getInstance().isLoggedIn();
    }

    /**
     * Shows a popup under the top bar offering the guided-study page (login required) or the QR
     * scanner. While it is open the window alpha is lowered to 0.4, and the dismiss listener
     * restores it to 1; each button dismisses the popup after acting.
     */
    private void showScanPopup() {
        View content = getLayoutInflater().inflate(R.layout.popupwindow_home_scan, null);
        View dxhButton = content.findViewById(R.id.popupwindow_home_dxh_btn);
        View qrcodeButton = content.findViewById(R.id.popupwindow_home_qrcode_btn);
        final PopupWindow popupWindow = new PopupWindow(this);
        dxhButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    openDxhWeb();
                }
                popupWindow.dismiss();
            }
        });
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQrScanner();
                popupWindow.dismiss();
            }
        });
        //设置layoutParams变量
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置显示透明度
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set so outside touches and the back key can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        //设置宽度
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置高度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //更新状态
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                //设置显示透明度
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setContentView(content);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored at the left edge directly below the top bar, with no offset.
        popupWindow.showAsDropDown(topBar, 0, 0);
    }

    private void openQrScanner() {
        Intent intent = new Intent(this, QRCaptureActivity.class);
        // Request code 2 is the one onActivityResult checks for scan results.
        startActivityForResult(intent, 2);
    }

    private void showSetSuccess() {
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
    }

    private void showSetFailure() {
        Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 通过requestCode来识别是否同一个请求
        PermissionHelper.handleResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Turns MSG_SET_SUCCESS and MSG_SET_FAILURE into toasts. A WeakReference is held so pending
     * messages do not keep a destroyed activity in memory.
     */
    static class MainHandler extends Handler {
        private WeakReference<IERPActivity> activityRef = null;

        MainHandler(IERPActivity activity) {
            activityRef = new WeakReference<IERPActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IERPActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_SET_SUCCESS:
                    activity.showSetSuccess();
                    break;

                case MSG_SET_FAILURE:
                    activity.showSetFailure();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Instantiates a fragment through its public no-argument constructor; returns null if the
     * class cannot be found or created.
     */
    private Fragment createFragment(String className) {
        try {
            return (Fragment) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the fragment for className and hides the current one in one transaction, creating and
     * caching it the first time. The very first fragment uses replace to clear the container, and
     * later ones use add so hidden fragments keep their views. Choosing the fragment already shown
     * returns without committing. Example: home then course adds the course fragment and hides
     * home; going back to home only shows it again.
     */
    public void switchFragment(String className) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment nextFragment = fragmentCache.get(className);
            if (currentFragment != null && nextFragment == currentFragment) {
                System.out.println("is samp!!!");
                return;
            } else {
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                if (nextFragment != null) {
                    transaction.show(nextFragment);
                } else {
                    nextFragment = createFragment(className);
                    fragmentCache.put(className, nextFragment);
                    if (currentFragment == null)
                        transaction.replace(R.id.content_frame, nextFragment);
                    else
                        transaction.add(R.id.content_frame, nextFragment);
                }

                transaction.commit();
                // Updated only after commit so the next switch hides this fragment.
                currentFragment = nextFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes every cached fragment in a single transaction; failures are printed so the
            // rest of onDestroy still runs.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment v : fragmentCache.values()) {
                transaction.remove(v);
            }
            transaction.commit();
            fragmentCache.clear();
            fragmentCache = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusHelper.getInstance().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Fired when the token is reported invalid: opens the login screen with CLEAR_TOP and shows a
     * session-expired toast.
     */
    @Subscribe
    public void onEventMainThread(TokenInvalid invalid) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        AppUtils.showShortToast("登录过期，请重新登录", this);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    private long lastBackPressTime;
    private long currentBackPressTime;

    /**
     * With an empty back stack the app closes only if back is pressed twice within 1500 ms.
     * Example: a press at t=0 records the time and toasts; a press at t=1200 finishes, while a
     * press at t=2000 becomes the new first press and toasts again. A non-empty back stack uses
     * the default handling.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (lastBackPressTime == 0) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.press_again_login_out), Toast.LENGTH_SHORT).show();
                return;
            }
            currentBackPressTime = System.currentTimeMillis();
            if (currentBackPressTime - lastBackPressTime < 1500) {
                finish();
            } else {
                lastBackPressTime = currentBackPressTime;
                Toast.makeText(this, getString(R.string.press_again_login_out), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventLogin event) {
        user = AppPreferences.getInstance().getUser();
    }

    private int tickCount = 0;

    private void startTabRotation() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!AppPreferences.getInstance().isLoggedIn()) return;
                tickCount = tickCount + 1;
                if (tickCount == 20) {
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            timer.cancel();
                            app.restartApp();
                        }
                    });
                }
                if (currentTabIndex == 3 || currentTabIndex == 4) {
                    currentTabIndex = 0;
                } else {
                    currentTabIndex = currentTabIndex + 1;
                }
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.setCurrentTab(currentTabIndex);
                        MenuTabEntity entity = (MenuTabEntity) menuTabs.get(currentTabIndex);
                        switchFragment(entity.getClassName()); //由反射得到当前要打开的Fragment
                    }
                });

            }
        }, 3000, 3000);
    }

    /**
     * Routes a scanned string: a watch URL with "v=<id>.mp4" or a "/video/play/<id>.view" URL
     * plays the captured id, so "v=lesson1.mp4" plays "lesson1". A URL under the configured base
     * URL opens in the in-app web screen, and anything else gives a format-error toast.
     */
    private void handleScanResult(final String url) {

        if (!TextUtils.isEmpty(url) && url.matches("http://(?:www|video|test).eduapp.example/watch\\?v=([\\S]+)\\.mp4")) {
            String param = url.replaceAll("http://(?:www|video|test).eduapp.example/watch\\?v=([\\S]+)\\.mp4", "$1");
            playVideo(param);
        } else if (!TextUtils.isEmpty(url) && url.matches("http://.+eduapp.example/video/play/([\\S]+)\\.view")) {
            String param = url.replaceAll("http://.+eduapp.example/video/play/([\\S]+)\\.view", "$1");
            playVideo(param);
        }
        else if (isUnderBaseUrl(url, urlConfig.getBaseUrl())) {
            Intent intent = new Intent(this, BaseChildWebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            AppUtils.showShortToast("二维码格式错误!", this);
        }

    }

    /**
     * True when url equals base or continues past it at a path, query or fragment boundary.
     * Example with base "abc": "abc", "abc/d", "abc?x" and "abc#y" pass, while "abcd" fails. If
     * base ends with "/", any url starting with it passes.
     */
    private boolean isUnderBaseUrl(String url, String base) {
        if (!url.startsWith(base)) return false;
        if (url.length() == base.length() || base.endsWith("/")) return true;
        char c = url.charAt(base.length());
        return c == '/' || c == '?' || c == '#';
    }

    /**
     * Hands the id captured from the QR URL to the player as "videoParam".
     */
    private void playVideo(String videoParam) {
        Intent intent = new Intent(this, PlayerVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoParam", videoParam);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        String loginType = AppPreferences.getInstance().getConfig("login_type");
        String autoLogin = AppPreferences.getInstance().getConfig("auto_login");
        if ((autoLogin == null || autoLogin.equals("1")) && "common".equals(loginType)) {
            //如果是自动登录且使用用户名密码的方式登录
            if (AppPreferences.getInstance().isLoggedIn()) {
                //登录了，校验密码强度
                String userName = AppPreferences.getInstance().getConfig("local_user_name"); //用户名
                String password = AppPreferences.getInstance().getConfig("local_user_pass"); //密码
                if (!AppUtils.isValidPassword(password)) {
                    //如果密码需要修改
                    new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle("密码提示")
                            .setMessage("检测到您的账号密码较弱，为了保证您的用户信息安全，请按照要求更换新的密码！")
                            .setPositiveButton(
                                    "立即修改", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(IERPActivity.this, FindPwdActivity.class);
                                            startActivity(intent);
                                        }
                                    }).setCancelable(true).create().show();
                }
            }
        }

    }

}

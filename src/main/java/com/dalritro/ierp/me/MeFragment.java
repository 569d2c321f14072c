/*
 * Shows the personal centre: the signed-in user's name, points, avatar and unread message count,
 * or a sign-in prompt, plus entries that open other screens. Each time it becomes visible it
 * rereads the login state from AppPreferences and redraws the header. When the user is signed in,
 * it also fetches points and the message count on a worker thread that reports through
 * FragmentHandler, and queues a member-list request on its NoHttp queue whose reply arrives in
 * onSucceed. Entries that need an account go through checkLogin, which opens LoginActivity
 * instead.
 */
package com.dalritro.ierp.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetTotleIntegral;
import com.dalritro.ierp.bean.ResponseUserMember;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.message.MessageCount;
import com.dalritro.ierp.bean.message.NetMessageCount;
import com.dalritro.ierp.course.collection.CollectionActivity;
import com.dalritro.ierp.course.history.HistoryActivity;
import com.dalritro.ierp.dxh.DXHSettingActivity;
import com.dalritro.ierp.dxh.DXHWebViewActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.frame.DeclareActivity;
import com.dalritro.ierp.me.cache.CourseCacheActivity;
import com.dalritro.ierp.me.feedback.FeedbackActivtiy;
import com.dalritro.ierp.me.message.MessageActivity;
import com.dalritro.ierp.me.order.OrderActivity;
import com.dalritro.ierp.me.setting.SettingActivity;
import com.dalritro.ierp.read.nzks.NZKSBookshelfActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.DisplayOptions;
import unnamed.ImageLoader;
import unnamed.MessageApi;
import unnamed.UserApi;

/**
 * @description 个人中心
 */

public class MeFragment extends BaseFragment implements View.OnClickListener,
    OnResponseListener<String> {

    /**
     * Created in onCreateView on the main thread, so results posted by the loadUserData worker
     * thread reach the views on the UI thread.
     */
    private Handler handler;
    private BaseActivity baseActivity;
    /**
     * Created in onCreate and cancelled and stopped in onDestroy; it carries the member-list
     * request.
     */
    private RequestQueue requestQueue;
    private static final int MSG_POINTS = 1;
    private static final int MSG_MESSAGE_COUNT = 2;

    private LinearLayout rootLayout; // 根布局

    private CircleImageView userIcon; // 用户头像
    private TextView userNameText; // 用户昵称
    private TextView integralText; // 积分值
    private TextView noLoginText;
    private View declareView;
    private View messageView;
    private View collectionView;
    private View recordView;
    private View feedbackView;
    private View settingView;
    private View dxhView;
    private View userGuideView; // 使用说明
    private View orderView;

    private View yongSpeakerView;
    private View bookshelfView;

    private View userIconLayout;

    private View loginLayout;
    private View logoutView;
    /**
     * Cached login state, refreshed in onActivityCreated, onResume, onHiddenChanged and after
     * logout. Only the logout click reads the cache; the other checks ask AppPreferences directly.
     */
    private boolean loggedIn = false;

    private TextView messageCountText;
    private View cacheView;

    private UserApi userApi;

    /**
     * 0x3e9 is 1001, the what used in requestMemberList, so the member-list reply is dispatched to
     * this case in onSucceed.
     */
    final int memberRequestWhat = 0x3e9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; the cast throws for any other activity.
        baseActivity = (BaseActivity) getActivity();
        requestQueue = NoHttp.newRequestQueue();
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests, including the member list, before the fragment goes away, so
        // no reply is parsed for a destroyed fragment.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_me, null);
        userIcon = rootLayout.findViewById(R.id.user_icon);
        userNameText = rootLayout.findViewById(R.id.user_name);
        integralText = rootLayout.findViewById(R.id.integral_value);
        noLoginText = rootLayout.findViewById(R.id.no_login_text);
        userIconLayout = rootLayout.findViewById(R.id.user_icon_layout);

        // 用户icon布局
        noLoginText.setOnClickListener(this);
        declareView = rootLayout.findViewById(R.id.declare);
        messageView = rootLayout.findViewById(R.id.message);
        collectionView = rootLayout.findViewById(R.id.collection);
        recordView = rootLayout.findViewById(R.id.record);
        feedbackView = rootLayout.findViewById(R.id.feedback);
        settingView = rootLayout.findViewById(R.id.setting);
        cacheView = rootLayout.findViewById(R.id.my_cache);
        messageCountText = rootLayout.findViewById(R.id.my_message_count);
        loginLayout = rootLayout.findViewById(R.id.login_layout);
        logoutView = rootLayout.findViewById(R.id.logout);
        dxhView = rootLayout.findViewById(R.id.my_dxh);
        userGuideView = rootLayout.findViewById(R.id.user_guide);

        orderView = rootLayout.findViewById(R.id.my_order);
        yongSpeakerView =  rootLayout.findViewById(R.id.my_yongspeaker);

        bookshelfView = rootLayout.findViewById(R.id.my_bookshelf);

        messageView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        userIconLayout.setOnClickListener(this);
        cacheView.setOnClickListener(this);
        dxhView.setOnClickListener(this);
        userGuideView.setOnClickListener(this);
        orderView.setOnClickListener(this);
        yongSpeakerView.setOnClickListener(this);
        bookshelfView.setOnClickListener(this);
        declareView.setOnClickListener(this);

        userApi = new UserApi();
        handler = new FragmentHandler(this);

        return rootLayout;
    }

    /**
     * Only redraws the header here; the network loads start in onResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loggedIn = AppPreferences.getInstance().isLoggedIn();
        refreshUserInfo();
    }

    /**
     * Reads the login state from AppPreferences rather than the loggedIn field. The avatar path
     * joins the server URL and image path with File.separatorChar, which is '/' on Android, so a
     * base img and path p.png give img/p.png. The logged-out branch hides the message badge; the
     * logged-in branch leaves the badge to showMessageCount.
     */
    private void refreshUserInfo() {
        if (AppPreferences.getInstance().isLoggedIn()) {
            UserBean user = AppPreferences.getInstance().getUser();
            // 显示登录后布局
            loginLayout.setVisibility(View.VISIBLE);
            userIcon.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
            userNameText.setText(user.getNickname());
            integralText.setText("" + user.getTotalPoints());
            noLoginText.setVisibility(View.GONE);
            DisplayOptions options = new DisplayOptions.Builder()
                .setDefaultImage(R.drawable.user_icon)
                .build();
            ImageLoader.getInstance().displayImage(
                user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl(), userIcon,
                options);
        } else {
            // 显示登录前布局
            loginLayout.setVisibility(View.GONE);
            noLoginText.setVisibility(View.VISIBLE);
            userIcon.setVisibility(View.INVISIBLE);
            logoutView.setVisibility(View.GONE);
            messageCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on every return to this screen, so points, message count and member list are fetched
     * again each time while the user is signed in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 判断用户是否登陆
        loggedIn = AppPreferences.getInstance().isLoggedIn();
        refreshUserInfo();
        if (loggedIn) {
            loadUserData();
            requestMemberList();
        }
    }

    /**
     * Covers the case where the fragment is shown or hidden without being resumed; it repeats the
     * refresh from onResume and tells StatService when the page starts and ends for time tracking.
     */
    @Override
    public void onHiddenChanged(boolean hidden) { // fragment的显示和隐藏
        if (!hidden) {
            loggedIn = AppPreferences.getInstance().isLoggedIn();
            refreshUserInfo();
            if (loggedIn) {
                loadUserData();
                requestMemberList();
            }
        }
        if (hidden) { // 统计时长
            StatService.onPageEnd(getActivity(), getClass().getSimpleName());
        } else {
            StatService.onPageStart(getActivity(), getClass().getSimpleName());
        }
    }

    /**
     * When signed out, opens LoginActivity with the flag close, so that screen only finishes after
     * success and returns here. The result is read right after the start call, so it is still
     * false on that path and the caller's action is skipped.
     */
    private boolean checkLogin() {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            AppUtils.startActivityWithExtra(baseActivity, LoginActivity.class, LoginActivity.LOGIN_FLAG_KEY, "close");
        }
        return AppPreferences.getInstance().isLoggedIn();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == noLoginText.getId()) {
            checkLogin();
        } else if (v.getId() == userIconLayout.getId()) {
            if (checkLogin()) {
                AppUtils.startActivityWithExtra(getActivity(), MyAcountActivity.class, null, null);
            }
        } else if (v.getId() == messageView.getId()) {
            // Passes the MessageCount that showMessageCount stored as the view's tag, or an empty
            // MessageCount if no count has arrived yet.
            if (checkLogin()) {
                Intent intent = new Intent(baseActivity, MessageActivity.class);
                if (v.getTag() == null)
                    intent.putExtra("data", new MessageCount());
                else
                    intent.putExtra("data", (MessageCount) v.getTag());
                startActivity(intent);
            }
        } else if (v.getId() == collectionView.getId()) {
            if (checkLogin()) {
                AppUtils.startActivityWithExtra(baseActivity, CollectionActivity.class, null, null);
            }
        } else if (v.getId() == recordView.getId()) {
            AppUtils.startActivityWithExtra(baseActivity, HistoryActivity.class, null, null);
        } else if (v.getId() == feedbackView.getId()) {
            if (checkLogin()) {
                AppUtils.startActivityWithExtra(baseActivity, FeedbackActivtiy.class, null, null);
            }
        } else if (v.getId() == settingView.getId()) {
            AppUtils.startActivityWithExtra(baseActivity, SettingActivity.class, null, null);
        } else if (v.getId() == logoutView.getId()) {
            // Uses the cached flag. Logging out also sets auto_login to 0, the opposite of the 1
            // that LoginActivity stores on success, then redraws the logged-out header.
            if (loggedIn) {
                AppUtils.showShortToast("您已退出登录.", baseActivity);
                AppPreferences.getInstance().logout();
                AppPreferences.getInstance().setConfig("auto_login", "0");
                loggedIn = AppPreferences.getInstance().isLoggedIn();
                refreshUserInfo();
            }
        } else if (v.getId() == cacheView.getId()) {
            AppUtils.startActivityWithExtra(baseActivity, CourseCacheActivity.class, null, null);
        } else if (v.getId() == dxhView.getId()) {
            if (checkLogin()) {
                AppUtils.startActivityWithExtra(baseActivity, DXHSettingActivity.class, null, null);
            }
        } else if (v.getId() == userGuideView.getId()) { // 跳转到使用说明
            Intent intent = new Intent(getContext(), BaseChildWebActivity.class);
            intent.putExtra("title", "使用说明");
            intent.putExtra("url", "http://www.app-host.example//examnews/examNewsDetail.view?id=241");
            getContext().startActivity(intent);
        } else if (v.getId() == orderView.getId()) {
            AppUtils.startActivityWithExtra(baseActivity, OrderActivity.class, null, null);
        } else if (v.getId() == yongSpeakerView.getId()) {
            if (checkLogin()) {
                // The signed-in user's token is appended to the page URL as a query parameter.
                String url = userApi.getBaseUrl() + "/phone/dxh/oneBookOneDxh/questionCollection.view?token=" +
                        AppPreferences.getInstance().getUser().getToken();
                Intent intent = new Intent(getActivity(), DXHWebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } else if (v.getId() == bookshelfView.getId()) {
            if (checkLogin()) {
                AppUtils.startActivityWithExtra(baseActivity, NZKSBookshelfActivity.class, null, null);
            }
        } else if (v.getId() == declareView.getId()) {
            startActivity(new Intent(getActivity(), DeclareActivity.class));
        }
    }

    /**
     * Runs two blocking calls one after the other on a new thread. Points are posted only when the
     * data is non-null. For the message count, code 0 posts the count, code 3109 calls forceLogout
     * on the host activity with this handler, and any other code or a null result is ignored.
     */
    private void loadUserData() {
        new Thread() {
            public void run() {
                NetTotleIntegral totalIntegral = userApi.fetchTotalPoints();
                if (totalIntegral != null && totalIntegral.getData() != null)
                    handler.obtainMessage(MSG_POINTS, totalIntegral.getData()).sendToTarget();

                NetMessageCount messageCount = new MessageApi().getMessageCount();
                if (messageCount != null) {
                    int code = messageCount.getCode();
                    if (code == 0) {
                        handler.obtainMessage(MSG_MESSAGE_COUNT, messageCount.getData())
                            .sendToTarget();
                    } else if (code == 3109) {
                        baseActivity.forceLogout(handler);
                    }
                }
            }
        }.start();
    }

    /**
     * Parses the member-list JSON and stores it on the user object from AppPreferences. Any
     * exception from parsing or storing is swallowed, which leaves the earlier member list in
     * place.
     */
    @Override
    public void onSucceed(int what, Response<String> response) {
        String result = response.get();
        switch (what) {
            case memberRequestWhat:
                try {
                    ResponseUserMember userMember;
                    userMember = gson.fromJson(result, ResponseUserMember.class);
                    AppPreferences.getInstance().getUser().setMemberList(userMember.getData());
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Failed requests change nothing; the member list stays as it was.
     */
    @Override
    public void onFailed(int what, Response<String> response) {
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }


    /**
     * Holds the fragment only weakly and drops messages once it is collected or no longer added,
     * so views are never updated after the fragment is detached.
     */
    static class FragmentHandler extends Handler { // Hander使用了，静态内部类、弱引用和外部类进行交互

        private WeakReference<MeFragment> fragmentRef = null;

        public FragmentHandler(MeFragment fragment) { // 构造函数
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MeFragment meFragment = fragmentRef.get();
            if (meFragment == null || !meFragment.isAdded()) {
                return;
            }

            switch (msg.what) {
                case MSG_POINTS:
                    // The obj posted by loadUserData is unboxed here; the cast requires it to be
                    // an Integer.
                    int points = (Integer) msg.obj;
                    meFragment.updatePoints(points);
                    break;
                case MSG_MESSAGE_COUNT: // 显示消息数量
                    MessageCount messageCount = (MessageCount) msg.obj;
                    meFragment.showMessageCount(messageCount);
                    break;
            }
        }
    }


    /**
     * A total of 5 shows "5"; a total of 0 makes the badge invisible while keeping its space in
     * the layout. The count is also stored on the message entry's tag for onClick.
     */
    private void showMessageCount(MessageCount messageCount) {
        if (0 != messageCount.getTotal()) {
            messageCountText.setVisibility(View.VISIBLE);
            messageCountText.setText("" + messageCount.getTotal());
        } else {
            messageCountText.setVisibility(View.INVISIBLE);
        }

        messageView.setTag(messageCount);
    }

    /**
     * Also updates the total stored in AppPreferences, so refreshUserInfo shows the new value on
     * the next redraw.
     */
    private void updatePoints(int points) { // 更新个人积分信息
        integralText.setText("" + points);
        AppPreferences.getInstance().updateTotalPoints(points);
    }

    /**
     * Builds the URL with the user's token through buildUrlWithToken, then queues it under what
     * 1001 with this fragment as the listener, so the reply goes to onSucceed or onFailed.
     */
    private void requestMemberList() {
        Request<String> request = NoHttp.createStringRequest(userApi.buildUrlWithToken("/phone/system/user/memberList.json?"),
            RequestMethod.GET);
        requestQueue.add(1001, request, this);
    }
}

/*
 * Handles the WeChat SDK callback after a login or share request, turns a login authorization code
 * into a user profile, and reports the login outcome on the event bus. onCreate and onNewIntent
 * both pass the incoming intent to the SDK, which then calls onResp. Denials, cancellations and
 * other errors go straight to the handler as failure messages. A successful auth response starts a
 * background thread that exchanges the code for a token and openid, then fetches the user info and
 * posts success or failure back to the handler. The handler builds the WXLoginResult, finishes the
 * activity and posts the result.
 */
package com.dalritro.ierp.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.wx.WXInfo;
import com.dalritro.ierp.bean.wx.WXLoginResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import unnamed.UserApi;
import unnamed.AppUtils;
import unnamed.EventBusHelper;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    public static final String RESULT_KEY = "result";
    public static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI wxApi;

    private Dialog progressDialog;

    private final int MSG_LOGIN_SUCCESS = 0x01;
    private final int MSG_LOGIN_FAILED = 0x02;

    /**
     * The no-argument Handler binds to the thread that builds the activity, so results from the
     * worker thread are handled there. Status 0 means success with a WXInfo in msg.obj; status 1
     * means failure with the message text in msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WXLoginResult result = new WXLoginResult();
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    result.setWxInfo((WXInfo) msg.obj);
                    result.setStatus(0);
                    result.setMessage("微信登录成功");
                    break;
                case MSG_LOGIN_FAILED:
                    result.setStatus(1);
                    result.setMessage(msg.obj.toString());
                    break;
            }
            // Finishing is requested before the event is posted, so subscribers get the result
            // while this screen closes.
            finish();
            EventBusHelper.getDefault().post(result);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The final false turns off the SDK's signature check for this app id.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent consistent when an existing instance is reused
        // for a later callback.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq = ");
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK means login only when the response is a SendAuth.Resp; any other successful
        // response is treated as a completed share. Unlisted error codes map to a generic failure.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                handler.obtainMessage(MSG_LOGIN_FAILED, "发送被拒绝").sendToTarget();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                handler.obtainMessage(MSG_LOGIN_FAILED, "用户取消").sendToTarget();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    fetchWxUserInfo(code);
                } else {
                    onShareSuccess();
                }
                break;
            default:
                handler.obtainMessage(MSG_LOGIN_FAILED, "失败").sendToTarget();
                break;
        }

        // The dialog is dismissed for every outcome, even while the login fetch is still running
        // on its thread.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Two requests run in sequence. The code yields JSON holding access_token and openid, and
     * those two values build the userinfo URL whose body Gson maps to WXInfo. A missing key makes
     * getString throw, and any exception falls through to the failure message.
     */
    private void fetchWxUserInfo(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 获取access_token 与 openId
                    String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
                            + "&secret=YOUR_WX_APP_SECRET&code=" + code
                            + "&grant_type=authorization_code";

                    byte[] responseData = AppUtils.downloadBytes(accessTokenUrl);
                    JSONObject jsonObject = new JSONObject(new String(responseData));

                    String accessToken = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");

                    String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                            + "&openid=" + openId;

                    byte[] userInfoData = AppUtils.downloadBytes(userInfoUrl);

                    String userInfoStr = new String(userInfoData);

                    if (!TextUtils.isEmpty(userInfoStr)) {
                        Gson gson = new Gson();
                        WXInfo wxInfo = gson.fromJson(userInfoStr, WXInfo.class);
                        // Returning here keeps the failure message below from also being sent
                        // after a success.
                        handler.obtainMessage(MSG_LOGIN_SUCCESS, wxInfo).sendToTarget();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_LOGIN_FAILED, "获取数据失败").sendToTarget();
            }
        }).start();

    }

    /**
     * The points call runs on its own thread without being awaited, and the activity closes at
     * once; no result event is posted for shares.
     */
    private void onShareSuccess() {
        new Thread() {
            @Override
            public void run() {
                UserApi userApi = new UserApi();
                userApi.shareCoursePoint();
            }
        }.start();
        finish();
    }
}

/*
 * Receives the WeChat payment response, converts it to a PayResult posted on the event bus, and
 * then closes. Every result carries type 1. On a pay command, errCode 0 gives result 1, -1 gives
 * result 0 with a failure message, and -2 gives result 0 with a cancel message. Any other errCode
 * on a pay command leaves the result unset. A non-pay response always gives result 0.
 */
package com.dalritro.ierp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.PayResult;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.EventBusHelper;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_child_layout);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the intent lets a reused instance handle a later payment callback.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override // 微信发送的请求将回调到onReq方法
    public void onReq(BaseReq req) {
    }

    @Override // 第三方应用发送到微信的请求处理后的响应结果，会回调到onResp方法
    public void onResp(BaseResp resp) {
        int errCode = resp.errCode;
        PayResult result = new PayResult();
        result.setType(1);
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (errCode == 0) {
                    result.setResult(1);
                } else if (errCode == -1) {
                    result.setResult(0);
                    result.setMsg("支付失败");
                } else if (errCode == -2) {
                    result.setResult(0);
                    result.setMsg("支付取消");
                }
                break;
            default:
                result.setResult(0);
                break;
        }
        EventBusHelper.getDefault().post(result);
        finish();
    }
}

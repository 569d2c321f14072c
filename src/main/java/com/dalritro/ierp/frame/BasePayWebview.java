/*
 * Hosts a WebView page that can start WeChat or Alipay payments from JavaScript and then confirms
 * them with the server. The page calls the "ierp" bridge, which records the trade code and
 * launches the matching SDK, but only when the current page's host matches the start URL's host.
 * Payment outcomes arrive as PayResult events on the main thread: a success triggers a server
 * status query (plus a result-order sync when memberType is 9), and when that query finishes the
 * user's member list is reloaded and cached. All network calls share one NoHttp queue and are told
 * apart by their what codes, and both the queue and the event registration are torn down in
 * onDestroy.
 */
package com.dalritro.ierp.frame;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.PayResult;
import com.dalritro.ierp.bean.ResponseUserMember;
import com.dalritro.ierp.bean.fzenglish.FZBook;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.EventBusHelper;

/**
 * 需要支付功能的webview
 */

public class BasePayWebview extends BaseChildActivity implements OnResponseListener<String> {
    /**
     * When memberType is 9, EXTRA_DATA must carry a serializable FZBook, because syncResultOrder
     * reads it.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_MEMBER_TYPE = "memberType";
    protected String title;
    protected String url;
    protected int memberType;
    protected WebView webView;
    /**
     * Set when a payment starts and read when its success event arrives; a failure event clears
     * both.
     */
    protected String orderTradeCode;
    protected String alipayTradeCode;
    protected ApiClient urlHelper;
    protected RequestQueue requestQueue;
    protected Dialog loadingDialog;

    /**
     * These are the what codes passed to the request queue, which onSucceed and onFinish use to
     * route each response.
     */
    private final int REQUEST_PAY_CHECK = 1;
    private final int REQUEST_MEMBER_LIST = 2;
    private final int REQUEST_RESULT_SYNC = 100;
    protected Gson gson = new Gson();
    /**
     * Volatile because the WebViewClient writes it on the main thread, while the WebView invokes
     * the bridge methods that read it on a background thread.
     */
    private volatile String currentPageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        urlHelper = new ApiClient();
        requestQueue = NoHttp.newRequestQueue();
        title = getIntent().getStringExtra(EXTRA_TITLE);
        url = getIntent().getStringExtra(EXTRA_URL);
        // This is -1 when the extra is missing, so it never equals 9 and the result-order sync is
        // skipped.
        memberType = getIntent().getIntExtra(EXTRA_MEMBER_TYPE, -1);
        webView = (WebView) findViewById(R.id.child_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes JsBridge to page scripts under the name ierp, so a page calls ierp.order(...) or
        // ierp.zfbOrder(...).
        webView.addJavascriptInterface(new JsBridge(), "ierp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only mailto, geo and tel links leave the WebView, through an ACTION_VIEW intent;
                // every other link loads in place, and returning true marks the URL as handled by
                // the app.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded as each load starts, so isPageFromStartHost checks the page now
                // showing, including pages reached through links or redirects.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            //接收网页加载错误
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
        setTitleText(title);
        // Registration happens only after setup is done, so PayResult events can then reach
        // onMessageEvent.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        // Pending requests are cancelled before the queue is stopped, so no later responses are
        // dispatched to this destroyed activity.
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayResult event) {
        // Result 1 means success. Type 1 is checked with orderTradeCode and type 2 with
        // alipayTradeCode; any other type skips the check but still reaches onPayDone.
        if (event.getResult() == 1) {
            AppUtils.showShortToast("支付成功", this);
            if (event.getType() == 1) {//微信支付
                checkPayStatus(orderTradeCode);
            } else if (event.getType() == 2) {
                queryAlipayOrder(alipayTradeCode);
            }
            onPayDone();
        } else {
            AppUtils.showShortToast(event.getMsg(), this);
            // A failure clears both trade codes, so the next success event starts from whichever
            // code the next payment sets.
            orderTradeCode = null;
            alipayTradeCode = null;
        }
    }

    /**
     * 支付成功后调用，查询是否支付成功，
     * 请求结束后再查询当前用户会员信息
     *
     * @param tradeCode order交易号
     */
    private void checkPayStatus(String tradeCode) {
        // This loading dialog stays up through the status query and is dismissed only when the
        // member list request that follows it finishes.
        loadingDialog = AppUtils.showLoadingDialog(this);
        String sign = urlHelper.buildUrlWithToken("/weixin/pay/hadPayDeal.json?");
        Request request = NoHttp.createStringRequest(sign, RequestMethod.GET);
        request.add("tradeCode", tradeCode);
        requestQueue.add(REQUEST_PAY_CHECK, request, this);
        // When memberType is 9, the result-order sync is queued straight after the status query,
        // without waiting for its answer.
        if (memberType == 9) {
            syncResultOrder(tradeCode);
        }
    }

    private void queryAlipayOrder(String tradeCode) {
        loadingDialog = AppUtils.showLoadingDialog(this);
        String sign = urlHelper.buildUrlWithToken("/phone/alipay/queryOrder?");
        Request request = NoHttp.createStringRequest(sign, RequestMethod.GET);
        request.add("tradeCode", tradeCode);
        request.add("tradeNo", "");
        requestQueue.add(REQUEST_PAY_CHECK, request, this);
        if (memberType == 9) {
            syncResultOrder(tradeCode);
        }
    }

    /**
     * 同步结果订单，不用判断返回状态
     *
     * @param tradeCode 交易号
     */
    private void syncResultOrder(String tradeCode) {
        // getExtras() and the FZBook must both be present here, otherwise this throws; the
        // response to this request is parsed but ignored.
        FZBook book = (FZBook) getIntent().getExtras().getSerializable(EXTRA_DATA);
        String url = urlHelper.buildUrlWithToken("/resultsynOrder/insert?");
        Request request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request.add("OrderID", tradeCode);
        request.add("TextBookID", book.getId());
        requestQueue.add(REQUEST_RESULT_SYNC, request, this);
    }

    private void loadMemberList() {
        String sign = urlHelper.buildUrlWithToken("/phone/system/user/memberList.json?");
        Request request = NoHttp.createStringRequest(sign, RequestMethod.GET);
        // The response is handled in onSucceed, which stores the member list on the cached user.
        requestQueue.add(REQUEST_MEMBER_LIST, request, this);
    }


    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        // In every branch, parse errors are caught and dropped, so a malformed response leaves the
        // cached state unchanged.
        String data = response.get();
        switch (what) {
            case REQUEST_PAY_CHECK:
                try {
                    BaseBean bean = gson.fromJson(data, BaseBean.class);
                    int code = bean.getCode();
                } catch (Exception e) {

                }
                break;
            case REQUEST_MEMBER_LIST:
                try {
                    ResponseUserMember reponseList = gson.fromJson(data, ResponseUserMember.class);
                    // Replaces the cached user's member list, so the membership bought on this
                    // page shows up elsewhere in the app.
                    AppPreferences.getInstance().getUser().setMemberList(reponseList.getData());
                } catch (Exception e) {

                }
                break;
            case REQUEST_RESULT_SYNC:
                try {
                    BaseBean bean = gson.fromJson(data, BaseBean.class);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {

    }

    @Override
    public void onFinish(int what) {
        // onFinish runs after both success and failure, so the chain always moves on: the pay
        // check finishing starts loadMemberList, and that request finishing closes the loading
        // dialog.
        switch (what) {
            case REQUEST_PAY_CHECK:
                loadMemberList();
                onRequestFinished();
                break;
            case REQUEST_MEMBER_LIST:
                // loadingDialog is always set here, because checkPayStatus or queryAlipayOrder
                // assigned it before the pay check, which leads to this request.
                loadingDialog.dismiss();
                break;
            case REQUEST_RESULT_SYNC:
                break;
        }
    }

    /**
     * Hook that runs right after a success event, before the server checks have answered.
     */
    protected void onPayDone() {
        Log.i("", "");
    }

    /**
     * Hook that runs when the pay status query finishes, whether it succeeded or failed.
     */
    protected void onRequestFinished() {

    }

    private boolean isPageFromStartHost() {
        // The field is copied into a local once, so the null check and the parsing see the same
        // value even if a new page starts meanwhile.
        String page = currentPageUrl;
        if (page == null || url == null) {
            return false;
        }
        String startHost = Uri.parse(url).getHost();
        String pageHost = Uri.parse(page).getHost();
        // Only the hosts are compared, ignoring case, scheme and path. Two URLs on the same host
        // with different paths match, while a page on another host, or a URL with no host, returns
        // false.
        return startHost != null && startHost.equalsIgnoreCase(pageHost);
    }

    /**
     * 提供给H5调用的类
     */
    class JsBridge {
        @Override
        @JavascriptInterface
        public String toString() {
            return "ierp";
        }

        @JavascriptInterface
        public void test(String msg) {
            Log.i("test", "test" + msg);
        }

        /**
         * 调起微信sdk发送支付请求
         * @param partnerId 商户号
         * @param prepayId 微信返回的预支付订单号
         * @param nonceStr 随机字符串
         * @param timeStamp 时间戳
         * @param pkg 扩展字段
         * @param sign 签名
         * @param tradeCode 交易号
         */
        @JavascriptInterface
        public void order(String partnerId, String prepayId, String nonceStr, String timeStamp, String pkg,
                          String sign, String tradeCode) {
            // A call from a page whose host differs from the start URL's host is dropped silently,
            // with no error returned to the page.
            if (!isPageFromStartHost()) {
                return;
            }
            startWxPay(partnerId, prepayId, nonceStr, timeStamp, pkg, sign, tradeCode);
        }

        /**
         * 调起支付宝sdk
         * @param orderInfo 传给支付宝sdk的信息
         * @param tradeCode 交易号
         */
        @JavascriptInterface
        public void zfbOrder(String orderInfo, String tradeCode) {
            if (!isPageFromStartHost()) {
                return;
            }
            startAlipay(orderInfo, tradeCode);
        }
    }

    protected IWXAPI wxApi;

    /**
     * The trade code is saved first, so that a later type-1 PayResult can query it.
     */
    public void startWxPay(final String partnerId, String prepayId, String nonceStr, String timeStamp, String pkg, String sign, String tradeCode) {
        this.orderTradeCode = tradeCode;
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        // If WeChat is missing, no request is sent, but orderTradeCode has already been set.
        if (!wxApi.isWXAppInstalled()) {
            AppUtils.showShortToast("您没有安装微信哦~", this);
            return;
        }
        PayReq payReq = new PayReq();
        payReq.appId = "WX_APP_ID_PLACEHOLDER";
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.packageValue = pkg;
        payReq.sign = sign;
        payReq.extData = "";
        // sendReq only hands the request over to WeChat; the outcome does not come back through
        // this method.
        wxApi.sendReq(payReq);
    }

    public void startAlipay(final String authInfo, String tradeCode) {
        this.alipayTradeCode = tradeCode;
        // payV2 blocks, so it runs on a new thread; its outcome reaches the UI only through the
        // posted PayResult, which onMessageEvent receives on the main thread.
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask authTask = new PayTask(BasePayWebview.this);
                Map<String, String> result = authTask.payV2(authInfo, true);
                String resultStatus = result.get("resultStatus");
                PayResult event = new PayResult();
                event.setType(2);
                // Only a resultStatus of "9000" counts as success; any other value, including a
                // missing one, posts result 0 with a fixed failure message.
                if (TextUtils.equals(resultStatus, "9000")) {
                    event.setResult(1);
                } else {
                    event.setResult(0);
                    event.setMsg("支付失败");
                }
                EventBusHelper.getInstance().post(event);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
}

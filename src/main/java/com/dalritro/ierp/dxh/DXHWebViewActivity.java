/*
 * Opens a book's web page found by its ISBN. The ISBN comes from the "ISBN" intent extra or from a
 * scan in QRCaptureActivity. requestBookInfo sends it on a NoHttp queue, and this activity, as the
 * response listener, shows a loading dialog meanwhile. It then loads the book's page into the
 * inherited WebView or shows the server's error message. Back navigation walks the WebView history
 * before closing.
 */
package com.dalritro.ierp.dxh;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.dxh.DXHISBNInfo;
import com.dalritro.ierp.bean.dxh.DXHISBNResponse;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.zxing.activity.QRCaptureActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import unnamed.ApiClient;
import unnamed.AppUtils;

/**
 * 通过扫描条形码直接打开指定的图文页面
 */
public class DXHWebViewActivity extends BaseChildWebActivity  implements OnResponseListener<String>  {

    private static final int REQUEST_CODE_SCAN = 100;
    
    private String isbn;
    private View backButton;

    private Dialog loadingDialog;
    private ApiClient urlBuilder2 = new ApiClient();
    /**
     * This queue belongs to the activity alone and is cancelled and stopped in onDestroy before
     * the base teardown, so no response callback reaches a destroyed screen.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topBar.setVisibility(View.VISIBLE);


        // This listener replaces the share listener set in the base onCreate, so the top-right
        // button opens the scanner instead.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_tx_code);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),QRCaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });

        // Turns off the zooming that the base onCreate enabled.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

		// A second left button, separate from the inherited leftButton; it always finishes,
		// without walking page history.
		this.backButton = findViewById(R.id.base_topbar_left_btn1);
		this.backButton.setVisibility(View.VISIBLE);
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // A null extra does nothing, an empty one opens the scanner at once, and any other value
        // is looked up directly.
        isbn = getIntent().getStringExtra("ISBN");
        if(isbn != null ) {
            if (isbn.length() == 0) {
                Intent intent = new Intent(getApplicationContext(),QRCaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            } else {
                requestBookInfo(isbn);
            }
        }
    }

    @Override
    public void onDestroy() {
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so the base file-chooser result handling still works. A result of type
        // 1 carries the scanned text in "result_string", type 2 means the scan failed, and other
        // types or cancelled scans are ignored.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 获取扫码结果
                    Bundle bundle = data.getExtras();
                    if(bundle == null) {
                        return;
                    }
                    if (bundle.getInt("result_type") == 1) {
                        requestBookInfo(bundle.getString("result_string"));
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "扫码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } 
    }

    private  void requestBookInfo( String isbn){
        String url1 = "/phone/dxh/book/getBookInfos.json?isbn=" + isbn;
        // The token is added by buildUrlWithToken. Request id 1 is passed back to the callbacks
        // below, which do not check it.
        Request<String> request = NoHttp.createStringRequest(urlBuilder2.buildUrlWithToken(url1), RequestMethod.GET);
        requestQueue.add(1, request, this);
    }


    @Override
    public void onStart(int what) {


        // onStart and onFinish bracket every request, so the dialog opened here is dismissed and
        // cleared in onFinish on success and on failure alike.
        loadingDialog = AppUtils.showLoadingDialog(DXHWebViewActivity.this,false);
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        try{
            Gson gson = new Gson();
            String jsonData = response.get();
            DXHISBNResponse dxhisbnResponse = gson.fromJson(jsonData,
                    DXHISBNResponse.class);

            // Only the first data entry and its first book are used; the page is addressed by that
            // book's dxh value under the server's base URL.
            DXHISBNInfo info = dxhisbnResponse.getData().get(0);
            if(TextUtils.isEmpty(info.getErrMessage())){
                String dxh = info.getBookList().get(0).getBookDxh();
                String url = urlBuilder2.getBaseUrl() + "/mobile/wechat/pages?dxh="+dxh;
                webView.loadUrl(url);
            }else{

                AppUtils.showShortToast(info.getErrMessage(),this);
            }


        }catch(Exception e){}

    }

    @Override
    public void onFailed(int what, Response<String> response) {
        AppUtils.showShortToast("获取书本信息失败",this);
    }

    @Override
    public void onFinish(int what) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}

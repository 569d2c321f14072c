/*
 * Hosts a WebView for a page named in the intent. onCreate reads the "url", "title" and "ipFilter"
 * extras, loads the page, and replaces the inherited left and right buttons with history-back and
 * sharing. A WebViewClient hands mailto, geo and tel links to other apps and, while filtering is
 * on, refuses links outside the server configured in ApiClient. A WebChromeClient sends file
 * inputs to a system picker, whose result comes back through onActivityResult. A JsBridge object
 * named "dxh" lets page scripts go back, close the screen or open the books screen, each posted to
 * the main thread.
 */
package com.dalritro.ierp.frame;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ShareBean;
import com.dalritro.ierp.fzenglish.BooksActivity;

import unnamed.ApiClient;
import unnamed.ShareHelper;

public class BaseChildWebActivity extends BaseChildActivity {
	public static final String TAG = "BaseChildWebActivity";
	public static final String URL_KEY = "url";
	public static final String TITLE_KEY = "title";
	public static final String IP_FILTER_KEY = "ipFilter";

	private static final int FILE_CHOOSER_REQUEST_CODE = 10000;

	protected WebView webView;
	protected String url;
	protected String title;
	protected boolean filterEnabled;
	private ApiClient urlBuilder;

	/**
	 * Created in onCreate on the main thread; JsBridge calls arrive on another thread and post
	 * their work here.
	 */
	private Handler handler;
	/**
	 * Pending file-chooser callbacks. The single-Uri one comes from the older openFileChooser and
	 * the array one from onShowFileChooser. Each is answered once and then cleared.
	 */
	private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
	
	/**
	 * Detaches every view from the window, the WebView included, before the activity finishes.
	 */
	@Override
	public void finish() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		// The WebView is destroyed only after the base class has run its own teardown.
		super.onDestroy();
		if(webView != null){
			webView.destroy();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra(URL_KEY);
		title = getIntent().getStringExtra(TITLE_KEY);
		// Filtering stays on unless the caller passes false explicitly.
		filterEnabled = getIntent().getBooleanExtra(IP_FILTER_KEY, true);
		urlBuilder = new ApiClient();
		handler = new Handler();

		setRightButtonImage(R.drawable.icon_share);
		showRightButton();
		// These two listeners replace the ones BaseChildActivity set. The left button therefore
		// goes back through page history via goBack2 and no longer calls onLeftButtonClick.
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ShareHelper.share(BaseChildWebActivity.this, title, "", url, rightButton, null);
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack2();
			}
		});

		webView = (WebView) findViewById(R.id.child_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Page scripts reach the methods of JsBridge marked @JavascriptInterface under the name
		// dxh.
		webView.addJavascriptInterface(new JsBridge(), "dxh");
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
		//扩大比例的缩放
		webView.getSettings().setUseWideViewPort(true);
		
		webView.loadUrl(url);
		setTitleText(title);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto: geo: tel: 用系统默认程序处理
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// With no app for the scheme the link is only logged. True is returned either
					// way, so the WebView never loads these links itself.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "No app can open url = " + url);
					}
					return true;
				}

				// Every path returns true. An outside link is dropped while filtering is on, and
				// any other link is loaded explicitly through view.loadUrl.
				if (!isServerUrl(url) && filterEnabled) {
					Log.i(TAG, "url = " + url);
					return true;
				} else {
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

	         // 旧版 WebView 的隐藏文件选择回调
	         public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        	 
	        	 // Not an override: older WebView versions find this method by its name. Only the
	        	 // Uri callback is kept, and onActivityResult answers it when filePathCallbacks is
	        	 // null.
	        	 filePathCallback = uploadMsg;
	        	 BaseChildWebActivity.this.openFileChooser2(acceptType);
	        	 
	         }

	        @Override
	         public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
	     
	             filePathCallbacks = uploadMsg;
	             
	             String acceptType = "";
	             
	             if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
	            	 
	            	 fileChooserParams.isCaptureEnabled();
	            	 
	            	 String[] types = fileChooserParams.getAcceptTypes();
	            	 for(String type :types ){
	            		 acceptType += type;
	            	 }
	            	 
	             }
	             // create an intent to execute file chooser
	             BaseChildWebActivity.this.openFileChooser2(acceptType);
	             // Returning true tells the WebView that filePathCallbacks will be answered later.
	             return true;
	         }

		});
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onShowFileChooserResult(int requestCode, int resultCode, Intent data) {
     // only do file chooser for request code
     if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallbacks != null) {
         // results stays null when the picker was cancelled, which the WebView takes as no file. A
         // data string, when present, replaces the clip items: two picked items plus a data string
         // give a one-element array.
         Uri[] results = null;

         // check that the response is a good one
         if (resultCode == RESULT_OK && data != null) {
             String dataString = data.getDataString();
             ClipData clipData = data.getClipData();

             if (clipData != null) {
                 results = new Uri[clipData.getItemCount()];
                 for (int i = 0; i < clipData.getItemCount(); i++) {
                     ClipData.Item item = clipData.getItemAt(i);
                     results[i] = item.getUri();
                 }
             }

             if (dataString != null) {
                 results = new Uri[]{Uri.parse(dataString)};
             }
         }

         // The callback is answered exactly once here and cleared, so a later result cannot reuse
         // it.
         filePathCallbacks.onReceiveValue(results);
         filePathCallbacks = null;
     }
 }
	
	private void openFileChooser2( String acceptType){
		
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	    i.addCategory(Intent.CATEGORY_OPENABLE);
	    // Defaults to images. Any accept string containing "video" switches to video, and every
	    // other type still gets images.
	    i.setType("image/*");
	    if(!TextUtils.isEmpty(acceptType) && acceptType.contains("video")){
	    	i.setType("video/*");
	    }
	    BaseChildWebActivity.this.startActivityForResult(Intent.createChooser(i,"Image Chooser"), FILE_CHOOSER_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 
		// The array callback takes priority. The single Uri, null on cancel or missing data, is
		// used only for the older callback.
		if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			
			if(filePathCallback == null && filePathCallbacks == null){
				return;
			}
			
			Uri result;
			
			if(data == null || resultCode != RESULT_OK){
				result = null;
			}else{
				result = data.getData();
			}
			
			if(filePathCallbacks != null){
				onShowFileChooserResult( requestCode, resultCode,  data);
			} else if(filePathCallback != null){
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
		}
	}
	
	/**
	 * Accepts a URL only when its scheme and host match the base ignoring case and the ports are
	 * equal, with a missing port read as -1. If the base has a path, the target path must start
	 * with it: a base path "/m" accepts "/m/page", but a target with no path is refused. An empty
	 * or "/" base path accepts any path.
	 */
	private boolean isServerUrl(String target) {
		String base = urlBuilder.getBaseUrl();
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(base)) {
			return false;
		}
		Uri targetUri = Uri.parse(target);
		Uri baseUri = Uri.parse(base);
		String targetHost = targetUri.getHost();
		String baseHost = baseUri.getHost();
		String targetScheme = targetUri.getScheme();
		String baseScheme = baseUri.getScheme();
		if (targetHost == null || baseHost == null || targetScheme == null || baseScheme == null) {
			return false;
		}
		if (!targetScheme.equalsIgnoreCase(baseScheme) || !targetHost.equalsIgnoreCase(baseHost)
				|| targetUri.getPort() != baseUri.getPort()) {
			return false;
		}
		String basePath = baseUri.getPath();
		if (TextUtils.isEmpty(basePath) || "/".equals(basePath)) {
			return true;
		}
		String targetPath = targetUri.getPath();
		return targetPath != null && targetPath.startsWith(basePath);
	}

	private void openBooksActivity(){
        Intent intent = new Intent(this, BooksActivity.class);
        startActivity(intent);
    }
	
	private void openFzEnglishBooks(){
		Intent intent = new Intent(this, BooksActivity.class);
		startActivity(intent);
	}
	
	private void closeView(){
		finish();
	}

		
    /**
     * Its methods are called on a WebView thread, not the main thread, so those that touch the UI
     * post their work to handler.
     */
    class JsBridge{
    	private JsBridge() {
    	}

    	@JavascriptInterface
		public void goBack() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					goBack2();
				}
			});
		}
		
		@JavascriptInterface
		public void finishView(){
			handler.post(new Runnable() {

				@Override
				public void run() {
					closeView();
				}
			});
		}
		
		@JavascriptInterface
		public void openNewPage(final String pageUrl) {
		}

		@JavascriptInterface
		public void share(String jsonStr){
			ShareBean shareBean = new Gson().fromJson(jsonStr, ShareBean.class);
		}

		@JavascriptInterface
		public void openFZEnglish(){
			handler.post(new Runnable() {

				@Override
				public void run() {
					openFzEnglishBooks();
				}
			});
		}
    }


	/**
	 * Steps back in page history while there is one, otherwise closes the screen. Used by the left
	 * button and by the bridge's goBack.
	 */
	protected void goBack2() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.finish();
		}
	}
}

/*
 * Hosts a home web page from the API server inside a WebView, signed in by putting the stored
 * user's token in the query string. Links to the same host as the API base URL stay in the
 * WebView. mailto, geo and tel links, and links to any other host, are handed to other apps
 * through ACTION_VIEW. Page script can open BooksActivity through a bridge exposed as "dxh".
 */
package com.dalritro.ierp.dxh;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.fzenglish.BooksActivity;

import unnamed.ApiClient;
import unnamed.AppPreferences;

public class DXHMainFragment extends BaseFragment {

    private WebView webView;
    private ApiClient serverConfig = new ApiClient();
    private String url;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getUser() is dereferenced directly, so this fragment must only be created while a user
        // is logged in; the token is concatenated as it is, and search and tab are both fixed at
        // 0.
        url = serverConfig.getBaseUrl() + "/mobile/wechat/home?" +
                "token=" + AppPreferences.getInstance().getUser().getToken() +
                "&search=" + 0 + "&tab=0";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_webview, null);
        webView = (WebView) contentView.findViewById(R.id.child_webview);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Mixed-content mode exists only from Lollipop on; compatibility mode lets the page load
        // some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Script in the page calls openFZEnglish through the global "dxh" object.
        webView.addJavascriptInterface(new JsBridge(), "dxh");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("shouldOverrideUrlLoading url = ", url);
                // Returning true for every URL means the WebView never navigates on its own:
                // same-host links are loaded explicitly, everything else is handed out, and a
                // missing handler app is only logged.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.w("shouldOverrideUrlLoading", "No app can open url = " + url);
                    }
                } else if (isWebBaseHost(url)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.w("shouldOverrideUrlLoading", "No app can open url = " + url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

    }

    class JsBridge {
        @JavascriptInterface
        public void openFZEnglish() {
            // JavascriptInterface methods run on a WebView background thread, so the activity
            // start is posted to the main-thread handler created with the fragment.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openBooks();
                }
            });
        }
    }

    private void openBooks() {
        Intent booksIntent = new Intent(getActivity(), BooksActivity.class);
        startActivity(booksIntent);
    }

    private boolean isWebBaseHost(String target) {
        // Compares only hosts, ignoring case, scheme, port and path; a base URL with no host makes
        // every target count as external.
        String baseHost = Uri.parse(serverConfig.getBaseUrl()).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    /**
     * Adds "?" only when the URL has none, then always appends "&token=", so "page" becomes
     * "page?&token=T" and "page?a=1" becomes "page?a=1&token=T".
     */
    private String appendToken (String ori) {
        String token = AppPreferences.getInstance().getUser().getToken();
        String output = ori;
        if (!output.contains("?")) {
            output += "?";
        }
        output += "&token=" + token;
        return output;
    }
}

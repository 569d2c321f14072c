/*
 * Shows a fixed agreement page in a WebView, with JavaScript and DOM storage on and file access
 * off, plus a back control that closes the screen.
 */
package com.dalritro.ierp.frame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalritro.ierp.R;

public class DeclareActivity extends BaseActivity {
    public static String agreementUrl;
    private WebView webView;
    private TextView titleView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.webview_title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // File URLs and file-to-file access are switched off, while content provider access stays
        // on.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl("https://www.app-site.example/agreement.html");
        // The back control finishes the activity instead of going back through the WebView's
        // history.
        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

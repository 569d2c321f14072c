/*
 * Shows one article in a WebView and lets the user share it. onCreate reads the page URL, screen
 * title and share title from the launching Intent, keyed by the EXTRA_ constants. It loads the URL
 * with JavaScript enabled and wires the right title-bar button to share that URL under the share
 * title.
 */
package com.dalritro.ierp.box.article;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;

import unnamed.ShareHelper;

/**
 * 功能：文章详情
 */

public class ArticleDetailActivity extends BaseChildActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHARE_TITLE = "share_title";
    public static final String EXTRA_WEB = "WEB";
    protected WebView webView;
    private String webUrl;
    private String title;
    private String shareTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        webUrl = getIntent().getStringExtra(EXTRA_WEB);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
        webView = (WebView) findViewById(R.id.article_detail_webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(webUrl);
        // The title extra is optional; when it is missing, setTitleText is not called here.
        if(title != null){
            setTitleText(title);
        }
        setRightButtonImage(R.drawable.icon_share);
        showRightButton();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the same URL the WebView loaded, with the share title and an empty text
                // argument.
                ShareHelper.share(ArticleDetailActivity.this, shareTitle, "", webUrl, rightButton, null);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroying the WebView here releases its page and script state when the screen goes
        // away.
        super.onDestroy();
        webView.destroy();
    }
}

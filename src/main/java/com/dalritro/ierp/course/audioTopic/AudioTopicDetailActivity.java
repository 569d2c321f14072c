/*
 * Shows a topic page in the web view inherited from BasePayWebview, reloading url after the
 * payment callback and destroying the web view on teardown.
 */
package com.dalritro.ierp.course.audioTopic;

import com.dalritro.ierp.frame.BasePayWebview;

/**
 *@desc 小课
 */
public class AudioTopicDetailActivity extends BasePayWebview {
    @Override
    public void onPayDone() {
        super.onPayDone();

        webView.loadUrl(url);
    }

    @Override
    public void onRequestFinished() {
        super.onRequestFinished();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}

/*
 * Inflates a layout holding a NetSrcImageView and three TextViews, and keeps them as fields. Four
 * setters each write one value into the matching view.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;

/**
 * 视频缩略图：网络图片、标题、下载次数和播放次数。
 */
public class VideoSummaryImageViewEx extends RelativeLayout {

    private NetSrcImageView imageView;
    private TextView titleView;
    private TextView downloadCountView;
    private TextView playCountView;

    public VideoSummaryImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        // Both shorter constructors lead here, so the layout is inflated once whichever one is
        // used.
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_video_summary_imageview_ex, this);
        imageView = (NetSrcImageView) rootView.findViewById(R.id.widget_ex_imagev);
        titleView = (TextView) rootView.findViewById(R.id.widget_ex_title);
        downloadCountView = (TextView) rootView.findViewById(R.id.widget_ex_download_count);
        playCountView = (TextView) rootView.findViewById(R.id.widget_ex_play_count);
    }

    public VideoSummaryImageViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSummaryImageViewEx(Context context) {
        this(context, null);
    }

    public void setImageTitle(String title) {
        // A null or empty value shows blank text; the same rule applies to both count setters.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    public void setDownloadCount(String count) {
        downloadCountView.setText(TextUtils.isEmpty(count) ? "" : count);
    }

    public void setPlayCount(String count) {
        playCountView.setText(TextUtils.isEmpty(count) ? "" : count);
    }

    public void setImageUrl(String url) {
        // The URL is passed straight to the image view, which does its own loading.
        imageView.setImageUrl(url);
    }
}

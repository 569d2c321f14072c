/*
 * Wraps a VideoView and a centered notice TextView in a black frame and drives playback through
 * them. setPlayerUrl starts a video and the previewCheck runnable, which polls every 500 ms while
 * playerUrl is set and pauses with a notice once a positive preVideoLen is reached. resumeProcess
 * is a pending seek applied once in onPrepared, lastProcess records where pause or stop left off,
 * and prepared says whether a live position can be read. release and resetPlayer stop the polling
 * by clearing playerUrl and removing the callback.
 */
package com.dalritro.ierp.course.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * 视频播放器：VideoView 加一行提示文字。点击画面时通知外部监听(onClick(null))；
 * 试看长度(preVideoLen 秒, -1 或 0 为不限)到达后暂停并提示。
 */
public class XPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private VideoView videoView;
    private TextView noticeView;
    private MediaController controller;
    private View.OnClickListener outOnClickListener;
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    private String playerUrl;
    private int preVideoLen = -1;
    /** 开始播放时跳到的位置(毫秒) */
    private int resumeProcess;
    /** 暂停或停止时的位置(毫秒) */
    private int lastProcess;
    private boolean prepared;

    /**
     * Example: preVideoLen 30 gives a limit of 30000 ms; once the playing position reaches it, the
     * video pauses and polling stops, because the return skips the repost.
     */
    private final Runnable previewCheck = new Runnable() {
        @Override
        public void run() {
            if (preVideoLen > 0 && videoView.isPlaying()
                    && videoView.getCurrentPosition() >= preVideoLen * 1000) {
                videoView.pause();
                showNotice("试看结束");
                return;
            }
            // Reposts only while a URL is set, so clearing playerUrl ends the loop at its next run
            // even if a callback was already queued.
            if (playerUrl != null) {
                postDelayed(this, 500);
            }
        }
    };

    public XPlayer(Context context) {
        this(context, null);
    }

    public XPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        noticeView = new TextView(context);
        noticeView.setTextColor(Color.WHITE);
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setVisibility(View.GONE);
        addView(noticeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outOnClickListener != null) {
                    // Passes null rather than this view, so listeners must not rely on the View
                    // argument.
                    outOnClickListener.onClick(null);
                }
            }
        });
    }

    public void setOutOnClickListener(View.OnClickListener listener) {
        this.outOnClickListener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The controller is built from the activity and anchored here; until this runs, the
        // VideoView has no controls and resizePlayer has nothing to hide.
        controller = new MediaController(activity);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
    }

    public void setScreenWH(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /** 设置视频地址(网络地址或本地文件)并开始播放 */
    public void setPlayerUrl(String url) {
        this.playerUrl = url;
        // Reset so that getProcess falls back to the stored positions until onPrepared reports the
        // new video ready.
        prepared = false;
        noticeView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(url);
        videoView.start();
        removeCallbacks(previewCheck);
        post(previewCheck);
    }

    /** 试看秒数，-1 为本地文件(不限) */
    public void setPreVideoLen(int seconds) {
        this.preVideoLen = seconds;
    }

    /** 下次开始播放时从该位置(毫秒)继续 */
    public void setResumeProcess(int millis) {
        this.resumeProcess = millis;
    }

    /** 当前播放位置(毫秒) */
    public int getProcess() {
        if (prepared) {
            return videoView.getCurrentPosition();
        }
        // Before preparation, a pending resume position wins over the last paused one; for
        // example, resumeProcess 5000 and lastProcess 2000 return 5000.
        return resumeProcess > 0 ? resumeProcess : lastProcess;
    }

    public void play() {
        if (playerUrl != null) {
            videoView.start();
        }
    }

    public void pause() {
        if (prepared) {
            lastProcess = videoView.getCurrentPosition();
        }
        videoView.pause();
    }

    public void resume() {
        // Does not restart while the notice shows, so a video halted at the trial limit or on an
        // error stays paused.
        if (playerUrl != null && prepared && !videoView.isPlaying()
                && noticeView.getVisibility() != View.VISIBLE) {
            videoView.start();
        }
    }

    /** 横竖屏切换后继续播放 */
    public void continuePlay() {
        play();
    }

    public void stop() {
        if (prepared) {
            lastProcess = videoView.getCurrentPosition();
        }
        prepared = false;
        videoView.stopPlayback();
    }

    public void release() {
        removeCallbacks(previewCheck);
        // Cleared before stop so the preview loop does not repost and play() does nothing.
        playerUrl = null;
        stop();
    }

    /** 丢弃当前视频，准备播放下一个 */
    public void resetPlayer() {
        removeCallbacks(previewCheck);
        playerUrl = null;
        // Unlike release, this also forgets lastProcess, so the next video's position starts from
        // zero; resumeProcess is left as it is.
        lastProcess = 0;
        prepared = false;
        videoView.stopPlayback();
        noticeView.setVisibility(View.GONE);
    }

    public void showNoVideo() {
        videoView.setVisibility(View.INVISIBLE);
        showNotice("暂无视频");
    }

    /** 横竖屏切换时调整播放器大小 */
    public void resizePlayer(int width, int height, boolean portrait) {
        this.screenWidth = width;
        this.screenHeight = height;
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
        if (controller != null && !portrait) {
            controller.hide();
        }
        requestLayout();
    }

    private void showNotice(String text) {
        noticeView.setText(text);
        noticeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The pending seek is used once: after it is applied, resumeProcess goes back to 0, so a
        // later prepare starts from the beginning.
        if (resumeProcess > 0) {
            videoView.seekTo(resumeProcess);
            resumeProcess = 0;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        lastProcess = 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showNotice("视频无法播放");
        // Returning true marks the error as handled, so the VideoView shows no dialog of its own
        // and does not call onCompletion.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling when the view leaves the window, so the runnable does not keep posting
        // to a detached view.
        removeCallbacks(previewCheck);
        super.onDetachedFromWindow();
    }
}

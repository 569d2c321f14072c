/*
 * Vertical volume bar for the player, built from an inflated layout with a background track, a
 * progress fill and a thumb. A touch maps the finger's Y to a percentage, moves the thumb and
 * resizes the fill; on release it sets the music stream volume. Once registered, a volume-change
 * broadcast makes the bar visible and moves it to the current system level. Every update restarts
 * a 3-second timer after which HideHandler hides the bar. Sizes are measured lazily on first use
 * and then kept.
 */
package com.dalritro.ierp.course.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritro.ierp.R;

import java.lang.ref.WeakReference;

/**
 * 用于播放器的音量调整。
 * 1、纵向显示音量进度；
 * 2、收到音量变化广播时同步显示；
 */
public class MyVolumeSeekBar extends FrameLayout implements View.OnTouchListener {

    private static final String TAG = "MyVolumeSeekBar";

    private Context context;

    private LinearLayout bgView;

    private LinearLayout progressView;

    private ImageView thumbView;

    private float volumeScale = 0;

    private Rect visibleRect = null;

    private int viewHeight = 0;

    private int thumbHalfHeight = 0;

    private int bgHeight = 0;

    private int progressMinHeight = 0;

    private HideHandler hideHandler;

    private static final int MSG_HIDE = 0;

    private VolumeChangeReceiver volumeReceiver;

    private boolean receiverRegistered = false;

    public MyVolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MyVolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public MyVolumeSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Caches sizes only on the first call; visibleRect becomes non-null at once, so values read
     * before layout (zero) are kept for all later calls.
     */
    private void ensureMeasured() {
        if (visibleRect == null) {
            visibleRect = new Rect();
            getGlobalVisibleRect(visibleRect);
            viewHeight = getHeight();
            thumbHalfHeight = thumbView.getHeight() / 2;

            bgHeight = bgView.getHeight();
            progressMinHeight = progressView.getHeight();
        }
    }

    @SuppressLint("NewApi") @Override public boolean onTouch(View v, MotionEvent event) {
        ensureMeasured();

        scheduleHide();

        int moveY = (int) event.getY();

        // Clamps Y between half the thumb height and the track height, so the thumb stays on the
        // track.
        if (moveY < thumbHalfHeight) {
            moveY = thumbHalfHeight;
            // moveY才是到达ThumbView下缘的距离
        } else if (moveY > bgHeight) {
            moveY = bgHeight;
        }

        float thumbY = moveY;
        // Top of the track is loud. Example: bgHeight 200 and moveY 50 give 100 - 25 = 75%; moveY
        // 200 gives 0%.
        int volumnPercent = 100 - (int) (100.0f * thumbY / bgHeight);

        switch (event.getAction()) {
            // Release applies the system volume, then falls through to the UI update shared with
            // down and move.
            case MotionEvent.ACTION_UP:
                // 设置为系统的媒体音量
                setSystemVolume(volumnPercent, context);
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 设置进度UI高度
                thumbView.setY(thumbY);
                // The fill's height is the distance from the finger to the bottom of the track.
                setProgressHeight(bgHeight - moveY);
                break;
            default:
                break;
        }

        return true;

    }

    @SuppressLint("NewApi") private void setVolumnUIByScale(float scale) {
        ensureMeasured();

        scheduleHide();

        float thumbY_offset = bgHeight * scale;
        int thumbY_offset_int = (int) thumbY_offset;

        // Example: bgHeight 200, thumbHalfHeight 10, scale 0.25 give a fill of 50 and thumbY =
        // (int)(190 * 0.75) + 10 = 152.
        int thumbY = (int) ((bgHeight - thumbHalfHeight) * (1.0 - scale));
        thumbY += thumbHalfHeight;

        thumbView.setY(thumbY);
        setProgressHeight(thumbY_offset_int);
    }

    public void syncWithSystemVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Converts the current and maximum music volume to a 0..1 scale for the UI.
        setVolumnUIByScale(value * 1.0f / max);

    }

    // 设置进度UI高度
    @SuppressLint("NewApi") private void setProgressHeight(int y) {
        int yy = 0;

        // Heights at or below the fill's measured height are raised to it, then 2 px are added.
        if (y <= progressMinHeight) {
            yy = progressMinHeight;
            Log.w("", "moveY = " + yy);
        } else {
            yy = y;
        }
        yy += 2;

        Log.w("", "moveY = " + yy + ";bg height = " + bgView.getHeight());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // The cast requires the progress view's parent in the layout to be a RelativeLayout.
        layoutParams.height = yy;
        progressView.setLayoutParams(layoutParams);
    }

    // 获取View
    public void initViews() {
        // Inflated without a root, then added to this frame filling it; touches are handled by the
        // frame itself.
        View view =
                LayoutInflater.from(getContext()).inflate(R.layout.widget_volume_seekbar_view,
                        null);
        bgView = (LinearLayout) view.findViewById(R.id.bg);
        progressView = (LinearLayout) view.findViewById(R.id.progress);
        thumbView = (ImageView) view.findViewById(R.id.thumb);
        setOnTouchListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);

        hideHandler = new HideHandler(new WeakReference<MyVolumeSeekBar>(this));
        volumeReceiver = new VolumeChangeReceiver();

    }

    // 注册音量变化广播接收
    public void registerVolumeReceiver() {
        // The flag keeps repeated register calls from registering the receiver twice and lets
        // unregister run only after a registration.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            context.registerReceiver(volumeReceiver, filter);
        }
        receiverRegistered = true;
        Log.i(TAG, "注册音量监听!");

    }

    public void unregisterVolumeReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(volumeReceiver);
        }
        receiverRegistered = false;
        Log.i(TAG, "取消注册音量监听!");

    }

    // 调整系统音量
    private static void setSystemVolume(int progress, Context context) {
        AudioManager mAudioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: progress 75 with a maximum of 15 gives round(11.25) = 11. FLAG_PLAY_SOUND lets
        // the system play its feedback sound.
        float percent = progress * 1.0f / 100;
        int targetVol = Math.round(percent * max);
        Log.i(TAG, "the voice = " + targetVol);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol,
                AudioManager.FLAG_PLAY_SOUND);

    }

    // 定时隐藏
    private void scheduleHide() {
        // Removes any pending hide, so only the most recent update's 3-second timer hides the bar.
        hideHandler.removeMessages(MSG_HIDE);

        Message msg = hideHandler.obtainMessage(MSG_HIDE);
        hideHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * 音量变化广播接受者
     */
    class VolumeChangeReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                AudioManager audioManager =
                        (AudioManager) MyVolumeSeekBar.this.context.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentStreamVolume =
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // A volume change shows the bar if hidden, and setVolumnUIByScale restarts the
                // hide timer.
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                setVolumnUIByScale(currentStreamVolume * 1.0f / maxVolume);

            }
        }

    }

    static class HideHandler extends Handler {

        MyVolumeSeekBar seekBar;

        public HideHandler(WeakReference<MyVolumeSeekBar> seekBarRef) {
            this.seekBar = seekBarRef.get();
        }

        @Override public void handleMessage(Message msg) {
            // Hides the bar only if it is currently visible.
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.GONE);
            }
        }
    }

}

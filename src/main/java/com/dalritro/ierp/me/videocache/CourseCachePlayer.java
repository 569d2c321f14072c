/*
 * Plays a cached course full-screen from the local file. The file is found from the intent's
 * courseId and title, which CourseCacheFragment sets when a status-2 row is tapped. The player
 * gets the screen size and the file path, the screen is kept on, and a PlayerHideRunnable is
 * posted for five seconds later. The back button only finishes the activity.
 */
package com.dalritro.ierp.me.videocache;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.player.XPlayer;

import java.io.File;

import unnamed.CacheDirHelper;
import unnamed.PlayerHideRunnable;

public class CourseCachePlayer extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private XPlayer player;
    private Handler handler;
    private CacheDirHelper storage;
    private TextView titleView;
    private View topBar;

    /**
     * Static accessor for the private top bar view, for code outside that holds this activity.
     */
    public static View getTopBar(CourseCachePlayer context) {
        return context.topBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_course_cache_player);
        backButton = (ImageView) findViewById(R.id.course_cache_back_btn);
        titleView = (TextView) findViewById(R.id.course_cache_title);
        topBar = findViewById(R.id.topbar_l);
        player = (XPlayer) findViewById(R.id.course_cache_player);
        try {
            storage = new CacheDirHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String courseId = getIntent().getStringExtra("courseId");
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // The path is the cache directory, a separator and courseId, which matches the target
        // CourseCacheService gives FinalHttp.
        String playUrl = storage.getDir() + File.separator + courseId;

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 手机的分辨率
        // The pixel sizes follow the current orientation, so in portrait the width is the shorter
        // side.
        int height = metric.heightPixels;

        player.setScreenWH(width, height);
        player.setActivity(this);
        player.setPlayerUrl(playUrl);
        player.start();
        backButton.setOnClickListener(this);
        handler = new Handler();
        // Runs 5000 ms after creation.
        handler.postDelayed(new PlayerHideRunnable(this), 5000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_cache_back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

}

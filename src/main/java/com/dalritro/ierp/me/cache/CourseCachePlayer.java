/*
 * Plays a downloaded course video with the XPlayer view, with no title bar and the screen kept on.
 * The file comes from the path extra when present; otherwise it is the cache directory plus
 * courseId, the same location CourseCacheFragment deletes before a restart. The display size and
 * this activity are passed to the player before the file is set and playback starts.
 */
package com.dalritro.ierp.me.cache;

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
import com.dalritro.ierp.course.player.XPlayer;

import java.io.File;

import unnamed.FileManager;

public class CourseCachePlayer extends Activity implements
        View.OnClickListener {

    private XPlayer player;
    private FileManager fileManager;
    private TextView titleView;
    private ImageView backButton;

    private Handler handler;

    private View topBarLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_course_cache_player);

        backButton = (ImageView) findViewById(R.id.course_cache_back_btn);
        titleView = (TextView) findViewById(R.id.course_cache_title);
        topBarLeft = findViewById(R.id.topbar_l);

        player = (XPlayer) findViewById(R.id.course_cache_player);

        // If FileManager cannot be created, the error is only printed; it is used only when no
        // path extra is given.
        try {
            fileManager = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String courseId = getIntent().getStringExtra("courseId");
        String title = getIntent().getStringExtra("title");
        String path = getIntent().getStringExtra("path");
        titleView.setText(title);

        String filePath;
        if (path != null) {
            filePath = path;
        } else {
            filePath = fileManager.getCourseCachePath() + File.separator + courseId;
        }

        // Pixel size of the default display at startup, passed to the player before play().
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        player.setScreenWH(width, height);
        player.setActivity(CourseCachePlayer.this);
        player.setPlayerUrl(filePath);
        player.play();
        backButton.setOnClickListener(this);

        handler = new Handler();
        // Five seconds after creation, the left part of the top bar is hidden; nothing in this
        // activity shows it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topBarLeft.setVisibility(View.INVISIBLE);
            }
        }, 5000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.course_cache_back_btn:
                finish();
                break;

            default:
                break;
        }
    }
}

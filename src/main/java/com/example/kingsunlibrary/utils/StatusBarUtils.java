/*
 * Colours the status bar through a short chain: with wraps the activity, setColor stores the
 * colour and init applies it.
 */
package com.example.kingsunlibrary.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：StatusBarUtils.with(activity).setColor(color).init()
 */
public class StatusBarUtils {

    private Activity activity;
    /**
     * color stays 0 if setColor is never called, and init then applies it as fully transparent.
     */
    private int color;

    private StatusBarUtils(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtils with(Activity activity) {
        return new StatusBarUtils(activity);
    }

    public StatusBarUtils setColor(int color) {
        this.color = color;
        return this;
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw system bar backgrounds for setStatusBarColor to take effect;
            // below API 21, init does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}

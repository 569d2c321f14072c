/*
 * Converts screen sizes using display metrics that are read once, at construction.
 */
package com.example.kingsunlibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算：点读页按747×1046的比例铺满屏幕宽度
 */
public class DensityUtils {

    private static final float PAGE_RATIO = 1046f / 747f;

    private Context context;
    private DisplayMetrics metrics;

    public DensityUtils(Context context) {
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    /**
     * 按屏幕短边的比例换算的像素大小
     */
    public float getScaledSize(float ratio) {
        // On a 1080 by 1920 screen, a ratio of 0.05 gives 54 pixels, taken from the 1080 side.
        return Math.min(metrics.widthPixels, metrics.heightPixels) * ratio;
    }

    public boolean isTablet() {
        // True for both large and extra-large screen layouts.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 页面铺满宽度时，上下留白的一半（页面在屏幕中竖直居中）
     */
    public int getTopMargin() {
        // At 1080 by 1920 the page is 1080 × 1046/747 ≈ 1512 pixels high, leaving (1920 − 1512) /
        // 2 = 204; a page taller than the screen gives 0.
        int pageHeight = (int) (getScreenWidth() * PAGE_RATIO);
        return Math.max(0, (getScreenHeight() - pageHeight) / 2);
    }
}

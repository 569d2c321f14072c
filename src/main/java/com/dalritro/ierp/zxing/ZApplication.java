/*
 * Copies the display metrics into ScreenUtil's static fields when the process starts, so other
 * code can read the screen size in pixels and dp without a Context.
 */
package com.dalritro.ierp.zxing;

import android.app.Application;
import android.util.DisplayMetrics;

import unnamed.ScreenUtil;

public class ZApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initScreenMetrics();

    }

    private void initScreenMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ScreenUtil.density = dm.density;
        ScreenUtil.densityDpi = dm.densityDpi;
        ScreenUtil.screenWidth = dm.widthPixels;
        ScreenUtil.screenHeight = dm.heightPixels;
        // The dp sizes come from ScreenUtil.pxToDp. Like the pixel values, they reflect the
        // orientation at application start.
        ScreenUtil.widthDp = ScreenUtil.pxToDp(getApplicationContext(), dm.widthPixels);
        ScreenUtil.heightDp = ScreenUtil.pxToDp(getApplicationContext(), dm.heightPixels);
    }

}

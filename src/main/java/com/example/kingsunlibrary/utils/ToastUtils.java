/*
 * Shows a short toast and cancels it after duration milliseconds through a Handler on the calling
 * thread's looper, so it must be called from a thread that has one.
 */
package com.example.kingsunlibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 显示指定时长（毫秒）的提示
 */
public class ToastUtils {

    public static void show(Context context, String text, int duration) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}

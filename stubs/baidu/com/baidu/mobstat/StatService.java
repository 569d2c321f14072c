// Stand-in for Baidu Mobstat's StatService (com.baidu.mobstat): analytics is not rebuilt; every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSessionTimeOut(int seconds) {
    }
}

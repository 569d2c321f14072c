// Stand-in for NoHttp (com.yanzhenjie.nohttp): the request log switch and tag.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {

    private static boolean debug;
    private static String tag = "NoHttp";

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    static void e(Throwable e) {
        if (debug) {
            Log.e(tag, String.valueOf(e.getMessage()), e);
        }
    }
}

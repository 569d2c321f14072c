// Stand-in for NoHttp (com.yanzhenjie.nohttp): hands callbacks to the main thread.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

public class Delivery {

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

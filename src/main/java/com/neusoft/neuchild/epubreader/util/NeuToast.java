/*
 * Shows toasts with a custom layout, centred on screen; the showByThread variants post the same
 * call to the main looper so any thread can use them. The default length is Toast.LENGTH_SHORT.
 */
package com.neusoft.neuchild.epubreader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class NeuToast {
    public static void show(Context context, int id) {
        show(context, id, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showByThread(Context context, String msg) {
        showByThead(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showByThread(Context context, int id) {
        showByThread(context, id, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int id, int length) {
        show(context, context.getResources().getString(id), length);
    }

    /**
     * The layout and text view ids are resolved at run time by name through MResource. The
     * resources epubreader_toast_custom and tv_toast must therefore exist in the given context's
     * resources.
     */
    public static void show(Context context, String msg, int length) {
        Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastView = inflater.inflate(context.getResources().getLayout(MResource.getIdByName(context, "layout", "epubreader_toast_custom")), null);
        TextView text = (TextView) toastView.findViewById(MResource.getIdByName(context, "id", "tv_toast"));
        text.setText(msg);
        toast.setView(toastView);
        toast.setDuration(length);
        toast.show();
    }

    public static void showByThread(final Context context, final int id, final int length) {
        // The string is resolved on the calling thread; only the toast itself is posted.
        final String text = context.getResources().getString(id);
        showByThead(context, text, length);
    }

    /**
     * Creates a Handler on the main looper for each call, so it works even on threads without a
     * looper of their own.
     */
    public static void showByThead(final Context context, final String text, final int length) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                NeuToast.show(context, text, length);
            }
        });
    }
}

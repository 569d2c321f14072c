/*
 * Keeps one static, non-cancelable ProgressDialog. showDialog closes any previous dialog before
 * showing a new one, and only dismissDialog closes it, clearing the field even when nothing is
 * showing.
 */
package com.example.kingsunlibrary.Widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 下载、解压时的等待框，同一时间只显示一个
 */
public class ProgressDialogLoading {

    private static ProgressDialog dialog;

    public static void showDialog(Activity activity, String message) {
        dismissDialog();
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

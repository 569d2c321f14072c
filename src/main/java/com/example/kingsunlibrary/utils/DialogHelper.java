/*
 * Builds and shows the library's pop-up dialogs, keeping at most one open through the shared
 * static dialog field. Each show method first calls dismissDialog, then creates an AlertDialog and
 * shows it, and only after that sizes the window and sets the inflated layout. A button click
 * either just closes the dialog or first posts a fixed message code to the caller's Handler, so
 * the caller reacts on that Handler's thread.
 */
package com.example.kingsunlibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.kingsunlibrary.R;

public class DialogHelper {
    /**
     * The dialog currently open, or null; every show method replaces it and dismissDialog clears
     * it, so a click listener closes whichever dialog is current when it fires.
     */
    public static AlertDialog dialog;

    /**
     * Shows a guide overlay anchored to the bottom; a tap on its content closes it and stores the
     * lingdao preference as true. The context is cast to Activity to read the screen size, so any
     * other Context throws ClassCastException.
     */
    public static void showGuideDialog(final Context context) {
        dismissDialog();
        dialog = new AlertDialog.Builder(context,R.style.CustomDialog).create();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width becomes the smaller screen side: 1080 on both 1920x1080 and 1080x1920, while
        // the height below stays the full screen height.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int divisonSize;
        if (width >= height ) {
            divisonSize = height;
        }
        else
        {
            divisonSize = width;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = divisonSize  ; // 宽度
        lp.height = height ; // 高度
        dialog.getWindow().setAttributes(lp);
        View view;
        LayoutInflater factory = LayoutInflater.from(context);
        view = factory.inflate(R.layout.dialog_lindao, null);
        // The content is set after show(), since an AlertDialog installs its own layout when first
        // shown and would replace content set earlier.
        dialog.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.putPreference(context, "lingdao", true);

            }
        });
    }

    /**
     * Shows a non-cancelable dialog whose text is timeOut coloured in three parts; timeOut is
     * expected to start with the study_over_time text followed by the study_time text, and must be
     * longer than both together or setSpan throws IndexOutOfBoundsException.
     */
    public static void showLearnTimeoutDialog(final Activity activity, String timeOut,final Handler handler){
        dismissDialog();
        dialog = new AlertDialog.Builder(activity,R.style.CustomDialog).create();
        dialog.setCancelable(false);
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_learn_timeout,null);
        TextView tvTimeOut = (TextView) view.findViewById(R.id.tv_learn_timeout);
        String leadText = activity.getString(R.string.study_over_time);
        String durationText = activity.getString(R.string.study_time);
        SpannableString msp = new SpannableString(timeOut);
        // With a 6-character lead and a 4-character duration in a 15-character timeOut, light
        // black covers 0 to 7, cyan 6 to 11 and light black 10 to 15, so neighbouring ranges share
        // one character.
        msp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_dialog_light_black)), 0, leadText.length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_dialog_cyan)), leadText.length(), leadText.length()+durationText.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_dialog_light_black)), leadText.length()+durationText.length(), timeOut.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTimeOut.setText(msp);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_learn_confirm);
        Button btnCancel = (Button) view.findViewById(R.id.btn_learn_cancel);
        // Confirm posts code 1048647 to the handler before closing; cancel only closes.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知确认返回
                handler.sendEmptyMessage(1048647);
                dismissDialog();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.setContentView(view);
    }

    /**
     * 关于出版社对话框
     *
     * @param context
     */
    public static void showAboutDialog(Context context) {
        // Shows a bottom strip as wide as the smaller screen side and 0.211 times that tall, e.g.
        // 1080 px wide gives (int) 227.88 = 227 px; it has no buttons and closes on back or an
        // outside tap.
        dismissDialog();
        dialog = new AlertDialog.Builder(context,R.style.CustomDialog).create();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int divisonSize;
        if (width >= height ) {
            divisonSize = height;
        }
        else
        {
            divisonSize = width;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = divisonSize  ; // 宽度
        lp.height = (int) (divisonSize * 0.211f) ; // 高度
        dialog.getWindow().setAttributes(lp);
        View view;
        LayoutInflater factory = LayoutInflater.from(context);
        view = factory.inflate(R.layout.dialog_about_publication, null);
        dialog.setContentView(view);
    }

    /**
     * Uses the default theme and size; ib_get posts code 1048864 with zero delay and closes,
     * ib_cancel only closes. No Activity cast is made here.
     */
    public static void showLoadDialog(final Context context, final Handler handler) {
        dismissDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_load33, null);

        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        view.findViewById(R.id.ib_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知手动获取
                handler.sendEmptyMessageDelayed(1048864, 0);
                dismissDialog();
            }
        });

        view.findViewById(R.id.ib_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.setContentView(view);

    }

    /**
     * 关闭对话框
     */
    public static void dismissDialog() {
        // Does nothing when no dialog is showing; otherwise closes it and clears the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }
}

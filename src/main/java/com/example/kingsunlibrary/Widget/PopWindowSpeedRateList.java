/*
 * Popup that shows the speed-rate list layout at its wrapped size; callers get the inflated view
 * through getPopWindowView to fill the list, then show the popup.
 */
package com.example.kingsunlibrary.Widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.kingsunlibrary.R;

/**
 * 语速选择弹窗，内容为 list_speed_rate 列表
 */
public class PopWindowSpeedRateList extends PopupWindow {
    private View popWindowView;

    public PopWindowSpeedRateList(Activity activity) {
        popWindowView = LayoutInflater.from(activity).inflate(R.layout.pop_speed_rate_list, null);
        setContentView(popWindowView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a transparent background, lets a touch
        // outside the popup or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public View getPopWindowView() {
        return popWindowView;
    }
}

// Stand-in for chanven's PtrClassicFrameLayout (com.chanven.lib.cptr), written from the app's calls.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The pull-to-refresh layout with the classic text header: 下拉刷新 while pulling, 释放刷新 past
 * the threshold, 正在刷新... while refreshing and 刷新完成 when done.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView headerText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        setHeaderView(headerText);
    }

    @Override
    protected void onHeaderState(int state) {
        switch (state) {
            case STATE_PULL:
                headerText.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                headerText.setText("释放刷新");
                break;
            case STATE_REFRESHING:
                headerText.setText("正在刷新...");
                break;
            case STATE_COMPLETE:
                headerText.setText("刷新完成");
                break;
        }
    }
}

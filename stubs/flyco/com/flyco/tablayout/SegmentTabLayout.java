// Stand-in for FlycoTabLayout's SegmentTabLayout (com.flyco.tablayout), written from the app's calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.OnTabSelectListener;

/**
 * A segmented control: one text segment per title, the current one filled. Tapping another
 * segment makes it current and calls onTabSelect; tapping the current one calls onTabReselect.
 */
public class SegmentTabLayout extends LinearLayout {

    /**
     * The highlight colour is fixed and layout attributes are ignored here. FlycoTabLayout's
     * SegmentTabLayout reads its colours from its tl_ attributes.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");

    private String[] titles = new String[0];
    private OnTabSelectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(dp(1), COLOR_SELECTED);
        frame.setCornerRadius(dp(4));
        setBackground(frame);
        setPadding(dp(2), dp(2), dp(2), dp(2));
    }

    public void setTabData(String[] titles) {
        if (titles == null || titles.length == 0) {
            throw new IllegalStateException("Titles can not be NULL or EMPTY !");
        }
        this.titles = titles;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(dp(12), dp(4), dp(12), dp(4));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= titles.length) {
            currentTab = 0;
        }
        updateTabSelection(currentTab);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : COLOR_SELECTED);
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
            fill.setCornerRadius(dp(3));
            tab.setBackground(fill);
        }
    }

    /**
     * This method is private in this stub, so code outside the class cannot choose a segment. The
     * library's SegmentTabLayout offers a public setCurrentTab.
     */
    private void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabSelection(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

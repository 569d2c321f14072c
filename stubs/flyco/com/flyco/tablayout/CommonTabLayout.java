// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout), written from the app's calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.OnTabSelectListener;
import unnamed.TabItem;

/**
 * A row of equal-width tabs, each a child view with its icon above its title. The current tab
 * shows its selected icon and the highlight colour. Tapping another tab makes it current and
 * calls onTabSelect; tapping the current tab calls onTabReselect. setCurrentTab only changes
 * the display and calls no listener.
 */
public class CommonTabLayout extends LinearLayout {

    /**
     * The highlight colours are fixed here and any layout attributes are ignored. FlycoTabLayout's
     * CommonTabLayout reads its text, icon and indicator colours from its tl_ attributes and also
     * draws an indicator, which this stub never does.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_UNSELECTED = Color.parseColor("#666666");

    private final ArrayList<TabItem> tabEntities = new ArrayList<TabItem>();
    private OnTabSelectListener listener;
    private int currentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<? extends TabItem> tabEntitys) {
        if (tabEntitys == null || tabEntitys.isEmpty()) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        tabEntities.clear();
        tabEntities.addAll(tabEntitys);
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            addView(createTab(i, tabEntities.get(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        updateTabSelection(currentTab);
    }

    private View createTab(final int position, TabItem entity) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int pad = dp(4);
        tab.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(getContext());
        icon.setTag("tab_icon");
        int size = dp(24);
        tab.addView(icon, new LayoutParams(size, size));
        TextView title = new TextView(getContext());
        title.setTag("tab_title");
        title.setText(entity.getTabTitle());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
        return tab;
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < getChildCount() && i < tabEntities.size(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            TabItem entity = tabEntities.get(i);
            TextView title = (TextView) tab.findViewWithTag("tab_title");
            title.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            ImageView icon = (ImageView) tab.findViewWithTag("tab_icon");
            int iconRes = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(VISIBLE);
            } else {
                icon.setVisibility(GONE);
            }
        }
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabSelection(currentTab);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

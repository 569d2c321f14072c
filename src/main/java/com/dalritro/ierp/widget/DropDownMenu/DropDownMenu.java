/*
 * Builds a vertical layout with a row of equal-width title cells, then a shared ListView below it,
 * then the layout's own children. setMenuItems creates one title per column from the style fields
 * and menuCount, which must therefore be set first. Tapping a title calls open, which fills the
 * one ListView with that column's entries; tapping it again, or picking an entry, calls close.
 * openColumn and checked are the shared state: the item-click handler, the list adapter and the
 * arrow updates all read them, and the listener is told of a pick only after the list has closed.
 */
package com.dalritro.ierp.widget.DropDownMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ListEventListener;

/**
 * A bar of menu titles above the screen's content (the layout's own children). Tapping a title
 * opens that column's list under the bar; picking an entry shows it as the title, closes the list
 * and tells the listener. Each title starts as its column's first entry.
 */
public class DropDownMenu extends LinearLayout {

    private final LinearLayout titleBar;
    private final ListView listView;

    /**
     * Starts at 0, so setMenuItems called before setMenuCount shows no columns at all.
     */
    private int menuCount;
    /**
     * Lists with more entries than this get a fixed height of showCount rows and scroll; shorter
     * lists wrap their content.
     */
    private int showCount = 5;
    private boolean showCheck;
    private int titleTextSize = 14;
    private int titleTextColor = 0xff333333;
    private int listTextSize = 14;
    private int listTextColor = 0xff333333;
    private int backColor = 0xffffffff;
    private int pressedBackColor = 0xffeeeeee;
    /**
     * Drawable resource ids; 0 means no icon, which setArrow and the adapter both check before
     * loading.
     */
    private int checkIcon;
    private int upArrow;
    private int downArrow;

    private List<String[]> menuItems = new ArrayList<String[]>();
    /**
     * Chosen entry index per shown column, rebuilt as all zeros by setMenuItems, so each column
     * starts on entry 0.
     */
    private int[] checked = new int[0];
    /**
     * Index of the column whose list is showing, or -1 when closed.
     */
    private int openColumn = -1;
    private ListEventListener listener;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new LinearLayout(context);
        titleBar.setOrientation(HORIZONTAL);
        // Added at index 0 and 1 from the constructor, so children inflated from XML are added
        // after the bar and the list. The hidden list then takes no space, and when shown it
        // pushes the content down.
        addView(titleBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        listView = new ListView(context);
        listView.setVisibility(GONE);
        addView(listView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copied before close(), which resets openColumn to -1 and would otherwise turn
                // the later reads into index -1.
                int column = openColumn;
                checked[column] = position;
                ((TextView) titleBar.getChildAt(column)).setText(menuItems.get(column)[position]);
                close();
                if (listener != null) {
                    // Arguments are the entry position first, then the column.
                    listener.onMenuItemSelected(DropDownMenu.this, position, column);
                }
            }
        });
    }

    public void setMenuCount(int count) {
        menuCount = count;
    }

    public void setShowCount(int count) {
        showCount = count;
    }

    public void setShowCheck(boolean show) {
        showCheck = show;
    }

    public void setMenuTitleTextSize(int size) {
        titleTextSize = size;
    }

    public void setMenuTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setMenuListTextSize(int size) {
        listTextSize = size;
    }

    public void setMenuListTextColor(int color) {
        listTextColor = color;
    }

    public void setMenuBackColor(int color) {
        backColor = color;
    }

    public void setMenuPressedBackColor(int color) {
        pressedBackColor = color;
    }

    public void setCheckIcon(int resId) {
        checkIcon = resId;
    }

    public void setUpArrow(int resId) {
        upArrow = resId;
    }

    public void setDownArrow(int resId) {
        downArrow = resId;
    }

    public void setMenuSelectedListener(ListEventListener listener) {
        this.listener = listener;
    }

    /**
     * One array of entries per column, in title-bar order; at most menuCount columns are shown.
     */
    public void setMenuItems(List<String[]> items) {
        // The list is kept, not copied, and open reads entries from it later, so changing it
        // afterwards changes what opens. For example, menuCount 3 with 2 arrays gives 2 columns,
        // and checked becomes {0, 0}.
        menuItems = items;
        int count = Math.min(menuCount, items.size());
        checked = new int[count];
        titleBar.removeAllViews();
        // Colours and text styles are read only here and in open, so setters called after this
        // affect only later lists, not existing titles.
        titleBar.setBackgroundColor(backColor);
        for (int i = 0; i < count; i++) {
            final int column = i;
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            title.setTextColor(titleTextColor);
            // An empty array gives a blank title rather than an index error.
            title.setText(items.get(i).length > 0 ? items.get(i)[0] : "");
            setArrow(title, downArrow);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open column's title toggles it shut; tapping any other title
                    // switches straight to that column.
                    if (openColumn == column) {
                        close();
                    } else {
                        open(column);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly, for example three titles each take a
            // third.
            titleBar.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void open(int column) {
        // Resets the old column's arrow to down before the new one shows up, so only one title
        // ever shows the up arrow.
        if (openColumn >= 0) {
            setArrow((TextView) titleBar.getChildAt(openColumn), downArrow);
        }
        openColumn = column;
        setArrow((TextView) titleBar.getChildAt(column), upArrow);
        final String[] entries = menuItems.get(column);
        // A new adapter is built on every open, so style fields and checked are read fresh each
        // time.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
                view.setTextColor(listTextColor);
                StateListDrawable bg = new StateListDrawable();
                bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedBackColor));
                bg.addState(new int[0], new ColorDrawable(backColor));
                view.setBackground(bg);
                // Only the entry equal to checked[openColumn] gets the icon, and only when
                // showCheck is on and an icon id is set. Clearing it to null for the other rows
                // matters because ArrayAdapter may hand back a recycled view that still has the
                // icon.
                Drawable check = showCheck && checkIcon != 0 && position == checked[openColumn]
                        ? getResources().getDrawable(checkIcon) : null;
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
                return view;
            }
        });
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // For example, 8 entries with showCount 5 at density 2 give 5 × 88 = 440 px; 4 entries
        // wrap their content.
        lp.height = entries.length > showCount ? showCount * dp(44) : LayoutParams.WRAP_CONTENT;
        listView.setLayoutParams(lp);
        listView.setVisibility(VISIBLE);
    }

    private void close() {
        if (openColumn >= 0) {
            setArrow((TextView) titleBar.getChildAt(openColumn), downArrow);
        }
        openColumn = -1;
        listView.setVisibility(GONE);
    }

    private void setArrow(TextView title, int resId) {
        Drawable arrow = resId != 0 ? getResources().getDrawable(resId) : null;
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: 44 dp at density 1.5 gives 66.5, which is
        // stored as 66.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

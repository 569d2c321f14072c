/*
 * Builds every adapter row at once as a child, lays the rows side by side and shifts them all left
 * by offsetX to scroll. The data observer and setAdapter both go through fillRows. onMeasure sizes
 * each row and onLayout places the rows and records contentWidth, which scrollRows uses to clamp
 * the offset. The touch handlers share downX, lastX and dragging: a move past touchSlop turns the
 * gesture into a drag that scrolls, while a release without a drag becomes a click on the row
 * under the finger.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its rows out left to right and scrolls sideways by dragging. A tap on a row
 * calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final List<View> rows = new ArrayList<View>();
    /**
     * Pixels the content is scrolled left, kept between 0 and contentWidth minus the view width.
     */
    private int offsetX;
    /**
     * Total width of all rows, known only after a layout pass.
     */
    private int contentWidth;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;

    /**
     * Any change or invalidation rebuilds every row from scratch; there is no partial update.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts scrolled to the left edge.
        offsetX = 0;
        fillRows();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported; these two overrides only satisfy AdapterView.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Asks the adapter for every row again, handing back the old row views for reuse. */
    private void fillRows() {
        // The InLayout variants add and remove children without asking for a layout on each step;
        // one requestLayout follows at the end.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        List<View> old = new ArrayList<View>(rows);
        rows.clear();
        for (int i = 0; i < count; i++) {
            // Reuse is by position only: row i gets back the view that was row i before, whatever
            // its view type, or null if the list has grown.
            View row = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams lp = row.getLayoutParams();
            if (lp == null) {
                // Rows without params default to wrapping their width and filling the height.
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(row, -1, lp, true);
            rows.add(row);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = 0;
        for (View row : rows) {
            LayoutParams lp = row.getLayoutParams();
            // A fixed width is honoured exactly; any other width lets the row choose freely, so
            // rows are never squeezed to the view's width.
            int childWidth = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Wrap-content rows may be at most the given height; other rows take that height
            // exactly, unless the parent sets no height limit.
            int childHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.WRAP_CONTENT
                            ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            row.measure(childWidth, childHeight);
            maxHeight = Math.max(maxHeight, row.getMeasuredHeight());
        }
        // Unless the parent fixed the height, the view takes the tallest row's height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For example, rows 100 and 150 px wide with offsetX 30 span -30..70 and 70..220, giving
        // contentWidth 250.
        int x = -offsetX;
        for (View row : rows) {
            row.layout(x, 0, x + row.getMeasuredWidth(), row.getMeasuredHeight());
            x += row.getMeasuredWidth();
        }
        contentWidth = x + offsetX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                // Claims the down event so later moves and the up arrive here even when no row
                // handles them.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // lastX - x is positive when the finger moves left, which raises offsetX and
                    // moves the content left.
                    scrollRows((int) (lastX - ev.getX()));
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop counts as a tap.
                if (!dragging) {
                    clickAt((int) ev.getX(), (int) ev.getY());
                }
                dragging = false;
                return true;
            default:
                // Cancel and other actions just end any drag, with no click.
                dragging = false;
                return true;
        }
    }

    private void scrollRows(int dx) {
        // For example, contentWidth 250 and width 200 allow an offset of 0 to 50; content narrower
        // than the view cannot scroll.
        int max = Math.max(0, contentWidth - getWidth());
        offsetX = Math.max(0, Math.min(max, offsetX + dx));
        requestLayout();
    }

    private void clickAt(int x, int y) {
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            // Row bounds already include the scroll shift, so the event coordinates compare
            // directly without adding offsetX.
            if (x >= row.getLeft() && x < row.getRight() && y >= row.getTop() && y < row.getBottom()) {
                performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}

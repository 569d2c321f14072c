/*
 * Watches every touch passing to its children before handing it on. When a move goes sideways past
 * the touch slop and more sideways than vertical, it tells the list not to intercept. A horizontal
 * control inside the list then keeps the gesture instead of the list turning it into a scroll or a
 * pull. Any up, cancel or other action lifts the block again. setListView must be called for any
 * of this to happen.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The layout around a pull list. While a finger drags sideways (e.g. on a horizontal bar in the
 * list's header) the list may not take the touch for its own vertical scroll or pull.
 */
public class MyLinearnLayout extends LinearLayout {

    private IPowerListView listView;
    private float downX;
    private float downY;
    private final int touchSlop;

    public MyLinearnLayout(Context context) {
        this(context, null);
    }

    public MyLinearnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListView(IPowerListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listView != null) {
            // Coordinates are measured from the down point of the gesture, not from the previous
            // move.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        // requestDisallowInterceptTouchEvent also passes up the list's ancestors,
                        // so none of them take the gesture either.
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                default:
                    // Resets at the end of each gesture, because the block would otherwise last
                    // into the next one.
                    listView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Lays out a content frame as wide as the row, with the holder beyond its right edge, and reveals
 * the holder by scrolling the row left. handleTouch follows a drag between scroll 0 and the
 * holder's width. On release or cancel a Scroller animates to whichever end is nearer, and
 * computeScroll drives that animation. Each phase is reported to the OnSlideListener with a
 * SLIDE_STATUS constant.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dalritro.ierp.R;

/**
 * A list row that slides left to show its delete area (R.id.holder) on the right. The list
 * (LeftDropListView) hands it the touch events of a sideways drag.
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlideChanged(View view, int status);
    }

    private final Scroller scroller;
    private final FrameLayout contentView;
    private final View holder;
    private OnSlideListener onSlideListener;
    /**
     * Only read back through isSlideEnabled; handleTouch does not check it.
     */
    private boolean canTouch = true;
    /**
     * Last event position, saved after every event so each move is measured from the one before.
     */
    private int lastX;
    private int lastY;

    public SlideView(Context context) {
        super(context);
        scroller = new Scroller(context);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
        contentView = (FrameLayout) findViewById(R.id.view_content);
        holder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public boolean isSlideEnabled() {
        return canTouch;
    }

    /** Closes the row at once. */
    public void shrink() {
        scroller.abortAnimation();
        if (getScrollX() != 0) {
            // Jumps without animation and notifies only if the row was open.
            scrollTo(0, 0);
            notifyState(SLIDE_STATUS_OFF);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the content takes the list's width; the delete area lies beyond it
        contentView.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        // Measuring the children with an unspecified width lets the holder keep its own width past
        // the content, and the row then reports just the given width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
    }

    /** Follows a drag: the row moves between closed (0) and fully open (the holder's width). */
    public void handleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int open = holder.getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap, so the drag starts from the current
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                notifyState(SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                int target = getScrollX() - (x - lastX);
                // Moves only when the step is at least as horizontal as it is vertical. For
                // example, with a holder 120 px wide at scroll 0, a 30 px move left gives scroll
                // 30, clamped to 0..120.
                if (Math.abs(x - lastX) >= Math.abs(y - lastY)) {
                    scrollTo(Math.max(0, Math.min(open, target)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to whichever end is nearer: with a 120 px holder, scroll 61 opens fully
                // and 60 closes. The status is sent at the start of the 200 ms animation.
                int to = getScrollX() > open / 2 ? open : 0;
                scroller.startScroll(getScrollX(), 0, to - getScrollX(), 0, 200);
                invalidate();
                notifyState(to == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public void computeScroll() {
        // Steps the snap animation: each frame scrolls to the Scroller's current point and asks
        // for another frame until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void notifyState(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlideChanged(this, status);
        }
    }
}

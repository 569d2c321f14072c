/*
 * ViewPager whose two touch entry points catch IllegalArgumentException from the base class, log
 * it and report the event as not handled, so a multi-touch gesture on a zoomed page does not stop
 * the app.
 */
package com.example.kingsunlibrary.ReadingZoomActivity.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 点读页 ViewPager：页内图片双指缩放时 ViewPager 会因多点触控抛出
 * "pointerIndex out of range"，这里吞掉该异常。
 */
public class ReadingViewPager extends ViewPager {

    public ReadingViewPager(Context context) {
        super(context);
    }

    public ReadingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w("ReadingViewPager", "onInterceptTouchEvent", e);
            // Returning false means the pager does not take over the gesture, which leaves it to
            // the child view.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w("ReadingViewPager", "onTouchEvent", e);
            return false;
        }
    }
}

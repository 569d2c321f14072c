/*
 * Lets a row that is a SlideView be swiped sideways inside an IPowerListView. A press records its
 * start point and finds the SlideView row under it. Once the finger has moved more than 30 pixels,
 * the gesture is classed as vertical or horizontal. Horizontal gestures go to that row and are
 * consumed; all others go to the list's normal scrolling.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LeftDropListView extends IPowerListView {

	private final static String TAG = "ListViewCompat";

	public interface PositionListener {
		public void onPositionSelected(int position);
	}

	private SlideView slideView;

	float downX = 0;
	float downY = 0;
	boolean moved = false;
	boolean horizontal = true;

	public LeftDropListView(Context context) {
		super(context);
	}

	public LeftDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftDropListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 收起指定位置展开的itemView
	 */
	public void closeSlideAt(int index) {
		// index is a child index among the rows now attached, not an adapter position; from a
		// position, subtract getFirstVisiblePosition first.
		final View itemView = getChildAt(index);
		if (itemView != null) {
			try {
				((SlideView) itemView).shrink();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				moved = false;
				slideView = null;
				int position = pointToPosition((int) x, (int) y);
				if (position != INVALID_POSITION) {
					try {
						// pointToPosition gives an adapter position, so it is turned into a child
						// index: position 12 with first visible 10 gives child 2.
						View item = getChildAt(position - getFirstVisiblePosition());
						if (item instanceof SlideView) {
							slideView = (SlideView) item;
							if (slideView.isSlideEnabled()) {
								slideView.handleTouch(ev);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						slideView = null;
					}
				}
				// 按下和移动时都判断滑动方向
			case MotionEvent.ACTION_MOVE:
				// DOWN falls through to here. The vertical test runs first, so a diagonal move
				// past 30 on both axes counts as vertical and is left to the list.
				if (!moved) {
					final float dy = ev.getY() - downY;
					if (Math.abs(dy) > 30) {
						moved = true;
						horizontal = false;
					}
				}
				if (!moved) {
					final float dx = x - downX;
					if (Math.abs(dx) > 30) {
						moved = true;
						horizontal = true;
					}
				}
				break;
		}

		// UP and CANCEL are not in the switch, but moved and horizontal keep their values from the
		// gesture, so those events also reach the row here and let it finish its slide.
		if (slideView != null && moved && horizontal && slideView.isSlideEnabled()) {
			slideView.handleTouch(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

}

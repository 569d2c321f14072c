/*
 * A two-layer side menu: the menu sits in behindView and the content sits in aboveView on top of
 * it. moveContent is the single place that sets contentOffset, and it clamps it to the range 0 to
 * getOpenOffset(). The open and close calls, size changes and drags all go through moveContent.
 * Touches are filtered in onInterceptTouchEvent, which watches for a horizontal drag past the
 * touch slop, and are then handled in onTouchEvent. dispatchDraw draws the dimming layer over the
 * exposed menu and the shadow at the content's left edge, based on the current offset.
 */
package com.dalritro.ierp.frame.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单视图在下层，内容视图盖在其上并可向右滑开露出菜单。
 * 内容滑开后在右侧留下 behindOffset 宽度；菜单未完全打开时叠加一层按 fadeDegree 变暗的遮罩，
 * 内容左边缘画阴影。
 */
public class SlidingMenu extends FrameLayout {

	/** 从左边缘一定宽度内拖动可打开菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 内容任意位置拖动可打开菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能拖动打开菜单 */
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * Both layers fill this view; behindView is added first, so aboveView is drawn over it.
	 */
	private final FrameLayout behindView;
	private final FrameLayout aboveView;

	private int touchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * Width in pixels that stays visible to the right of the content when the menu is open.
	 */
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	/**
	 * Edge strip for TOUCHMODE_MARGIN; for example, 48dp at density 3 gives 144 px.
	 */
	private final int touchMargin;
	private final int touchSlop;
	private final Paint fadePaint = new Paint();

	/** 内容视图当前向右移出的距离 */
	private int contentOffset;
	private boolean dragging;
	/**
	 * True while the current gesture started where canStartDrag allowed it; the drag fields below
	 * are only used while this is true.
	 */
	private boolean tracking;
	private float downX;
	/**
	 * Offset at ACTION_DOWN: drags move relative to it, and ACTION_CANCEL returns to it.
	 */
	private int downOffset;

	public SlidingMenu(Context context) {
		super(context);
		behindView = new FrameLayout(context);
		aboveView = new FrameLayout(context);
		// A clickable layer consumes touches, so taps on the content do not fall through to the
		// menu underneath.
		aboveView.setClickable(true);
		addView(behindView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(aboveView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		float density = context.getResources().getDisplayMetrics().density;
		touchMargin = (int) (48 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fadePaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	public void setContent(View content) {
		aboveView.removeAllViews();
		aboveView.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return aboveView.getChildCount() > 0 ? aboveView.getChildAt(0) : null;
	}

	public void setMenu(View menu) {
		behindView.removeAllViews();
		behindView.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return behindView.getChildCount() > 0 ? behindView.getChildAt(0) : null;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		// Re-clamps an open menu to the new open position; a closed menu picks up the new value
		// the next time it opens.
		if (isMenuShowing()) {
			moveContent(getOpenOffset());
		}
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0.0f and 1.0f");
		}
		fadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException("TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	/** 显示菜单 */
	public void showMenu() {
		moveContent(getOpenOffset());
	}

	/** 收起菜单，显示内容 */
	public void showContent() {
		moveContent(0);
	}

	/** 菜单打开则收起，收起则打开 */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return contentOffset > 0;
	}

	/**
	 * Example: width 1080 and behindOffset 200 give 880. Before layout, width is 0, so the display
	 * width is used instead. The result is never negative.
	 */
	private int getOpenOffset() {
		int width = getWidth();
		if (width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		return Math.max(0, width - behindOffset);
	}

	/**
	 * Hiding behindView when the content is closed keeps the covered menu from drawing.
	 */
	private void moveContent(int offset) {
		contentOffset = Math.max(0, Math.min(offset, getOpenOffset()));
		aboveView.setTranslationX(contentOffset);
		behindView.setVisibility(contentOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// After a resize or rotation, an open menu snaps to the new open position and a closed one
		// stays at 0.
		if (isMenuShowing()) {
			moveContent(getOpenOffset());
		} else {
			moveContent(0);
		}
	}

	/** 按下的位置能否开始拖动 */
	private boolean canStartDrag(float x) {
		// While the menu is open, only touches on the visible content strip, at x >=
		// contentOffset, can start a gesture, so the menu itself still gets its own taps.
		if (isMenuShowing()) {
			// 菜单打开时，拖动或点按露出的内容部分可收起菜单
			return x >= contentOffset;
		}
		switch (touchModeAbove) {
			case TOUCHMODE_MARGIN:
				return x <= touchMargin;
			case TOUCHMODE_FULLSCREEN:
				return true;
			default:
				return false;
		}
	}

	/** Notes where a touch went down; whether this view follows it. */
	private boolean startTouch(MotionEvent ev) {
		tracking = canStartDrag(ev.getX());
		dragging = false;
		downX = ev.getX();
		downOffset = contentOffset;
		return tracking;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 菜单打开时点在内容上，直接由本视图处理（收起菜单）
				return startTouch(ev) && isMenuShowing();
			case MotionEvent.ACTION_MOVE:
				if (tracking && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					return true;
				}
				return false;
			default:
				// For ACTION_UP, ACTION_CANCEL and the other actions, the events are kept only
				// while a drag is in progress.
				return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false here means no further events of this gesture reach onTouchEvent.
				return startTouch(ev);
			case MotionEvent.ACTION_MOVE:
				if (!tracking) {
					return false;
				}
				if (Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// Example: downOffset 0 and a finger moved 500 px right give moveContent(500);
					// a larger move is clamped to the open offset.
					moveContent(downOffset + (int) (ev.getX() - downX));
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!tracking) {
					return false;
				}
				if (dragging) {
					// 拖过一半则打开，否则收起
					if (contentOffset > getOpenOffset() / 2) {
						showMenu();
					} else {
						showContent();
					}
				} else if (isMenuShowing()) {
					showContent();
				}
				tracking = false;
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (tracking) {
					moveContent(downOffset);
				}
				tracking = false;
				dragging = false;
				return true;
		}
		return tracking;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (contentOffset <= 0) {
			return;
		}
		// 菜单未完全打开时变暗
		float percentOpen = contentOffset / (float) Math.max(1, getOpenOffset());
		// Example: fadeDegree 0.4 with the menu half open gives 0.4 × 255 × 0.5 = 51. The dimming
		// fades out completely when the menu is fully open.
		int alpha = (int) (fadeDegree * 255 * (1 - percentOpen));
		if (alpha > 0) {
			fadePaint.setAlpha(alpha);
			canvas.drawRect(0, 0, contentOffset, getHeight(), fadePaint);
		}
		if (shadowDrawable != null && shadowWidth > 0) {
			// The shadow sits just left of the content's edge, over the menu side.
			shadowDrawable.setBounds(contentOffset - shadowWidth, 0, contentOffset, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}

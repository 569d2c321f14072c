/*
 * A FrameLayout that can cap its own size with an optional maximum width and height. The limits
 * come from the yg_maxWidth and yg_maxHeight XML attributes or from the setters, and -1 means no
 * cap. onMeasure rewrites the parent's measure specs against these limits before FrameLayout
 * measures its children.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.neusoft.neuchild.epubreader.util.MResource;

public class BoxView extends FrameLayout {
	private int mMaxWidth = -1;
	private int mMaxHeight = -1;

	public BoxView(final Context context) {
		this(context, null);
	}

	public BoxView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The styleable array and attribute indexes are resolved by name at runtime through
		// MResource rather than through the generated R class.
		TypedArray a = context.obtainStyledAttributes(attrs, 
				MResource.getArrayIdByName(getContext(), "styleable", "yg_BoxView"));
		mMaxWidth = a.getDimensionPixelSize(MResource.getIdByName(getContext(), "styleable", "yg_BoxView_yg_maxWidth"), -1);
		mMaxHeight = a.getDimensionPixelSize(MResource.getIdByName(getContext(), "styleable", "yg_BoxView_yg_maxHeight"), -1);
		a.recycle();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {

		int widthMeasure = widthMeasureSpec;
		int heightMeasure = heightMeasureSpec;
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// The test is >= 0, so a maximum of 0 is a real cap that forces zero size.
		if (mMaxWidth >= 0) {
			switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
			// Example: the parent offers AT_MOST 500 and the maximum is 300, so the spec becomes
			// AT_MOST 300.
			case View.MeasureSpec.AT_MOST:
				widthMeasure = View.MeasureSpec.makeMeasureSpec(
						Math.min(mMaxWidth, measuredWidth),
						View.MeasureSpec.AT_MOST);
				break;
			// An unbounded spec becomes bounded: UNSPECIFIED turns into AT_MOST mMaxWidth, so
			// content can grow only up to the cap.
			case View.MeasureSpec.UNSPECIFIED:
				widthMeasure = View.MeasureSpec.makeMeasureSpec(mMaxWidth,
						View.MeasureSpec.AT_MOST);
				break;
			// EXACTLY stays exact but shrinks to the cap. Parent 200 with maximum 300 stays 200;
			// parent 400 with maximum 300 becomes 300.
			case View.MeasureSpec.EXACTLY:
				widthMeasure = View.MeasureSpec.makeMeasureSpec(
						Math.min(mMaxWidth, measuredWidth),
						View.MeasureSpec.EXACTLY);
				break;
			default:
				break;
			}
		}
		if (mMaxHeight >= 0) {
			switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
			case View.MeasureSpec.AT_MOST:
				heightMeasure = View.MeasureSpec.makeMeasureSpec(
						Math.min(mMaxHeight, measuredHeight),
						View.MeasureSpec.AT_MOST);
				break;
			case View.MeasureSpec.UNSPECIFIED:
				heightMeasure = View.MeasureSpec.makeMeasureSpec(mMaxHeight,
						View.MeasureSpec.AT_MOST);
				break;
			case View.MeasureSpec.EXACTLY:
				heightMeasure = View.MeasureSpec.makeMeasureSpec(
						Math.min(mMaxHeight, measuredHeight),
						View.MeasureSpec.EXACTLY);
				break;
			default:
				break;
			}
		}
		super.onMeasure(widthMeasure, heightMeasure);
	}

	/**
	 * 描述.
	 * <p>set the maximum height for this view</p>
	 * @param maxHeight 设置高度值
	 * 
	 */
	public void setMaxHeight(final int maxHeight) {
		// requestLayout runs only when the value changes, which avoids needless layout passes.
		if (this.mMaxHeight != maxHeight) {
			this.mMaxHeight = maxHeight;
			requestLayout();
		}
	}

	/**
	 * 描述.
	 * <p>set the maximum width for this view</p>
	 * @param maxWidth
	 *            设置宽度
	 * 
	 */
	public void setMaxWidth(final int maxWidth) {
		if (this.mMaxWidth != maxWidth) {
			this.mMaxWidth = maxWidth;
			requestLayout();
		}
	}
}

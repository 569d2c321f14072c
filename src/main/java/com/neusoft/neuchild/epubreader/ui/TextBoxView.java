/*
 * Drawable that draws one line of text inside its bounds with its own Paint, placed by a
 * horizontal and a vertical alignment code. Setters store the text or alignment and call
 * invalidateSelf so the host redraws. draw skips null or empty text and hands the bounds to
 * doPaint, which computes the start point.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * 自定义文本框
 */
public class TextBoxView extends Drawable {

	/** 顶部显示 */
	public static final int TOP = 1;
	/** 左边显示 */
	public static final int LEFT = 1;
	/** 底部显示 */
	public static final int BOTTOM = 3;
	/** 右侧显示 */
	public static final int RIGHT = 3;
	/** 中间显示 */
	public static final int CENTER = 2;
	// 画笔类
	private final Paint painter;

	private String text = "";
	/**
	 * TOP and LEFT share 1, BOTTOM and RIGHT share 3, and CENTER is 2, so one code means the same
	 * edge on either axis.
	 */
	private int verticalType = TOP;// 顶部
	private int horizontalType = LEFT;// 左侧

	/**
	 * 返回画笔类
	 */
	public Paint getPaint() {
		return painter;
	}

	// 初始化
	public TextBoxView(Context context) {
		painter = new Paint();
	}

	/**
	 * 设置垂直显示类型
	 * 
	 * @param verticalType
	 */
	public void setVerticalType(int verticalType) {
		this.verticalType = verticalType;
		invalidateSelf();
	}

	/**
	 * 设置水平显示类型
	 * 
	 * @param horizontalType
	 */
	public void setHorizontalType(int horizontalType) {
		this.horizontalType = horizontalType;
		invalidateSelf();
	}

	/**
	 * 设置显示文本内容
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (TextUtils.isEmpty(text))
			return;
		// A new RectF is built from the current bounds on each draw, so bound changes take effect
		// without extra state.
		doPaint(canvas, text, new RectF(getBounds()), horizontalType,
				verticalType, painter);
	}

	/**
	 * 绘制
	 * 
	 * @param canvas
	 * @param text
	 * @param domain
	 * @param horizontalType
	 * @param verticalType
	 * @param paint
	 */
	private static void doPaint(Canvas canvas, String text,
			RectF domain, int horizontalType, int verticalType, Paint paint) {

		// 水平居左，这是需要绘制文本时都取的默认值，其他效果通过偏移特定位置实现
		paint.setTextAlign(Paint.Align.LEFT);

		// getTextBounds gives a box relative to the baseline, so area.top is negative for glyphs
		// above it.
		Rect area = new Rect();

		// 获取绘制 文本 的矩形
		paint.getTextBounds(text, 0, text.length(), area);
		// 文本内容的顶部
		float top = area.top;
		// 绘制文本的起点 区域理点
		float leftPoint = domain.left;
		float topPoint = domain.top;

		// 根据水平布局方式，调整文本的水平起点
		if (horizontalType == LEFT) {
			leftPoint = domain.left;
		} else if (horizontalType == CENTER) {
			// For example, a domain 200 wide and text 80 wide start 60 from the left edge; codes
			// other than 1, 2 or 3 keep domain.left.
			leftPoint = domain.left + (domain.width() - area.width()) / 2;
		} else if (horizontalType == RIGHT) {
			leftPoint = (domain.right - area.width());
		}
		// 根据垂直布局方式，调整文本的垂直起点
		if (verticalType == TOP) {
			topPoint = domain.top;
		} else if (verticalType == CENTER) {
			// Vertical centering uses the paint's text size rather than the measured glyph height.
			topPoint = domain.top + (domain.height() - paint.getTextSize()) / 2;
		} else if (verticalType == BOTTOM) {
			topPoint = domain.bottom - paint.getTextSize();
		}

		// Subtracting top moves the baseline down so the glyph tops land at topPoint, e.g. top -20
		// and topPoint 0 give baseline y 20.
		canvas.drawText(text, leftPoint, topPoint - top, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and the color filter go to the shared paint, so they affect all later text
		// drawing.
		painter.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		painter.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Only the glyphs are drawn and the rest of the bounds stays transparent.
		return PixelFormat.TRANSLUCENT;
	}

}

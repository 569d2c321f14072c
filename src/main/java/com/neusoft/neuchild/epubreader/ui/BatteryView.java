/*
 * Draws a battery icon as a Drawable: an outline image plus a fill image whose width follows the
 * charge level, both looked up by resource name. setBatterLevel and setColor both call
 * invalidateSelf, which schedules a redraw. draw places the outline, scaled by scale, at the
 * top-left of the bounds and right-aligns the fill inside it. getIntrinsicWidth and
 * getIntrinsicHeight report the unscaled outline size, while getScaledWidth and getScaledHeight
 * apply scale.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.neusoft.neuchild.epubreader.util.MResource;

/**
 * 电池图标View（用于显示电量信息）
 * 
 */
public class BatteryView extends Drawable {

	/**
	 * Multiplies the outline size in draw and in getScaledWidth/getScaledHeight. setScale does not
	 * invalidate, so the new scale shows only on the next draw.
	 */
	private float scale = 0.8f;
	private final Drawable drawableBattery;
	private final Drawable drawablePower;
	private int level = 0;
	private final Context context;

	public BatteryView(final Context pContext) {
		context = pContext;
		drawableBattery = context.getResources().getDrawable(
				MResource.getIdByName(context, "drawable", "epub_battery"));
		drawablePower = context.getResources().getDrawable(
				MResource.getIdByName(context, "drawable", "epub_battery_power"));
	}

	/**
	 * 描述.
	 * <p>set and draw batter image level </p>
	 * @param batterLevel 0-100
	 */
	public void setBatterLevel(final int batterLevel) {
		if (level != batterLevel) {
			// The change check runs before clamping. For example, passing 150 stores 100, and
			// passing 150 again still differs from 100, so it invalidates again.
			level = Math.max(0, Math.min(batterLevel, 100));
			invalidateSelf();
		}
	}

	/**
	 * 描述.
	 * <p>set battery color and draw</p>
	 * 
	 * @param color
	 *            battery color
	 */
	public void setColor(final int color) {
		drawableBattery.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		drawablePower.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		invalidateSelf();
	}

	/**
	 * Alpha is ignored; only color filters reach the two inner drawables.
	 */
	@Override
	public void setAlpha(final int alpha) {
	}

	@Override
	public void draw(final Canvas canvas) {
		// get view bound
		final Rect bounds = getBounds();
		// draw battery at the top-left corner of bounds
		Rect rect = new Rect();
		// The cast truncates. For example, an intrinsic width of 45 at scale 0.8 gives 36.
		final int scaleWidth = (int) (drawableBattery.getIntrinsicWidth() * scale);
		final int scaleHeight = (int) (drawableBattery.getIntrinsicHeight() * scale);
		rect.left = bounds.left;
		rect.top = bounds.top;
		rect.right = rect.left + scaleWidth;
		rect.bottom = rect.top + scaleHeight;
		drawableBattery.setBounds(rect);
		drawableBattery.draw(canvas);
		// draw battery level
		final int powerWidth = Math.max(drawablePower.getIntrinsicWidth(),
				Math.round(level * scaleWidth / 100.0F));
		// Moving only the left edge keeps the fill flush with the outline's right edge and full
		// outline height, so the fill grows leftward.
		rect.left = rect.left + (scaleWidth - powerWidth);
		drawablePower.setBounds(rect);
		drawablePower.draw(canvas);
	}

	@Override
	public int getOpacity() {

		// Reported as translucent because the images may contain transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicHeight() {
		return drawableBattery.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return drawableBattery.getIntrinsicWidth();
	}

	/**
	 * 描述.
	 * <p>获取缩放后的高度</p>
	 * @return 缩放后高度
	 */
	public int getScaledHeight() {
		return (int) (getIntrinsicHeight() * scale);
	}

	/**
	 * 描述.
	 * <p>获取缩放后的宽度</p>
	 * @return 缩放后宽度
	 */
	public int getScaledWidth() {
		return (int) (getIntrinsicWidth() * scale);
	}

	@Override
	public void setColorFilter(final ColorFilter cf) {
		drawableBattery.setColorFilter(cf);
		drawablePower.setColorFilter(cf);
	}

	/**
	 * 描述.
	 * <p>获取缩放</p>
	 * 
	 * @return 缩放
	 * 
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * 描述.
	 * <p>设置缩放</p>
	 * 
	 * @param scale
	 *            缩放
	 * 
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

}

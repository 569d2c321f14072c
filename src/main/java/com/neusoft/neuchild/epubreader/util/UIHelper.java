/*
 * Converts between pixels and density-independent pixels using the display metrics of the given
 * context, and turns asset files into drawables for view backgrounds.
 */
package com.neusoft.neuchild.epubreader.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.InputStream;

/**
 * Screen sizes in dip, density, dip-to-pixel conversion and background pictures from assets.
 */
public class UIHelper {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidthDip(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The int cast truncates: a 1080-pixel width at density 3.0 gives 360, and 1081 pixels
		// still gives 360.
		return (int) (dm.widthPixels / dm.density);
	}

	public static int getScreenHeightDip(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.heightPixels / dm.density);
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dip at
		// density 1.5 gives 15, and 11 dip gives 16.5 + 0.5, so 17.
		return (int) (dip * getDensity(context) + 0.5f);
	}

	/**
	 * The picture at the given assets path, or null when it cannot be read.
	 */
	public static BitmapDrawable getAssetsDrawable(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
			is.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}

	public static void setViewBackgroundDrawable(View view, Drawable drawable) {
		// View.setBackground needs API level 16 or later.
		view.setBackground(drawable);
	}
}

/*
 * Reads the system brightness setting and sets a brightness override for one window.
 */
package com.neusoft.neuchild.epubreader.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0..255 scale of the system setting.
 */
public class BrightnessTools {

	public static int getSystemScreenBrightness(Activity activity) {
		try {
			return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			// A missing setting reads as full brightness.
			return 255;
		}
	}

	/**
	 * Sets this window's brightness; a negative value hands it back to the system setting.
	 */
	public static void setActivityBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window expects a value from 0 to 1, so 128 becomes about 0.5; the override affects
		// only this window, not the system setting.
		lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}
}

/*
 * Static screen metrics that are filled in once at startup and read from anywhere.
 */
package unnamed;

import android.content.Context;

/**
 * 屏幕尺寸与密度，应用启动时填入。
 */
public class ScreenUtil {
	public static float density;
	public static int densityDpi;
	public static int screenWidth;
	public static int screenHeight;
	public static int widthDp;
	public static int heightDp;

	public static int pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp; for example, 100 px at density 1.5 gives 66.67 + 0.5, which
		// truncates to 67.
		return (int) (px / scale + 0.5f);
	}
}

/*
 * Copies the application's display metrics into the static fields of ScreenUtil once at start-up,
 * so later code can read screen size and density without a context; the dp sizes come from
 * ScreenUtil.pxToDp.
 */
package unnamed;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * 应用启动时的初始化：记录屏幕尺寸与密度。
 */
public class AppInitializer {

	public static void init(Application app) {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		ScreenUtil.density = dm.density;
		ScreenUtil.densityDpi = dm.densityDpi;
		ScreenUtil.screenWidth = dm.widthPixels;
		ScreenUtil.screenHeight = dm.heightPixels;
		ScreenUtil.widthDp = ScreenUtil.pxToDp(app.getApplicationContext(), dm.widthPixels);
		ScreenUtil.heightDp = ScreenUtil.pxToDp(app.getApplicationContext(), dm.heightPixels);
	}
}

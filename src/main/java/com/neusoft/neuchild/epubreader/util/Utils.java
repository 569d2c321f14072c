/*
 * Static helpers for the reader. One is a tablet check that also caches its answer in a static
 * flag. The others get and set sizes, a package name and an activation code in the epub_state
 * preferences file. The setters write with commit, so each call blocks until its values are
 * stored.
 */
package com.neusoft.neuchild.epubreader.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
	
	/**
	 * Set only as a side effect of isTablet; getIsUse600dp returns false until isTablet has run.
	 */
	private static boolean isUse600dp;
	
	/**
	 * 判断是不是平板机
	 * @param context
	 * @return
	 */
	public static boolean isTablet(Context context){
		// A null context is treated as a tablet and leaves isUse600dp unchanged.
		if(context == null){
			return true;
		}
		// The boolean resource id is looked up by its name, isTablet, so the answer comes from
		// whichever resource qualifiers match the device.
		boolean isTablet = context.getResources().getBoolean(MResource.getIdByName(context, "bool", "isTablet"));
		if(isTablet){		
			isUse600dp = true;
		} else {
			isUse600dp = false;
		}
		return isTablet;
	}
	
	public static boolean getIsUse600dp(){
		return isUse600dp;
	}
	
	public static void setEpubStateSize(Context context, final float epubTotalSize, final float epubPageSize){
		SharedPreferences sp = context.getSharedPreferences("epub_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("epub_total_size", epubTotalSize);
		editor.putFloat("epub_page_size", epubPageSize);
		editor.commit();
	}
	public static float getEpubTotalSize(Context context){
		return  context.getSharedPreferences("epub_state", Context.MODE_PRIVATE).getFloat("epub_total_size", 0);
	}
	public static float getEpubPageSize(Context context){
		return  context.getSharedPreferences("epub_state", Context.MODE_PRIVATE).getFloat("epub_page_size", 0);
	}
	/**
	 * The stored package name is never read back here; getAppPackage returns the context's own
	 * package instead.
	 */
	public static void setAppPackage(Context context, final String appPackagename){
		SharedPreferences sp = context.getSharedPreferences("epub_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("epub_app_package", appPackagename);
		editor.commit();
	}
	
	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}
	
	public static void setEpubActivate(Context context, final int epubActivate){
		SharedPreferences sp = context.getSharedPreferences("epub_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("is_epub_activate", epubActivate);
		editor.commit();
	}
	
	public static boolean isEpubActivate(Context context){
		// Only a stored 0 counts as activated; a missing key reads as -998, so an unset state
		// means not activated.
		return context.getSharedPreferences("epub_state", Context.MODE_PRIVATE).getInt("is_epub_activate", -998) == 0;
	}
	
}

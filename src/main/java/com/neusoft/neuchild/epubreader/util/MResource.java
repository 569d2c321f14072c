/*
 * Resolves a host app resource at run time by loading the class named package name + ".R$" +
 * className and reading its public static field called name. Both getters share getField, which
 * logs and returns null on any failure, so callers get 0 or null instead of an exception.
 */
package com.neusoft.neuchild.epubreader.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks the host app's resources up by type and name, through its generated R class, so the
 * reader needs no R of its own. Styleable indexes and arrays are found the same way.
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		Object value = getField(context, className, name);
		// A missing field, or a field of another type such as an int[] asked for as an id, gives
		// 0.
		return value instanceof Integer ? (Integer) value : 0;
	}

	public static int[] getArrayIdByName(Context context, String className, String name) {
		Object value = getField(context, className, name);
		return value instanceof int[] ? (int[]) value : null;
	}

	private static Object getField(Context context, String className, String name) {
		try {
			Class<?> r = Class.forName(context.getPackageName() + ".R$" + className);
			Field field = r.getField(name);
			return field.get(null);
		} catch (Exception e) {
			NeuLog.e("MResource", "no resource " + className + "/" + name);
			return null;
		}
	}
}

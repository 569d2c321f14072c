/*
 * Logging wrapper whose v/d/i/w/e methods all go through print. print calls the matching
 * android.util.Log method by reflection, using the level letter as the method name. Each message
 * is prefixed with the class, method and line number taken from a fixed frame of the current
 * stack.
 */
package com.neusoft.neuchild.epubreader.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NeuLog {
	private static final String VERBOSE = "v";
	private static final String DEBUG = "d";
	private static final String INFO = "i";
	private static final String WARN = "w";
	private static final String ERROR = "e";
	private static final String ASSERT = "wtf";

	private static final Map<String, Integer> priorityMap = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 6653909084652963726L;
		{
			put(VERBOSE, 2);
			put(DEBUG, 3);
			put(INFO, 4);
			put(WARN, 5);
			put(ERROR, 6);
			put(ASSERT, 7);
		}
	};

	private static final boolean mIsLoggableOn = false;

	public static void v(String tag, String msg) {
		print(VERBOSE, tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		print(VERBOSE, tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		print(DEBUG, tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		print(DEBUG, tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		print(INFO, tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		print(INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		print(WARN, tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		print(WARN, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		print(ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		print(ERROR, tag, msg, tr);
	}

	public static void wft(String tag, String msg) {
		print(ASSERT, tag, msg, null);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		print(ASSERT, tag, msg, tr);
	}

	/**
	 * Looks up Log.<type>(String, String) or the variant with a Throwable. Reflection failures are
	 * printed, and the message is then dropped.
	 */
	private static void print(String type, String tag, String msg, Throwable tr) {
		if (!isLoggable(tag, type)) {
			return;
		}
		try {
			if (tr == null) {
				Method m = Log.class.getDeclaredMethod(type, String.class, String.class);
				m.invoke(null, tag, formatMsg(msg));
			} else {
				Method m = Log.class.getDeclaredMethod(type, String.class,
						String.class, Throwable.class);
				m.invoke(null, tag, formatMsg(msg), tr);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private static String formatMsg(String msg) {
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		// The fixed index assumes a public method called print directly; calling from a different
		// depth would report another frame.
		StackTraceElement element = stack[5];
		// Gives messages like "Foo.bar:[42]text".
		final String format = "%s.%s:[%s]%s";
		return String.format(format, element.getClassName(),
				element.getMethodName(), element.getLineNumber(), msg);
	}

	/**
	 * Always true, so every level is logged.
	 */
	private static boolean isLoggable(String tag, String type) {
		return true;
	}
}

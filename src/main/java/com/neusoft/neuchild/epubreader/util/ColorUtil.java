/*
 * Each component is padded to at least two digits, so 5 prints as 05.
 */
package com.neusoft.neuchild.epubreader.util;

/**
 * Colour components to CSS hex text: (58, 53, 49) gives "#3a3531".
 */
public class ColorUtil {
	public static String DextoHex(int r, int g, int b) {
		return String.format("#%02x%02x%02x", r, g, b);
	}
}

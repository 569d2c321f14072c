/*
 * Compile-time switch for the long-press action on images, here turned off.
 */
package com.neusoft.neuchild.epubreader.util;

public class NeuEpubUtils {
    public static final boolean ENABLE_LONG_CLICK_IMAGE = false; // 是否启用长按图片动作
}

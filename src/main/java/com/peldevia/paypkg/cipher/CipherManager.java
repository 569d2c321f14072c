/*
 * Routes decrypt and clear requests to one DecryptCache. It is held in a static field and created
 * from the application context on first use.
 */
package com.peldevia.paypkg.cipher;

import android.content.Context;

public class CipherManager {
    private static DecryptCache cache;

    private static void ensureCache(Context context) {
        if (cache == null) {
            cache = new DecryptCache(context);
        }
    }

    /**
     * Exceptions and linkage errors, such as the native library failing to load, are printed and
     * swallowed, and fallbackPath is returned instead of a decrypted path.
     */
    public static String decryptWithFallback(Context context, String cacheKey, String srcPath, String keyMaterial, String fallbackPath) {
        ensureCache(context.getApplicationContext());
        try {
            return cache.decryptToCache(cacheKey, srcPath, keyMaterial);
        } catch (Exception | LinkageError e) {
            //出错返回加密文件
            e.printStackTrace();
        }
        return fallbackPath;
    }

    public static void clearCache(Context context, String cacheKey) {
        ensureCache(context.getApplicationContext());
        cache.clearEntries(cacheKey);
    }
}

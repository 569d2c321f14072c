/*
 * Entry points that supply the application-wide instance from getInstance() as the context, so
 * callers pass only keys and paths; decryptPath returns the source path itself when decryption
 * fails.
 */
package com.peldevia.paypkg.cipher;

import com.example.kingsunlibrary.application.Kingsun;

public class CipherFacade {

    public static String decryptPath(String cacheKey, String srcPath, String keyMaterial) {
        return CipherManager.decryptWithFallback(Kingsun.getInstance(), cacheKey, srcPath, keyMaterial, srcPath);
    }

    public static void clearCache(String cacheKey) {
        CipherManager.clearCache(Kingsun.getInstance(), cacheKey);
    }

}

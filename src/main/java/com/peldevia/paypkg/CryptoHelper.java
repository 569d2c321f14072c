/*
 * Static helpers for the cipher package: hashing a string into hex, copying a file, and reading or
 * writing one string preference. hashString works through a single MessageDigest created once in
 * the static block and shared by every call. copyFile reports failure as false rather than
 * throwing.
 */
package com.peldevia.paypkg;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoHelper {

    /**
     * Shared across all hashString calls; digest() resets it, so each hash starts from a clean
     * state.
     */
    protected static MessageDigest digest;
    protected static char[] HEX_DIGITS = {};

    static {
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    public static String hashString(String str) {
        // getBytes uses the platform default charset, so the same text can hash differently where
        // that default differs.
        byte[] datainBytes = str.getBytes();
        digest.update(datainBytes, 0, datainBytes.length);
        byte[] sig = digest.digest();
        return toHexString(sig);
    }

    private static String toHexString(byte[] bytes) {
        return encodeHex(bytes, 0, bytes.length);
    }

    /**
     * Writes two characters per byte, so the buffer is presized to len * 2.
     */
    private static String encodeHex(byte[] data, int start, int len) {
        StringBuffer buf = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(data[i], buf);
        }
        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking with 0xf0 before shifting avoids sign extension; for example byte 0xA5 gives
        // indices 10 and 5.
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        buf.append(c0);
        buf.append(c1);
    }

    /**
     * Returns true only after every byte has been copied and flushed; any exception is printed and
     * yields false. Both streams are closed in finally on either path.
     */
    public static boolean copyFile(File source, File target) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(target);
            byte[] b = new byte[1024];
            int n = 0;
            while ((n = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, n);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * commit writes synchronously and its result is ignored.
     */
    public static void savePreference(String prefername, Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefername, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key is absent, which DecryptCache uses to detect a missing cache
     * record.
     */
    public static String getPreference(String prefername, Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefername, Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

}

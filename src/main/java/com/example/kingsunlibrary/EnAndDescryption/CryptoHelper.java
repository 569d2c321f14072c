/*
 * Encrypts course requests and decrypts the server's reply with AES/CBC. getKey or generateKey
 * makes a fresh random key and stores it in a static field. encryptInfo or encrypt then seals a
 * JSON of time, user, course, device and package name with that key, and decrypt or decryptKey
 * opens the reply's Info with the key the caller passes back. Each key call must come before its
 * matching encrypt call, and a new key call replaces the stored key for every instance.
 */
package com.example.kingsunlibrary.EnAndDescryption;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 课程激活接口的请求加密与返回解密：每次请求生成一个随机密钥，Key字段带上该密钥，
 * Info为用它加密的请求信息，服务器返回的Info用同一密钥解密为课程信息。
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** 查询课程（getKey/encryptInfo）使用的密钥 */
    public static String rawKey;

    /** 激活课程（generateKey/encrypt）使用的密钥 */
    public static String privateKey;

    public String getKey() {
        // Overwrites the shared key, so any later encryptInfo uses this newer key.
        rawKey = newKey();
        return rawKey;
    }

    public String generateKey() {
        privateKey = newKey();
        return privateKey;
    }

    public String encryptInfo(String time, String userId, Context context, String courseId, String deviceCode) {
        return encode(rawKey, info(time, userId, context, courseId, deviceCode));
    }

    public String encrypt(String time, String userId, Activity activity, String courseId, String deviceCode) {
        return encode(privateKey, info(time, userId, activity, courseId, deviceCode));
    }

    public JSONObject decrypt(DownloadKey downloadKey, String key) {
        return decode(downloadKey, key);
    }

    public JSONObject decryptKey(DownloadKey downloadKey, String key) {
        return decode(downloadKey, key);
    }

    private static String newKey() {
        // 16 random bytes give an AES-128 key; it is kept as Base64 without line breaks, the form
        // encode and decode read back.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static String info(String time, String userId, Context context, String courseId, String deviceCode) {
        try {
            JSONObject info = new JSONObject();
            info.put("Time", time);
            info.put("UserID", userId);
            info.put("CourseID", courseId);
            info.put("DeviceCode", deviceCode);
            info.put("AppID", context.getPackageName());
            return info.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String encode(String key, String text) {
        try {
            // A fresh IV on every call is written in front of the ciphertext, so the result is
            // Base64 of the IV plus the padded data: 70 bytes of JSON pad to 80, giving 96 bytes
            // and 128 Base64 characters.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null key when no key call came first, gives an empty string
            // instead of an exception.
            return "";
        }
    }

    /**
     * 解密失败（密钥不符、数据不全）时返回null
     */
    private static JSONObject decode(DownloadKey downloadKey, String key) {
        if (downloadKey == null || downloadKey.getInfo() == null || key == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(downloadKey.getInfo(), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Mirrors encode: the first 16 decoded bytes are the IV and the rest is ciphertext;
            // input shorter than that, a padding error or non-JSON plaintext throws and ends in
            // null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(in, 0, 16));
            byte[] data = cipher.doFinal(in, 16, in.length - 16);
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

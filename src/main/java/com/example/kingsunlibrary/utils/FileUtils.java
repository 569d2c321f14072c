/*
 * Static file helpers: a hex digest of a file's bytes, a case-insensitive compare that tolerates a
 * null first value, reading a UTF-8 text file into one string, and making directories on external
 * storage. Reading and directory creation first check isExternalStorageMounted and quietly do
 * nothing when storage is absent. The digest helpers share one static MessageDigest created in the
 * static block, which computeFileMd5 feeds and then resets through digest().
 */
package com.example.kingsunlibrary.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 以流的方式读写文件
 */
public class FileUtils {

    /**
     * Lookup table for hex output; appendHexByte indexes it only with values 0 to 15.
     */
    protected static char hexDigits[] = {};
    protected static MessageDigest messageDigest = null;
    static {
        try {
            messageDigest = MessageDigest.getInstance("");
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Streams the file through the shared digest in 1024-byte chunks and returns two hex
     * characters per result byte. Any exception, checked or not, is rethrown unwrapped, so a
     * caller sees a FileNotFoundException itself rather than a wrapper.
     */
    public static String computeFileMd5(File file) {
        try {
            InputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = fis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, numRead);
            }
            fis.close();
            return bytesToHex(messageDigest.digest());
        } catch (Throwable e) {
            // The throw keyword only satisfies the compiler; rethrow always throws and never
            // returns.
            throw FileUtils.<RuntimeException>rethrow(e);
        }
    }

    private static String bytesToHex(byte[] bytes)
    {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    private static String bytesToHexRange(byte[] bytes, int off, int len)
    {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = off + len;

        for (int i = off; i < end; i++) {
            appendHexByte(bytes[i], sb);
        }

        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb)
    {
        // Masking before the shift keeps negative bytes in range: 0x3C gives indexes 3 and 12, and
        // 0xF0 gives 15 and 0.
        char high = hexDigits[(b & 0xf0) >> 4];
        char low = hexDigits[b & 0x0f];

        sb.append(high);
        sb.append(low);
    }

    /**
     * a为null时返回false，否则忽略大小写比较a和b
     */
    public static boolean isSameIgnoreCase(String a, String b) {
        if (a == null) {
            return false;
        }
        else {
            // A null b also yields false here.
            return a.equalsIgnoreCase(b);
        }
    }


    /**
     * 判断外置存储器是否已挂载
     *
     * @return 已挂载：true，未挂载：false
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 从文件中读取数据
     *
     * @param filePath
     *            文件路径
     * @return 数据
     */
    public static String readTextFile(String filePath) {
        // Returns an empty string when storage is unmounted, the file is missing or reading fails.
        // Lines are joined without their line breaks, so "a" and "b" on two lines come back as
        // "ab".
        String tempString = "";
        File file = new File(filePath);
        if (isExternalStorageMounted() && file.exists()) {
            BufferedReader inputWriter = null;
            try {
                FileInputStream fis = new FileInputStream(filePath);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                inputWriter = new BufferedReader(isr);
                String str = null;
                while ((str = inputWriter.readLine()) != null) {
                    tempString += str;
                }
                inputWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputWriter != null) {
                    try {
                        inputWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return tempString;
    }

    /**
     * 建立目录
     *
     * @param pathString
     *            路径字符串
     */
    public static void createDirectory(String pathString) {
        if (isExternalStorageMounted()) {
            File file = new File(pathString);
            if (!file.exists()) {
                boolean ret = file.mkdirs();
                System.out.println(ret);
            }
        }
    }

    /**
     * 建立目录同时添加".nomedia"文件
     *
     * @param pathString
     *            路径字符串
     */
    public static void createDirWithNoMedia(String pathString) {
        createDirectory(pathString);
        File file = new File(pathString, ".nomedia");
        // If createDirectory made no directory, createNewFile throws an IOException, which is only
        // logged.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 不经包装地重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast targets the type parameter that callers set to RuntimeException, so checked
        // exceptions pass the compiler without being declared or wrapped.
        throw (T) thrown;
    }
}

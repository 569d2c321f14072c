/*
 * Wraps a native recognition library loaded when the class is initialized: one of the init methods
 * is meant to run before analyzeBitmap, which scans the whole bitmap and returns a Result bound to
 * a native handle, or null when the handle is 0. Result reads text and values through that handle
 * and frees it in finalize.
 */
package com.gardanex.ocr;

import android.content.Context;
import android.graphics.Bitmap;

public class Engine {

    static{
        System.loadLibrary("hvocr");//加载动态库
    }

    /**
     * 初始化识别引擎
     * @param context 当前app的上下文
     * @param key 授权key
     * @return 引擎返回的初始化结果
     */
    public static int initWithContext(Context context, String key){
        return init(context, key);
    }

    public static int initWithBytes(byte[] buffer, String key){
        return init(buffer, key);
    }

    public static void release(){
        uninit();
    }

    public static Result analyzeBitmap(Bitmap bitmap){
        // The region covers the full bitmap, from (0,0) to its width and height.
        long handle = analyzeBlk(bitmap, 0,0,  bitmap.getWidth(), bitmap.getHeight());
        if (handle != 0) {
            return new Result(handle);
        }
        return null;
    }

    private static native int init(Context context, String key);

    private static native int init(byte[] buffer, String key);

    private static native void uninit();

    private static native long analyzeBlk(Bitmap bitmap, final int left, final int top, final int right, final int bottom);
    
    private static native String getString(long handle);

    private static native String getNextNO(long handle, String after, int count);
    
    private static native void freeResult(long handle);

    public static class Result {
        private long handle;
        private Result(long handle){
            this.handle = handle;
        }
        public String getText() {
            return Engine.getString(handle);
        }

        public String getNextValue(String after, int count) {
            return Engine.getNextNO(handle, after, count);
        }

        public int getInt() {
            // Requests the next value with no starting point and a count of 6; a null answer maps
            // to 0.
            String s = Engine.getNextNO(handle, null, 6);
            if (s == null) {
                return 0;
            }
            return Integer.parseInt(s);
        }

        @Override
        public void finalize(){
            Engine.freeResult(handle);
            // Zeroing the handle after freeing keeps the field from pointing at released native
            // memory.
            handle = 0;

            try {
                super.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}

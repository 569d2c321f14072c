/*
 * Gson fills these fields from a page's JSON by field name, so each name, including Mulriple, must
 * match its JSON key exactly. There are no setters, so values come only from that parsing.
 */
package com.example.kingsunlibrary.LibMain.bean;

/**
 * 点读页上的一个热点：位置和大小（按747×1046的参考页面），点读音频路径，动画的放大倍数和偏移
 */
public class DialogButtonConfig {

    private float cX;
    private float cY;
    private float Width;
    private float Height;
    private String SoundFilePath;
    private float Mulriple;
    private float OffsetX;
    private float OffsetY;

    public float getcX() {
        return cX;
    }

    public float getcY() {
        return cY;
    }

    public float getWidth() {
        return Width;
    }

    public float getHeight() {
        return Height;
    }

    public String getSoundFilePath() {
        return SoundFilePath;
    }

    public float getMulriple() {
        return Mulriple;
    }

    public float getOffsetX() {
        return OffsetX;
    }

    public float getOffsetY() {
        return OffsetY;
    }
}

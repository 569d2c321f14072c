/*
 * A read-only splash record: every field has a getter and no setter, so id reads 0 and the strings
 * read null unless filled from outside.
 */
package com.dalritro.ierp.bean;

/**
 * 启动页广告：图片在 serverUrl/imgUrl，点击跳转 linkUrl；id 变化时重新下载图片。
 */
public class SplashData {
    private int id;
    private String serverUrl;
    private String imgUrl;
    private String linkUrl;

    public int getId() {
        return id;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}

/*
 * Holds the two parts of an activity image address separately; joining them is left to the caller,
 * and either part may be null.
 */
package com.dalritro.ierp.bean;

/**
 * An activity (splash) image: serverUrl + imgUrl.
 */
public class NetActImage {
    private String serverUrl;
    private String imgUrl;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}

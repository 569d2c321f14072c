/*
 * One banner ad: two strings build the image address and a third gives the tap target; serverUrl
 * and imgUrl can be set, while linkUrl can only be read.
 */
package com.dalritro.ierp.bean;

/**
 * One banner ad: the image is serverUrl + "/" + imgUrl; linkUrl is the page a tap opens.
 */
public class MainPageAd {
    private String serverUrl;
    private String imgUrl;
    private String linkUrl;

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

    public String getLinkUrl() {
        return linkUrl;
    }
}

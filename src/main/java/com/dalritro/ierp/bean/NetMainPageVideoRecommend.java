package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/indexPage.json.
 */
public class NetMainPageVideoRecommend {
    private int code;
    private String message;
    private VideoRecommendPage data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public VideoRecommendPage getData() {
        return data;
    }

    public void setData(VideoRecommendPage data) {
        this.data = data;
    }
}

package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/play/{param}.view.
 */
public class NetVideoDetail {
    private int code;
    private String message;
    private VideoDetailBean data;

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

    public VideoDetailBean getData() {
        return data;
    }

    public void setData(VideoDetailBean data) {
        this.data = data;
    }
}

package com.dalritro.ierp.bean;

/**
 * Reply of /phone/videoComment/insert.save: the new comment.
 */
public class NetVideoCommentsSubmit {
    private int code;
    private String message;
    private VideoComments data;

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

    public VideoComments getData() {
        return data;
    }

    public void setData(VideoComments data) {
        this.data = data;
    }
}

package com.dalritro.ierp.bean;

/**
 * Reply of /phone/videoComment/list.json.
 */
public class NetVideoComments {
    private int code;
    private String message;
    private VideoCommentsPage data;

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

    public VideoCommentsPage getData() {
        return data;
    }

    public void setData(VideoCommentsPage data) {
        this.data = data;
    }
}

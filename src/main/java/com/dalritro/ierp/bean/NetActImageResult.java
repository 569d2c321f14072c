package com.dalritro.ierp.bean;

/**
 * Reply of /phone/banner/activeImg.json.
 */
public class NetActImageResult {
    private int code;
    private String message;
    private ActImagePage data;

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

    public ActImagePage getData() {
        return data;
    }

    public void setData(ActImagePage data) {
        this.data = data;
    }
}

package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/praise.json: data is the new praise count.
 */
public class NetVideoUp {
    private int code;
    private String message;
    private Integer data;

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

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}

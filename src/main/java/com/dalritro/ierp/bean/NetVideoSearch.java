package com.dalritro.ierp.bean;

/**
 * Reply of the video search and filter calls.
 */
public class NetVideoSearch {
    private int code;
    private String message;
    private NetVideoSearchPageParam data;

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

    public NetVideoSearchPageParam getData() {
        return data;
    }

    public void setData(NetVideoSearchPageParam data) {
        this.data = data;
    }
}

package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/collectList.json.
 */
public class NetCollection {
    private int code;
    private String message;
    private CollectionPage data;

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

    public CollectionPage getData() {
        return data;
    }

    public void setData(CollectionPage data) {
        this.data = data;
    }
}

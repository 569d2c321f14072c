package com.dalritro.ierp.bean.topic;

/**
 * Reply of the topic list calls.
 */
public class TopicData {
    private int code;
    private String message;
    private TopicDataPage data;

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

    public TopicDataPage getData() {
        return data;
    }

    public void setData(TopicDataPage data) {
        this.data = data;
    }
}

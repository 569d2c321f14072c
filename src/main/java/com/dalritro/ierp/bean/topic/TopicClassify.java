package com.dalritro.ierp.bean.topic;

import java.util.List;

/**
 * Reply of /phone/video/getTopicalClassify.json.
 */
public class TopicClassify {
    private int code;
    private String message;
    private List<TopicClassifyItem> data;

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

    public List<TopicClassifyItem> getData() {
        return data;
    }

    public void setData(List<TopicClassifyItem> data) {
        this.data = data;
    }
}

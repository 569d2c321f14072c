package com.dalritro.ierp.bean.topic;

/**
 * Reply of /phone/video/topicalCommentPageByTopical.json.
 */
public class TopicCommentData {
    private int code;
    private String message;
    private TopicCommentDataPage data;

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

    public TopicCommentDataPage getData() {
        return data;
    }

    public void setData(TopicCommentDataPage data) {
        this.data = data;
    }
}

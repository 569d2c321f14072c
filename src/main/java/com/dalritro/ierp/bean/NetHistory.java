package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/playedRecordList.json.
 */
public class NetHistory {
    private int code;
    private String message;
    private HistoryPage data;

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

    public HistoryPage getData() {
        return data;
    }

    public void setData(HistoryPage data) {
        this.data = data;
    }
}

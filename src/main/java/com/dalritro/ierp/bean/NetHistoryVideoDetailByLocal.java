package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply of /phone/video/getVideo.json: the courses of the local play records.
 */
public class NetHistoryVideoDetailByLocal {
    private int code;
    private String message;
    private List<NetSpecialVideoCourseInfo> data;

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

    public List<NetSpecialVideoCourseInfo> getData() {
        return data;
    }

    public void setData(List<NetSpecialVideoCourseInfo> data) {
        this.data = data;
    }
}

package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply of /phone/video/fields.json.
 */
public class NetCourseDropTab {
    private int code;
    private String message;
    private List<CourseDropTab> data;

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

    public List<CourseDropTab> getData() {
        return data;
    }

    public void setData(List<CourseDropTab> data) {
        this.data = data;
    }
}

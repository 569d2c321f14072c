package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply of /phone/video/orderField.json.
 */
public class NetCourseOrderField {
    private int code;
    private String message;
    private List<CourseOrderField> data;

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

    public List<CourseOrderField> getData() {
        return data;
    }

    public void setData(List<CourseOrderField> data) {
        this.data = data;
    }
}

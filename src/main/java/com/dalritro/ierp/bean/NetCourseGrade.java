package com.dalritro.ierp.bean;

import com.dalritro.ierp.bean.courseselect.Grade;
import java.util.List;

/**
 * Grades with their subjects.
 */
public class NetCourseGrade {
    private int code;
    private String message;
    private List<Grade> data;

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

    public List<Grade> getData() {
        return data;
    }

    public void setData(List<Grade> data) {
        this.data = data;
    }
}

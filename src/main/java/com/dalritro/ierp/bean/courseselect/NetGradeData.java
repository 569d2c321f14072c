package com.dalritro.ierp.bean.courseselect;

import java.util.List;

/**
 * Reply of /phone/video/findAllMedium.json.
 */
public class NetGradeData {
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

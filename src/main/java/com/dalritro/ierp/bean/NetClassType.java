package com.dalritro.ierp.bean;

/**
 * Reply of /phone/category/allTree.json.
 */
public class NetClassType {
    private int code;
    private String message;
    private ClassTypePage data;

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

    public ClassTypePage getData() {
        return data;
    }

    public void setData(ClassTypePage data) {
        this.data = data;
    }
}

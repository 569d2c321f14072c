package com.dalritro.ierp.bean;

/**
 * Reply of /phone/category/list.json.
 */
public class NetClassTypeSimple {
    private int code;
    private String message;
    private ClassTypeSimplePage data;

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

    public ClassTypeSimplePage getData() {
        return data;
    }

    public void setData(ClassTypeSimplePage data) {
        this.data = data;
    }
}

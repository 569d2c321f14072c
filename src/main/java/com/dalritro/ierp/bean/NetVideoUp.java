/*
 * data is an Integer and may be null, so unboxing it without a check throws a
 * NullPointerException.
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/praise.json: data is the new praise count.
 */
public class NetVideoUp extends BaseBean {
    private Integer data;

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}

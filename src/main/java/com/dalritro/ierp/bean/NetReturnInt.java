/*
 * data is a primitive int, so a missing value reads 0, which cannot be told apart from an explicit
 * 0.
 */
package com.dalritro.ierp.bean;

/**
 * Reply whose data is one number, e.g. /phone/video/cache.json: 1 = the points were charged.
 */
public class NetReturnInt extends BaseBean {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}

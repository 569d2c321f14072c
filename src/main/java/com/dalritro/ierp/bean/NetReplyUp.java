/*
 * data is an Integer, so it can be null; unboxing it without a check throws a
 * NullPointerException.
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/videoComment/updatePraise.save: data is the new praise count.
 */
public class NetReplyUp extends BaseBean {
    private Integer data;

    public Integer getData() {
        return data;
    }

    public void setData(Integer data) {
        this.data = data;
    }
}

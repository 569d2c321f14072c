/*
 * A read-only Integer in data; it may be null, so unbox it with care.
 */
package com.dalritro.ierp.bean;

/**
 * Reply carrying the user's total points.
 */
public class NetTotleIntegral extends BaseBean {
    private Integer data;

    public Integer getData() {
        return data;
    }
}

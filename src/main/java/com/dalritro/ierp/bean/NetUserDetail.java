/*
 * Extends BaseBean with a read-only NetUserDetailData in data.
 */
package com.dalritro.ierp.bean;

/**
 * Reply to the profile request.
 */
public class NetUserDetail extends BaseBean {
    private NetUserDetailData data;

    public NetUserDetailData getData() {
        return data;
    }
}

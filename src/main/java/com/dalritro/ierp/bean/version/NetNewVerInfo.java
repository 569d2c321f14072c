/*
 * Adds one NewVerInfo to BaseBean; data has no setter and is null until written.
 */
package com.dalritro.ierp.bean.version;

import com.dalritro.ierp.bean.BaseBean;

/**
 * Reply to the version check.
 */
public class NetNewVerInfo extends BaseBean {
    private NewVerInfo data;

    public NewVerInfo getData() {
        return data;
    }
}

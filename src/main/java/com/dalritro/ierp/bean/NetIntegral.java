/*
 * Extends BaseBean with a read-only list of Integral entries in data.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply listing the user's points entries.
 */
public class NetIntegral extends BaseBean {
    private List<Integral> data;

    public List<Integral> getData() {
        return data;
    }
}

/*
 * Extends BaseBean with a read-only String in data.
 */
package com.dalritro.ierp.bean;

/**
 * Reply to an SMS code request.
 */
public class NetRequestVCode extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}

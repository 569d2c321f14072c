/*
 * Extends BaseBean with a NetVideoSearchPageParam in data; the results are reached through
 * getData().getRows().
 */
package com.dalritro.ierp.bean;

/**
 * Reply of the video search and filter calls.
 */
public class NetVideoSearch extends BaseBean {
    private NetVideoSearchPageParam data;

    public NetVideoSearchPageParam getData() {
        return data;
    }

    public void setData(NetVideoSearchPageParam data) {
        this.data = data;
    }
}

/*
 * Extends BaseBean with a CollectionPage in data; the rows are reached through
 * getData().getRows().
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/collectList.json.
 */
public class NetCollection extends BaseBean {
    private CollectionPage data;

    public CollectionPage getData() {
        return data;
    }

    public void setData(CollectionPage data) {
        this.data = data;
    }
}

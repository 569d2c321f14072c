/*
 * Holds a page of NetCollectionBean rows and a total; rows stays null until set, so check it
 * before iterating.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of collected videos.
 */
public class CollectionPage {
    private List<NetCollectionBean> rows;
    private int total;

    public List<NetCollectionBean> getRows() {
        return rows;
    }

    public void setRows(List<NetCollectionBean> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

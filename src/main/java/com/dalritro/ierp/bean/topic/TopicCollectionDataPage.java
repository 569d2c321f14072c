/*
 * Getters only: total is 0 and rows null until the fields are written directly, so check rows
 * before iterating.
 */
package com.dalritro.ierp.bean.topic;

import java.util.List;

/**
 * One page of collected or bought topics and their total.
 */
public class TopicCollectionDataPage {
    private int total;
    private List<TopicCollectionItem> rows;

    public int getTotal() {
        return total;
    }

    public List<TopicCollectionItem> getRows() {
        return rows;
    }
}

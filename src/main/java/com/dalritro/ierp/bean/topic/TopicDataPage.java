/*
 * rows is one page of TopicItem entries and total a count beside it; nothing checks that
 * rows.size() stays within total.
 */
package com.dalritro.ierp.bean.topic;

import java.util.List;

/**
 * One page of topics.
 */
public class TopicDataPage {
    private List<TopicItem> rows;
    private int total;

    public List<TopicItem> getRows() {
        return rows;
    }

    public void setRows(List<TopicItem> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

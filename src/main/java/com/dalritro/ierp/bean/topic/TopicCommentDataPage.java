/*
 * rows holds one page of TopicComment entries and total a count; they start as null and 0 and are
 * set by plain setters with no checks.
 */
package com.dalritro.ierp.bean.topic;

import java.util.List;

/**
 * One page of topic comments.
 */
public class TopicCommentDataPage {
    private List<TopicComment> rows;
    private int total;

    public List<TopicComment> getRows() {
        return rows;
    }

    public void setRows(List<TopicComment> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

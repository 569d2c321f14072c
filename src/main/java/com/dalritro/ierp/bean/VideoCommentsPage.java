/*
 * Holds a page of VideoComments and a total; total is an Integer, so it may be null and must be
 * checked before unboxing.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of video comments.
 */
public class VideoCommentsPage {
    private List<VideoComments> rows;
    private Integer total;

    public List<VideoComments> getRows() {
        return rows;
    }

    public void setRows(List<VideoComments> rows) {
        this.rows = rows;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}

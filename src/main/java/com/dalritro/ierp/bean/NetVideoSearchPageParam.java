/*
 * Holds search results as rows of NetSpecialVideoCourseInfo, together with a total.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of a video search: rows and the total count.
 */
public class NetVideoSearchPageParam {
    private List<NetSpecialVideoCourseInfo> rows;
    /**
     * An Integer, not an int, so it can be null; unboxing it without a check throws a
     * NullPointerException.
     */
    private Integer total;

    public List<NetSpecialVideoCourseInfo> getRows() {
        return rows;
    }

    public void setRows(List<NetSpecialVideoCourseInfo> rows) {
        this.rows = rows;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}

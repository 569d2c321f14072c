/*
 * Pairs one page of course rows with a total count. rows is null and total is 0 until set, so
 * check rows before looping over it.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of recommended videos.
 */
public class VideoRecommendPage {
    private List<NetSpecialVideoCourseInfo> rows;
    private int total;

    public List<NetSpecialVideoCourseInfo> getRows() {
        return rows;
    }

    public void setRows(List<NetSpecialVideoCourseInfo> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

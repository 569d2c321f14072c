/*
 * Holds one page of activity images as a list of NetActImage and a total count.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The activity images of /phone/banner/activeImg.json.
 */
public class ActImagePage {
    private List<NetActImage> rows;
    /**
     * total is a primitive int, so an absent value reads as 0.
     */
    private int total;

    public List<NetActImage> getRows() {
        return rows;
    }

    public void setRows(List<NetActImage> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

/*
 * Holds a page of NetHistoryBean rows and a total; rows is null until set, and total defaults to
 * 0.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of play records.
 */
public class HistoryPage {
    private List<NetHistoryBean> rows;
    private int total;

    public List<NetHistoryBean> getRows() {
        return rows;
    }

    public void setRows(List<NetHistoryBean> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

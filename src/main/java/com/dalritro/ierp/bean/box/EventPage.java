/*
 * Pairs one page of EventItem rows with the count of all items. rows is null until set, and total
 * defaults to 0.
 */
package com.dalritro.ierp.bean.box;

import java.util.List;

/**
 * One page of exam news and the total the server holds.
 */
public class EventPage {
    private int total;
    private List<EventItem> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<EventItem> getRows() {
        return rows;
    }

    public void setRows(List<EventItem> rows) {
        this.rows = rows;
    }
}

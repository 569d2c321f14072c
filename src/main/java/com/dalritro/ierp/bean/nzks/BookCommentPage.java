/*
 * One page of BookComment rows with a total count; the setters store what they are given, so rows
 * may be null and total is 0 until set.
 */
package com.dalritro.ierp.bean.nzks;

import java.util.List;

public class BookCommentPage {
    private int total;
    private List<BookComment> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BookComment> getRows() {
        return rows;
    }

    public void setRows(List<BookComment> rows) {
        this.rows = rows;
    }

}

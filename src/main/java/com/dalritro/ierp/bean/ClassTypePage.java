/*
 * Wraps the top level of the category tree as rows plus a total, while deeper levels live in each
 * row's own children list.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The category tree: its top level nodes.
 */
public class ClassTypePage {
    private List<ClassTypeBean> rows;
    private int total;

    public List<ClassTypeBean> getRows() {
        return rows;
    }

    public void setRows(List<ClassTypeBean> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

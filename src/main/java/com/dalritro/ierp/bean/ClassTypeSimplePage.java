/*
 * Holds one page of ClassTypeSimpleBean rows and a total; total is a primitive int, so it reads 0
 * when absent.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of course categories.
 */
public class ClassTypeSimplePage {
    private List<ClassTypeSimpleBean> rows;
    private int total;

    public List<ClassTypeSimpleBean> getRows() {
        return rows;
    }

    public void setRows(List<ClassTypeSimpleBean> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

/*
 * Wraps a status code and a list of BookCategory entries named list; statuscode defaults to 0 and
 * list to null before any setter runs.
 */
package com.dalritro.ierp.bean.nzks;

import java.util.List;

public class ResponseCategory {
    private int statuscode;
    private List<BookCategory> list;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public List<BookCategory> getList() {
        return list;
    }

    public void setList(List<BookCategory> list) {
        this.list = list;
    }

}

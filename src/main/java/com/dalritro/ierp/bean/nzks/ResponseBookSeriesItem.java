/*
 * Wraps a status code and the BookSeriesItem entries of a series under the name goods; the setters
 * store values as given, null included.
 */
package com.dalritro.ierp.bean.nzks;

import java.util.List;

public class ResponseBookSeriesItem {
    private int statuscode;
    private List<BookSeriesItem> goods;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public List<BookSeriesItem> getGoods() {
        return goods;
    }

    public void setGoods(List<BookSeriesItem> goods) {
        this.goods = goods;
    }

}

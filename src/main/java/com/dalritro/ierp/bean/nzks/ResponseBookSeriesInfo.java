/*
 * Wraps a status code and a list of BookSeriesInfo named series; callers wanting one entry must
 * first check that the list is non-null and non-empty.
 */
package com.dalritro.ierp.bean.nzks;

import java.util.List;

public class ResponseBookSeriesInfo {
    private int statuscode;
    private List<BookSeriesInfo> series;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public List<BookSeriesInfo> getSeries() {
        return series;
    }

    public void setSeries(List<BookSeriesInfo> series) {
        this.series = series;
    }

}

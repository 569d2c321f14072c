/*
 * Extends BaseBean with a HistoryPage in data; the records are reached through
 * getData().getRows().
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/playedRecordList.json.
 */
public class NetHistory extends BaseBean {
    private HistoryPage data;

    public HistoryPage getData() {
        return data;
    }

    public void setData(HistoryPage data) {
        this.data = data;
    }
}

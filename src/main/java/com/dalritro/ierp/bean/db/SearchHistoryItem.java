/*
 * Keeps one search key together with the time it was last used.
 */
package com.dalritro.ierp.bean.db;

/**
 * One stored search key (afinal row); date is the time of the last search in milliseconds.
 */
public class SearchHistoryItem {
    private int id;
    private String key;
    /**
     * date holds milliseconds as text. Sort by Long.parseLong(date), not by the String, because as
     * text 999 sorts after 1000.
     */
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}

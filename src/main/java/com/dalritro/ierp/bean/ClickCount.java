/*
 * A click tally for one date and one type: date is text with no format check, type is a plain int
 * code, and count starts at 0.
 */
package com.dalritro.ierp.bean;

/**
 * 某日某类按钮的点击次数。
 */
public class ClickCount {
    private String date;
    private int type;
    private int count;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

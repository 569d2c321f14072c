/*
 * Getters only: total stays 0 and rows stays null until the fields are written directly, so
 * callers should check rows for null.
 */
package com.dalritro.ierp.bean.message;

import java.util.List;

/**
 * One page of system messages and their total.
 */
public class MessageSystemParam {
    private int total;
    private List<MessageSystem> rows;

    public int getTotal() {
        return total;
    }

    public List<MessageSystem> getRows() {
        return rows;
    }
}

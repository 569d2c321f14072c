/*
 * Holds one int, the unread total, which stays 0 unless the field itself is written.
 */
package com.dalritro.ierp.bean.message;

import java.io.Serializable;

/**
 * Unread message count.
 */
public class MessageCount implements Serializable {
    private static final long serialVersionUID = 1L;
    private int total;

    public int getTotal() {
        return total;
    }
}

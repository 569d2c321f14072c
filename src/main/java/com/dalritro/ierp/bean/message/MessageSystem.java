/*
 * Holds one message's text and its date, both plain strings that stay null until filled.
 */
package com.dalritro.ierp.bean.message;

/**
 * One system message.
 */
public class MessageSystem {
    private String content;
    private String date;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}

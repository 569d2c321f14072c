/*
 * Adds a MessageCount payload to the BaseBean fields; data has no setter and is null until
 * written.
 */
package com.dalritro.ierp.bean.message;

import com.dalritro.ierp.bean.BaseBean;

/**
 * Reply carrying the unread message count.
 */
public class NetMessageCount extends BaseBean {
    private MessageCount data;

    public MessageCount getData() {
        return data;
    }
}

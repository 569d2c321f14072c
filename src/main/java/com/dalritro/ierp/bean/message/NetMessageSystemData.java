/*
 * Adds a MessageSystemParam page to the BaseBean fields; data has no setter and is null until
 * written.
 */
package com.dalritro.ierp.bean.message;

import com.dalritro.ierp.bean.BaseBean;

/**
 * Reply carrying a page of system messages.
 */
public class NetMessageSystemData extends BaseBean {
    private MessageSystemParam data;

    public MessageSystemParam getData() {
        return data;
    }
}

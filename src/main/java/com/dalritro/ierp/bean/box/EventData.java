/*
 * Wraps one EventPage in the BaseBean reply shape. Check getData for null before reading total or
 * rows.
 */
package com.dalritro.ierp.bean.box;

import com.dalritro.ierp.bean.BaseBean;

/**
 * BaseBean subclass whose data is an EventPage; null until set.
 */
public class EventData extends BaseBean {
    private EventPage data;

    public EventPage getData() {
        return data;
    }

    public void setData(EventPage data) {
        this.data = data;
    }
}

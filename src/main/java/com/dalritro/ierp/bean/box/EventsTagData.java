/*
 * Wraps the list of EventsTag entries in the BaseBean reply shape. The list is null until set.
 */
package com.dalritro.ierp.bean.box;

import com.dalritro.ierp.bean.BaseBean;
import java.util.List;

/**
 * BaseBean subclass whose data is the list of exam news tags.
 */
public class EventsTagData extends BaseBean {
    private List<EventsTag> data;

    public List<EventsTag> getData() {
        return data;
    }

    public void setData(List<EventsTag> data) {
        this.data = data;
    }
}

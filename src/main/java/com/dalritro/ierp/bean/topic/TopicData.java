/*
 * Adds one TopicDataPage to BaseBean; setData stores the page reference unchanged, and getData
 * returns null until then.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

/**
 * Reply of the topic list calls.
 */
public class TopicData extends BaseBean {
    private TopicDataPage data;

    public TopicDataPage getData() {
        return data;
    }

    public void setData(TopicDataPage data) {
        this.data = data;
    }
}

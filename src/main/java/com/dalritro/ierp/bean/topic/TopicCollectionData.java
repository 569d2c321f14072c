/*
 * Adds one TopicCollectionDataPage to BaseBean; with no setter, data is null until the field is
 * written directly.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

/**
 * Reply carrying a page of collected or bought topics.
 */
public class TopicCollectionData extends BaseBean {
    private TopicCollectionDataPage data;

    public TopicCollectionDataPage getData() {
        return data;
    }
}

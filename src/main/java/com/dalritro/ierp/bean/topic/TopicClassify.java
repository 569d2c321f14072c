/*
 * Adds a list of TopicClassifyItem categories to BaseBean; the list is stored as given and is null
 * until set.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

/**
 * Reply of /phone/video/getTopicalClassify.json.
 */
public class TopicClassify extends BaseBean {
    private List<TopicClassifyItem> data;

    public List<TopicClassifyItem> getData() {
        return data;
    }

    public void setData(List<TopicClassifyItem> data) {
        this.data = data;
    }
}

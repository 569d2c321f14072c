/*
 * Adds one TopicCommentDataPage to BaseBean; unlike TopicCollectionData it has a setter, which
 * stores the page as given.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

/**
 * Reply of /phone/video/topicalCommentPageByTopical.json.
 */
public class TopicCommentData extends BaseBean {
    private TopicCommentDataPage data;

    public TopicCommentDataPage getData() {
        return data;
    }

    public void setData(TopicCommentDataPage data) {
        this.data = data;
    }
}

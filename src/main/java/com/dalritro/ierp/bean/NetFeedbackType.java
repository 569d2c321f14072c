/*
 * Extends BaseBean with a read-only list of FeedbackType in data; there is no setter.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply listing the feedback categories.
 */
public class NetFeedbackType extends BaseBean {
    private List<FeedbackType> data;

    public List<FeedbackType> getData() {
        return data;
    }
}

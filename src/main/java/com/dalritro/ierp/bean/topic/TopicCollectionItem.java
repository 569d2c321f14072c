/*
 * Extends SlideViewHolder around one TopicItem, which has no setter and is null until written.
 */
package com.dalritro.ierp.bean.topic;

import unnamed.SlideViewHolder;

/**
 * One collected or bought topic.
 */
public class TopicCollectionItem extends SlideViewHolder {
    private TopicItem topicItem;

    public TopicItem getTopicItem() {
        return topicItem;
    }
}

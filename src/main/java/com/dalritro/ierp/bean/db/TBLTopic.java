/*
 * Stores one topic that has cached courses, with its title, image and a time. By extending
 * SlideViewHolder, the same object also serves as a list row.
 */
package com.dalritro.ierp.bean.db;

import unnamed.SlideViewHolder;

/**
 * A topic with cached courses: one FinalDb row and a list row.
 */
public class TBLTopic extends SlideViewHolder {
    private int id;
    /**
     * topicId is an int, as in CourseCache and DownStatus, so a topic's downloads can be found by
     * simple equality. id only keys this row.
     */
    private int topicId;
    private String title;
    private String imageUrl;
    /**
     * downloadTime is text, so sorting by it follows the string, not the clock.
     */
    private String downloadTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }
}

/*
 * Describes one course video download for a user: its source address, title and image, three long
 * size counters, a status code, the topic it belongs to, a time as text, and a message. Because it
 * extends SlideViewHolder, the record that is stored and the row the list shows are the same
 * object. Any change to a field here therefore shows in both places.
 */
package com.dalritro.ierp.bean.coursecache;

import unnamed.SlideViewHolder;

/**
 * A cached course video: one FinalDb row (table of this class) and a list row. downStatus: 1 loading, 2 done, 3 failed, 4 paused, 5 starting, 6 queued.
 */
public class CourseCache extends SlideViewHolder {
    private int id;
    private String courseId;
    private String userId;
    private String url;
    private String courseTitle;
    private String image;
    /**
     * The sizes are long, so values past Integer.MAX_VALUE fit without overflow. For progress,
     * divide downloadSize by courseSize: 25 of 100 gives a quarter. Guard courseSize of 0, the
     * default, before dividing.
     */
    private long courseSize;
    private long downloadSize;
    private long speedSize;
    /**
     * No check is made here. Any int is kept as given, and the default 0 matches none of the codes
     * listed above.
     */
    private int downStatus;
    /**
     * topicId is an int here, in DownStatus and in TBLTopic, so a download can be matched to its
     * topic with no conversion.
     */
    private int topicId;
    /**
     * dowloadTime is a String, so any ordering by it is by text, not by time.
     */
    private String dowloadTime;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getCourseSize() {
        return courseSize;
    }

    public void setCourseSize(long courseSize) {
        this.courseSize = courseSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getSpeedSize() {
        return speedSize;
    }

    public void setSpeedSize(long speedSize) {
        this.speedSize = speedSize;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getDowloadTime() {
        return dowloadTime;
    }

    public void setDowloadTime(String dowloadTime) {
        this.dowloadTime = dowloadTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

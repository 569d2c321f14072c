/*
 * Carries a snapshot of one course download: which course and topic it is, a status code, the size
 * so far, the total size and the speed.
 */
package com.dalritro.ierp.bean.coursecache;

/**
 * Download progress posted by CourseCacheService.
 */
public class DownStatus {
    private String courseId;
    private int status;
    private int topicId;
    /**
     * Divide currentSize by totleSize for progress: 512 of 2048 gives 25 percent. When totleSize
     * is 0, skip the division. All three sizes are long, so large files do not overflow.
     */
    private long currentSize;
    private long totleSize;
    private long speedSize;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotleSize() {
        return totleSize;
    }

    public void setTotleSize(long totleSize) {
        this.totleSize = totleSize;
    }

    public long getSpeedSize() {
        return speedSize;
    }

    public void setSpeedSize(long speedSize) {
        this.speedSize = speedSize;
    }
}

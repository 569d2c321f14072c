/*
 * Keeps one course's last play date and the number of seconds played, as a plain bean with getters
 * and setters.
 */
package com.dalritro.ierp.bean;

/**
 * A local play record (kept as JSON in the preferences).
 */
public class VideoPlayProgress {
    private String courseId;
    private String playDate;
    private Integer playedSeconds;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPlayDate() {
        return playDate;
    }

    public void setPlayDate(String playDate) {
        this.playDate = playDate;
    }

    /**
     * This is a boxed Integer, so it is null until set. Unboxing a null value to int throws
     * NullPointerException.
     */
    public Integer getPlayedSeconds() {
        return playedSeconds;
    }

    public void setPlayedSeconds(Integer playedSeconds) {
        this.playedSeconds = playedSeconds;
    }
}

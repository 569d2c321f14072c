/*
 * One play record that joins a course id, the course, a play date string and the position reached.
 */
package com.dalritro.ierp.bean;

import java.io.Serializable;

/**
 * A play record: the course, when it was last played and how far (seconds).
 */
public class NetHistoryBean implements Serializable {
    private String courseId;
    private NetSpecialVideoCourseInfo vc;
    /**
     * playDate is kept as text and is never parsed here.
     */
    private String playDate;
    /**
     * An Integer, not an int, so it can be null when no position is known; unboxing it into an int
     * without a check throws a NullPointerException.
     */
    private Integer playedSeconds;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public NetSpecialVideoCourseInfo getVc() {
        return vc;
    }

    public void setVc(NetSpecialVideoCourseInfo vc) {
        this.vc = vc;
    }

    public String getPlayDate() {
        return playDate;
    }

    public void setPlayDate(String playDate) {
        this.playDate = playDate;
    }

    public Integer getPlayedSeconds() {
        return playedSeconds;
    }

    public void setPlayedSeconds(Integer playedSeconds) {
        this.playedSeconds = playedSeconds;
    }
}

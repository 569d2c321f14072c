/*
 * Extends SlideViewHolder, so each row also carries whatever that class defines; its own two
 * fields stay null until set and are not checked against each other.
 */
package com.dalritro.ierp.bean;

import unnamed.SlideViewHolder;

/**
 * A collected video: its course id and the course.
 */
public class NetCollectionBean extends SlideViewHolder {
    private String courseId;
    private NetSpecialVideoCourseInfo vc;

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
}

/*
 * Packs one command code together with the CourseCache it applies to, for handing to the download
 * service.
 */
package com.dalritro.ierp.bean.coursecache;

/**
 * A command to CourseCacheService: 1 stop, 2 start, 3 remove, 4 remove all.
 */
public class DownCommond {
    private int commondStatus;
    /**
     * The remove-all code names no single course, so a handler for it has no need of this field,
     * which is null until set.
     */
    private CourseCache courseCache;

    public int getCommondStatus() {
        return commondStatus;
    }

    public void setCommondStatus(int commondStatus) {
        this.commondStatus = commondStatus;
    }

    public CourseCache getCourseCache() {
        return courseCache;
    }

    public void setCourseCache(CourseCache courseCache) {
        this.courseCache = courseCache;
    }
}

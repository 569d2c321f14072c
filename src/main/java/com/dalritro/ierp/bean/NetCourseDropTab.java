/*
 * Extends BaseBean with data as a bare list of CourseDropTab, with no page wrapper or total count.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply of /phone/video/fields.json.
 */
public class NetCourseDropTab extends BaseBean {
    private List<CourseDropTab> data;

    public List<CourseDropTab> getData() {
        return data;
    }

    public void setData(List<CourseDropTab> data) {
        this.data = data;
    }
}

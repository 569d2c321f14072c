/*
 * Extends BaseBean with data as a bare list of CourseOrderField, one per sort option, with no
 * total.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply of /phone/video/orderField.json.
 */
public class NetCourseOrderField extends BaseBean {
    private List<CourseOrderField> data;

    public List<CourseOrderField> getData() {
        return data;
    }

    public void setData(List<CourseOrderField> data) {
        this.data = data;
    }
}

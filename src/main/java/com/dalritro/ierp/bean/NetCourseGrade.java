/*
 * Extends BaseBean with data as a bare list of Grade from the courseselect package, with no page
 * wrapper.
 */
package com.dalritro.ierp.bean;

import com.dalritro.ierp.bean.courseselect.Grade;
import java.util.List;

/**
 * Grades with their subjects.
 */
public class NetCourseGrade extends BaseBean {
    private List<Grade> data;

    public List<Grade> getData() {
        return data;
    }

    public void setData(List<Grade> data) {
        this.data = data;
    }
}

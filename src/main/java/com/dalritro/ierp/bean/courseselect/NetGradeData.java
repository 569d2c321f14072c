/*
 * Wraps the grade list in the BaseBean reply shape. Each Grade carries its own subject list, and
 * data is null until set.
 */
package com.dalritro.ierp.bean.courseselect;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

/**
 * Reply of /phone/video/findAllMedium.json.
 */
public class NetGradeData extends BaseBean {
    private List<Grade> data;

    public List<Grade> getData() {
        return data;
    }

    public void setData(List<Grade> data) {
        this.data = data;
    }
}

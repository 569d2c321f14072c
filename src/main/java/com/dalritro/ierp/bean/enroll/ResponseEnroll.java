/*
 * Wraps the event list in the BaseBean reply shape. With no setter, data can only be read, through
 * getData.
 */
package com.dalritro.ierp.bean.enroll;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

/**
 * 活动列表的返回。
 */
public class ResponseEnroll extends BaseBean {
    private List<Enroll> data;

    public List<Enroll> getData() {
        return data;
    }
}

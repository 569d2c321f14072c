/*
 * Wraps a VideoDetailBeanPage as the data payload of a BaseBean response, using a plain getter and
 * setter.
 */
package com.dalritro.ierp.bean.youngspeaker;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 功能：视频详情response
 */

public class SYVideoDetailResponse extends BaseBean {
    private VideoDetailBeanPage data;

    public VideoDetailBeanPage getData() {
        return data;
    }

    public void setData(VideoDetailBeanPage data) {
        this.data = data;
    }
}

/*
 * Wraps a NetSpecialVideoCourseInfo as the data payload of a BaseBean response for video editing,
 * using a plain getter and setter with no checks.
 */
package com.dalritro.ierp.bean.youngspeaker;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;

/**
 * 功能：视频编辑response
 */

public class SYVideoEditResponse extends BaseBean {
    private NetSpecialVideoCourseInfo data;

    public NetSpecialVideoCourseInfo getData() {
        return data;
    }

    public void setData(NetSpecialVideoCourseInfo data) {
        this.data = data;
    }
}

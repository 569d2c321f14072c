/*
 * Extends BaseBean with data as a bare list of NetSpecialVideoCourseInfo, with no page wrapper or
 * total; data stays null until set.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply of /phone/video/getVideo.json: the courses of the local play records.
 */
public class NetHistoryVideoDetailByLocal extends BaseBean {
    private List<NetSpecialVideoCourseInfo> data;

    public List<NetSpecialVideoCourseInfo> getData() {
        return data;
    }

    public void setData(List<NetSpecialVideoCourseInfo> data) {
        this.data = data;
    }
}

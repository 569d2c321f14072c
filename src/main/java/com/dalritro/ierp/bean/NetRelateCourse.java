/*
 * Extends BaseBean with data as a bare list of NetSpecialVideoCourseInfo, the same shape as the
 * data of NetHistoryVideoDetailByLocal.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Reply of /phone/video/showTreeVideo.json: the courses related to one course.
 */
public class NetRelateCourse extends BaseBean {
    private List<NetSpecialVideoCourseInfo> data;

    public List<NetSpecialVideoCourseInfo> getData() {
        return data;
    }

    public void setData(List<NetSpecialVideoCourseInfo> data) {
        this.data = data;
    }
}

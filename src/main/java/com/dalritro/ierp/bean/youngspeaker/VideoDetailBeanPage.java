/*
 * Getters only over a page of NetSpecialVideoCourseInfo rows and a total; rows is null and total 0
 * until the fields are written directly.
 */
package com.dalritro.ierp.bean.youngspeaker;

import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;

import java.util.List;

/**
 * 少年演说家视频的一页：rows 与 total。
 */
public class VideoDetailBeanPage {
    private List<NetSpecialVideoCourseInfo> rows;
    private int total;

    public List<NetSpecialVideoCourseInfo> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }
}

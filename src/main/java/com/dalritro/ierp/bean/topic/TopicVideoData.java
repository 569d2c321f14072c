/*
 * Unlike the paged topic replies, data here is a bare list of NetSpecialVideoCourseInfo with no
 * total beside it, so callers cannot tell from it whether more exist.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import java.util.List;

/**
 * Reply of /phone/video/appVideoByTopical.json: the courses of a topic.
 */
public class TopicVideoData extends BaseBean {
    private List<NetSpecialVideoCourseInfo> data;

    public List<NetSpecialVideoCourseInfo> getData() {
        return data;
    }

    public void setData(List<NetSpecialVideoCourseInfo> data) {
        this.data = data;
    }
}

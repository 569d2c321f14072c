/*
 * Extends BaseBean with a VideoCommentsPage in data; the comments are reached through
 * getData().getRows().
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/videoComment/list.json.
 */
public class NetVideoComments extends BaseBean {
    private VideoCommentsPage data;

    public VideoCommentsPage getData() {
        return data;
    }

    public void setData(VideoCommentsPage data) {
        this.data = data;
    }
}

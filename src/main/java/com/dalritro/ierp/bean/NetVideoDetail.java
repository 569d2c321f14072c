/*
 * Extends BaseBean with a VideoDetailBean in data, which stays null until set.
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/play/{param}.view.
 */
public class NetVideoDetail extends BaseBean {
    private VideoDetailBean data;

    public VideoDetailBean getData() {
        return data;
    }

    public void setData(VideoDetailBean data) {
        this.data = data;
    }
}

/*
 * Extends BaseBean with a VideoRecommendPage in data, which stays null until set.
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/video/indexPage.json.
 */
public class NetMainPageVideoRecommend extends BaseBean {
    private VideoRecommendPage data;

    public VideoRecommendPage getData() {
        return data;
    }

    public void setData(VideoRecommendPage data) {
        this.data = data;
    }
}

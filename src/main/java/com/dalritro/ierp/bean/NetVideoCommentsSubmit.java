/*
 * Extends BaseBean with one VideoComments in data, the same type used for the rows of a comment
 * page.
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/videoComment/insert.save: the new comment.
 */
public class NetVideoCommentsSubmit extends BaseBean {
    private VideoComments data;

    public VideoComments getData() {
        return data;
    }

    public void setData(VideoComments data) {
        this.data = data;
    }
}

/*
 * One comment on a topic: author name, display time, text, and an image address split into
 * materialServerUrl and imageUrl. All five are Strings whose setters store input unchanged. Its
 * fields resemble BookComment's but use different names, so code handling both types has to read
 * each type's own getters.
 */
package com.dalritro.ierp.bean.topic;

/**
 * A rating comment on a topic.
 */
public class TopicComment {
    private String userName;
    private String displayTime;
    private String commentContent;
    private String materialServerUrl;
    private String imageUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getMaterialServerUrl() {
        return materialServerUrl;
    }

    public void setMaterialServerUrl(String materialServerUrl) {
        this.materialServerUrl = materialServerUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

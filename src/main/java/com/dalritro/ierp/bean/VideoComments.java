/*
 * One comment row: the ids of the comment and its author, the author's name, the text, a display
 * time, an image address in two parts, and the praise state.
 */
package com.dalritro.ierp.bean;

/**
 * A comment on a video.
 */
public class VideoComments {
    private String commentId;
    private String userId;
    private String userName;
    private String comment;
    /**
     * Stored as text and never parsed here.
     */
    private String displayTime;
    private String serverUrl;
    private String imgUrl;
    /**
     * A plain int counter with no lower bound; this class never changes it on its own, so a new
     * count only appears after a setPraise call.
     */
    private int praise;
    /**
     * Kept separate from the count, so changing this flag does not change praise; update both when
     * a praise is added or removed.
     */
    private boolean isPraise;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }
}

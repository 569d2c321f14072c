/*
 * Plain holder for one comment on a book: who wrote it, when, the text, and an image address split
 * into serverUrl and imgUrl. Every field is a String with a matching getter and setter that store
 * and return values unchanged, with no checks, so nulls pass straight through.
 */
package com.dalritro.ierp.bean.nzks;

public class BookComment {
    private String userName;
    private String displayTime;
    private String comment;
    private String serverUrl;
    private String imgUrl;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

}

/*
 * Holds one album's id, title, its issue and stage labels, and two address parts. It implements
 * Serializable so the whole object can be serialized in one piece and passed on; every field is an
 * int or a String, and both of those serialize.
 */
package com.dalritro.ierp.bean.crazyenglish;

import java.io.Serializable;

/**
 * One Crazy English album (an issue of one stage). Serializable, since it is handed to the audio screen.
 */
public class CrazyEnglishAlbum implements Serializable {
    private int id;
    private String title;
    /**
     * issue and stage are Strings, so sorting by them orders by text, not by number: as text, 10
     * comes before 9.
     */
    private String issue;
    private String stage;
    private String serverUrl;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

/*
 * Holds one exam news entry: id, title, intro, its publish time as text, and the base of its page
 * address.
 */
package com.dalritro.ierp.bean.box;

/**
 * One exam news item; its page lies under viewUrl, and publishDate reads "yyyy-MM-dd HH:mm:ss".
 */
public class EventItem {
    private String id;
    private String title;
    private String intro;
    /**
     * The publish time is kept as a String. Code that needs a date must parse it with the pattern
     * from the class comment and handle null or a parse failure.
     */
    private String publishDate;
    private String viewUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }
}

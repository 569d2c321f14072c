/*
 * Holds what one article list entry shows: id, title and intro, plus the address parts for its
 * cover image and its page.
 */
package com.dalritro.ierp.bean.article;

/**
 * One article: the cover is serverUrl/imgUrl, and the page lies under viewUrl.
 */
public class ArticleItem {
    private String id;
    private String title;
    private String intro;
    /**
     * All six fields are Strings and are null until set. If serverUrl or imgUrl is null, no usable
     * cover address can be built; with Java string concatenation the text null would end up in the
     * address.
     */
    private String serverUrl;
    private String imgUrl;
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

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }
}

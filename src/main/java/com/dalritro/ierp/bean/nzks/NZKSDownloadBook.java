/*
 * Carries everything needed to fetch one book: its identity, title and cover, its series, the full
 * file address and size, a separate trial address and size, the access type and the user. Being
 * Serializable lets it travel as an intent extra, and since every field is a String or an int, the
 * whole object serializes without further work.
 */
package com.dalritro.ierp.bean.nzks;

import java.io.Serializable;

/**
 * A book handed to NZKSDownloadService in the "data" extra; type 1 trial, 2 free, 3 member.
 */
public class NZKSDownloadBook implements Serializable {
    private String bookId;
    private String title;
    private String coverUrl;
    private String seriesId;
    private String seriesName;
    private String url;
    /**
     * Kept as text, so it must be parsed before it is compared or summed.
     */
    private String size;
    /**
     * Trial file address, paired with trySize; url and size describe the full file.
     */
    private String tryUrl;
    private String trySize;
    /**
     * Plain int with no range check; an unset book carries 0, which matches none of the three
     * types.
     */
    private int type;
    private String userId;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTryUrl() {
        return tryUrl;
    }

    public void setTryUrl(String tryUrl) {
        this.tryUrl = tryUrl;
    }

    public String getTrySize() {
        return trySize;
    }

    public void setTrySize(String trySize) {
        this.trySize = trySize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}

/*
 * Tracks one book for a user from queuing through download and unzip to a stored file. It records
 * the book's ids, title, cover and series, the full and trial sources with their sizes, an access
 * type, a status code, progress, speed, amount done, the saved path and a time.
 */
package com.dalritro.ierp.bean.db;

/**
 * A downloaded or queued nzks book: one afinal row per book. downloadType 1 trial, 2 free, 3 member; status 5 pending, 100 started, 6 loading, 7 unzip, 2 done, 3 error, 4 cancel.
 */
public class TBLBook {
    private int id;
    /**
     * bookId names the book itself, while id keys this row.
     */
    private String bookId;
    private String title;
    private String coverUrl;
    private String seriesId;
    private String seriesName;
    /**
     * url and size describe the full copy; urlTry and sizeTry are the matching pair for the trial
     * copy.
     */
    private String url;
    private String urlTry;
    /**
     * size and sizeTry are Strings, unlike downloadSize, so parse them before comparing them with
     * downloadSize.
     */
    private String size;
    private String sizeTry;
    private int downloadType;
    /**
     * Nothing checks the value here. The default 0 matches none of the listed codes, so a row
     * whose status was never set reads as none of them.
     */
    private int status;
    /**
     * If progress is kept as a percentage, 30 done of 120 gives 30 * 100 / 120 = 25. Multiply
     * before dividing, because the int division 30 / 120 gives 0.
     */
    private int progress;
    /**
     * speed and downloadSize are long, so amounts past Integer.MAX_VALUE fit.
     */
    private long speed;
    private long downloadSize;
    private String filePath;
    /**
     * downloadTime is a String, so ordering by it is by text. Whether that matches time order
     * depends on the format written.
     */
    private String downloadTime;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getUrlTry() {
        return urlTry;
    }

    public void setUrlTry(String urlTry) {
        this.urlTry = urlTry;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSizeTry() {
        return sizeTry;
    }

    public void setSizeTry(String sizeTry) {
        this.sizeTry = sizeTry;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}

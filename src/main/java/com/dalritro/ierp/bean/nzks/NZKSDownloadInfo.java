/*
 * Snapshot of one download's state: status, progress, speed, downloaded size and file path, each
 * with a plain getter and setter. The book id ties each event to its download.
 */
package com.dalritro.ierp.bean.nzks;

/**
 * Download progress event posted by NZKSDownloadService; id is the book id.
 */
public class NZKSDownloadInfo {
    private String id;
    private int status;
    private int progress;
    /**
     * speed and downloadSize are longs, so values above 2^31 - 1 fit without overflow.
     */
    private long speed;
    private long downloadSize;
    /**
     * Null until its setter runs; nothing here ties it to a particular status.
     */
    private String filePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

}

/*
 * Describes one audio track of an album: the id linking it to its album, its file name, the parts
 * of its stream address, its length and size, and three fields the app fills in before a download
 * is saved.
 */
package com.dalritro.ierp.bean.crazyenglish;

/**
 * One audio of an album: it streams from serverUrl followed by downloadUrl; audioDownloadUrl, issue and stage are set by the app before a download.
 */
public class CrazyEnglishAudio {
    private int id;
    /**
     * crazyEnglishId is a String, while CrazyEnglishAlbum.id is an int, so matching an audio to
     * its album needs a conversion such as String.valueOf.
     */
    private String crazyEnglishId;
    private String filename;
    private String serverUrl;
    /**
     * If serverUrl or downloadUrl is null, Java string concatenation writes the text null into the
     * stream address. Check both parts before joining them.
     */
    private String downloadUrl;
    /**
     * These three are null on a freshly parsed object. Copy issue and stage from the album before
     * a download starts.
     */
    private String audioDownloadUrl;
    private String issue;
    private String stage;
    /**
     * length and size are int, so neither can hold a value above Integer.MAX_VALUE. TBLCZAudio
     * keeps the same pair under the names lenght and size.
     */
    private int length;
    private int size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCrazyEnglishId() {
        return crazyEnglishId;
    }

    public void setCrazyEnglishId(String crazyEnglishId) {
        this.crazyEnglishId = crazyEnglishId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAudioDownloadUrl() {
        return audioDownloadUrl;
    }

    public void setAudioDownloadUrl(String audioDownloadUrl) {
        this.audioDownloadUrl = audioDownloadUrl;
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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

/*
 * Records one downloaded audio: the album and audio it came from, its source address, cover,
 * length and size, the saved file name, and its stage and issue labels.
 */
package com.dalritro.ierp.bean.crazyenglish;

/**
 * A downloaded audio (afinal row): the file is name in the Crazy English folder.
 */
public class TBLCZAudio {
    /**
     * id is this row's own key. It is separate from audioId, the track's id at the source.
     */
    private int id;
    /**
     * albumId and audioId are Strings, while CrazyEnglishAlbum.id and CrazyEnglishAudio.id are
     * ints, so convert them when copying them in.
     */
    private String albumId;
    private String audioId;
    private String downloadUrl;
    private String imageUrl;
    /**
     * The field and its accessors use the spelling lenght, so call getLenght and setLenght.
     */
    private int lenght;
    private int size;
    /**
     * name holds only the file name. The full path is the Crazy English folder joined with it, so
     * the folder location is not stored in the row.
     */
    private String name;
    private String stage;
    private String issue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLenght() {
        return lenght;
    }

    public void setLenght(int lenght) {
        this.lenght = lenght;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }
}

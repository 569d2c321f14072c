/*
 * Holds the audio rows of one album with a total count. rows is null until set, and total defaults
 * to 0.
 */
package com.dalritro.ierp.bean.crazyenglish;

import java.util.List;

/**
 * The audios of one album.
 */
public class CrazyEnglishAudioPage {
    private int total;
    private List<CrazyEnglishAudio> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CrazyEnglishAudio> getRows() {
        return rows;
    }

    public void setRows(List<CrazyEnglishAudio> rows) {
        this.rows = rows;
    }
}

/*
 * Pairs one page of albums with the count of all albums. total defaults to 0, and rows is null
 * until set.
 */
package com.dalritro.ierp.bean.crazyenglish;

import java.util.List;

/**
 * One page of albums and the total the server holds.
 */
public class CrazyEnglishAlbumPage {
    private int total;
    private List<CrazyEnglishAlbum> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CrazyEnglishAlbum> getRows() {
        return rows;
    }

    public void setRows(List<CrazyEnglishAlbum> rows) {
        this.rows = rows;
    }
}

/*
 * Wraps one CrazyEnglishAlbumPage in the BaseBean reply shape. getData is null until set, so check
 * it before reading rows.
 */
package com.dalritro.ierp.bean.crazyenglish;

import com.dalritro.ierp.bean.BaseBean;

/**
 * BaseBean subclass whose data is a CrazyEnglishAlbumPage.
 */
public class CrazyEnglishAlbumResponse extends BaseBean {
    private CrazyEnglishAlbumPage data;

    public CrazyEnglishAlbumPage getData() {
        return data;
    }

    public void setData(CrazyEnglishAlbumPage data) {
        this.data = data;
    }
}

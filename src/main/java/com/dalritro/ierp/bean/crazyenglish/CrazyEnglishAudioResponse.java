/*
 * Wraps one CrazyEnglishAudioPage in the BaseBean reply shape. getData is null until set, so check
 * it before reading rows.
 */
package com.dalritro.ierp.bean.crazyenglish;

import com.dalritro.ierp.bean.BaseBean;

/**
 * BaseBean subclass whose data is a CrazyEnglishAudioPage.
 */
public class CrazyEnglishAudioResponse extends BaseBean {
    private CrazyEnglishAudioPage data;

    public CrazyEnglishAudioPage getData() {
        return data;
    }

    public void setData(CrazyEnglishAudioPage data) {
        this.data = data;
    }
}

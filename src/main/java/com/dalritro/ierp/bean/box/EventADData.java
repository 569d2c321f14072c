/*
 * Wraps a list of MainPageAd banners in the BaseBean reply shape. The list is null until set and
 * may be empty.
 */
package com.dalritro.ierp.bean.box;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.MainPageAd;
import java.util.List;

/**
 * BaseBean subclass whose data is the banner list of one exam news tag.
 */
public class EventADData extends BaseBean {
    private List<MainPageAd> data;

    public List<MainPageAd> getData() {
        return data;
    }

    public void setData(List<MainPageAd> data) {
        this.data = data;
    }
}

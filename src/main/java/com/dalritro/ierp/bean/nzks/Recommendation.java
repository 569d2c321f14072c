package com.dalritro.ierp.bean.nzks;

import java.util.List;

/**
 * A titled list of Good items with its own id; goods is stored as given, so it may be null or
 * empty and callers should check before iterating.
 */
public class Recommendation {
    private String id;
    private String title;
    private List<Good> goods;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Good> getGoods() {
        return goods;
    }

    public void setGoods(List<Good> goods) {
        this.goods = goods;
    }

}

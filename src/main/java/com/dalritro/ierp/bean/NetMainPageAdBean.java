/*
 * Extends BaseBean with a nested Page that holds the ads.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Banner list reply: code and message, and the ads as data.rows.
 */
public class NetMainPageAdBean extends BaseBean {
    private Page data;

    public Page getData() {
        return data;
    }

    public void setData(Page data) {
        this.data = data;
    }

    /**
     * Static, so it needs no outer instance to be created; unlike the other page classes, it has
     * rows but no total.
     */
    public static class Page {
        private List<MainPageAd> rows;

        public List<MainPageAd> getRows() {
            return rows;
        }

        public void setRows(List<MainPageAd> rows) {
            this.rows = rows;
        }
    }
}

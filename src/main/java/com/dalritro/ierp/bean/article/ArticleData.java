/*
 * Wraps an article page in the BaseBean reply shape. Check getData for null before reading rows or
 * total.
 */
package com.dalritro.ierp.bean.article;

import com.dalritro.ierp.bean.BaseBean;

/**
 * BaseBean subclass whose data is an ArticlePage; null until set.
 */
public class ArticleData extends BaseBean {
    private ArticlePage data;

    public ArticlePage getData() {
        return data;
    }

    public void setData(ArticlePage data) {
        this.data = data;
    }
}

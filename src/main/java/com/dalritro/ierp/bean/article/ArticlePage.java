/*
 * total counts all articles on the server, not just the rows of this page. rows is null until set.
 */
package com.dalritro.ierp.bean.article;

import java.util.List;

/**
 * One page of articles and the total the server holds.
 */
public class ArticlePage {
    private int total;
    private List<ArticleItem> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ArticleItem> getRows() {
        return rows;
    }

    public void setRows(List<ArticleItem> rows) {
        this.rows = rows;
    }
}

/*
 * Response bean that adds one BookCommentPage as data beyond BaseBean's fields.
 */
package com.dalritro.ierp.bean.nzks;

import com.dalritro.ierp.bean.BaseBean;

public class ResponseBookComment extends BaseBean {
    private BookCommentPage data;

    public BookCommentPage getData() {
        return data;
    }

    public void setData(BookCommentPage data) {
        this.data = data;
    }
}

/*
 * Response bean that adds one QuestionListPage as data to the fields inherited from BaseBean. Data
 * is null until set.
 */
package com.dalritro.ierp.bean.question;

import com.dalritro.ierp.bean.BaseBean;

public class QuestionListResponse extends BaseBean {
    private QuestionListPage data;

    public QuestionListPage getData() {
        return data;
    }

    public void setData(QuestionListPage data) {
        this.data = data;
    }
}

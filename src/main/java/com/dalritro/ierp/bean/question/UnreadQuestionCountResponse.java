/*
 * Response bean that adds one UnreadQuestionCount as data to the fields inherited from BaseBean.
 * Data is null until set.
 */
package com.dalritro.ierp.bean.question;

import com.dalritro.ierp.bean.BaseBean;

public class UnreadQuestionCountResponse extends BaseBean {
    private UnreadQuestionCount data;

    public UnreadQuestionCount getData() {
        return data;
    }

    public void setData(UnreadQuestionCount data) {
        this.data = data;
    }
}

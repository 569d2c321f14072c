/*
 * Adds a typed single Question on top of BaseBean; setData keeps the reference it is given rather
 * than a copy.
 */
package com.dalritro.ierp.bean.question;

import com.dalritro.ierp.bean.BaseBean;

/**
 * BaseBean subclass whose data is one Question; null until set.
 */
public class QuestionResponse extends BaseBean {
    private Question data;

    public Question getData() {
        return data;
    }

    public void setData(Question data) {
        this.data = data;
    }
}

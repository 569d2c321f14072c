/*
 * Adds a typed answer list on top of BaseBean; setData keeps the reference it is given without
 * copying it, so later changes to that list show through.
 */
package com.dalritro.ierp.bean.question;

import com.dalritro.ierp.bean.BaseBean;
import java.util.List;

/**
 * BaseBean subclass whose data is the answer list of a question; null until set.
 */
public class AnswerListResponse extends BaseBean {
    private List<Answer> data;

    public List<Answer> getData() {
        return data;
    }

    public void setData(List<Answer> data) {
        this.data = data;
    }
}

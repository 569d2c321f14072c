/*
 * rows holds only the questions of this page while total counts all of them, so more pages remain
 * while fewer rows than total have been loaded.
 */
package com.dalritro.ierp.bean.question;

import java.util.List;

/**
 * One page of questions: the rows asked for and the total the server holds.
 */
public class QuestionListPage {
    private int total;
    private List<Question> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Question> getRows() {
        return rows;
    }

    public void setRows(List<Question> rows) {
        this.rows = rows;
    }
}

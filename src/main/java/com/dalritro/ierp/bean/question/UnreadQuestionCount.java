/*
 * A single int with a getter and setter; it is 0 until set, which reads as no unread answers.
 */
package com.dalritro.ierp.bean.question;

/**
 * The number of the user's questions with unread answers.
 */
public class UnreadQuestionCount {
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

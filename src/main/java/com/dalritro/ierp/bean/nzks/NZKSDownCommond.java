/*
 * Carries one download command. commondStatus selects an action by int code, and the command
 * targets either a single TBLBook or a list of them, with an optional message.
 */
package com.dalritro.ierp.bean.nzks;

import com.dalritro.ierp.bean.db.TBLBook;

import java.util.List;

public class NZKSDownCommond {
    public static final int COMMOND_STOP = 1;
    public static final int COMMOND_START = 2;
    public static final int COMMOND_REMOVE = 3;
    public static final int COMMOND_REMOVE_ALL = 4;

    /**
     * setCommondStatus accepts any int. The field starts at 0, which matches none of the four
     * constants above until it is set.
     */
    private int commondStatus;
    private TBLBook book;
    private List<TBLBook> books;
    private String message;

    public List<TBLBook> getBooks() {
        return books;
    }

    public void setBooks(List<TBLBook> books) {
        this.books = books;
    }

    public TBLBook getBook() {
        return book;
    }

    public void setBook(TBLBook book) {
        this.book = book;
    }

    public int getCommondStatus() {
        return commondStatus;
    }

    public void setCommondStatus(int commondStatus) {
        this.commondStatus = commondStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Top-level reply with a numeric status code and a list of Book entries; statuscode is 0 and book
 * null until set.
 */
package com.dalritro.ierp.bean.nzks;

import java.util.List;

public class ResponseBook {
    private int statuscode;
    private List<Book> book;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public List<Book> getBook() {
        return book;
    }

    public void setBook(List<Book> book) {
        this.book = book;
    }

}

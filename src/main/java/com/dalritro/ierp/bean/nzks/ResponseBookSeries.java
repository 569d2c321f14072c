/*
 * Reply wrapper holding a status code and the BookSeries cells under the name books; both are
 * stored and returned unchanged, with no checks.
 */
package com.dalritro.ierp.bean.nzks;

import java.util.List;

public class ResponseBookSeries {
    private int statuscode;
    private List<BookSeries> books;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    public List<BookSeries> getBooks() {
        return books;
    }

    public void setBooks(List<BookSeries> books) {
        this.books = books;
    }

}

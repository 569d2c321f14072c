/*
 * Holds the result for one ISBN: the ISBN itself, an error message and the list of DXHBook entries
 * found for it. It is a plain bean with no checks, so each field stays null until set.
 */
package com.dalritro.ierp.bean.dxh;

import java.util.List;

public class DXHISBNInfo {
    private String errMessage;
    private String isbn;
    private List<DXHBook> bookList;

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public List<DXHBook> getBookList() {
        return bookList;
    }

    public void setBookList(List<DXHBook> bookList) {
        this.bookList = bookList;
    }
}

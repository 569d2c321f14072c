/*
 * Holds only the guide number found for a book. It is null until setBookDxh is called.
 */
package com.dalritro.ierp.bean.dxh;

/**
 * ISBN 查到的一本书，bookDxh 为其导学号。
 */
public class DXHBook {
    private String bookDxh;

    public String getBookDxh() {
        return bookDxh;
    }

    public void setBookDxh(String bookDxh) {
        this.bookDxh = bookDxh;
    }
}

/*
 * Pairs a book id with an int membership flag. Both are 0 when not filled in, and a 0 flag reads
 * as not opened.
 */
package com.dalritro.ierp.bean.fzenglish;

/**
 * 用户的点读课本会员：isFzOpenMember 为 0 表示尚未开通。
 */
public class FZMember {
    private int bookId;
    private int isFzOpenMember;

    public int getBookId() {
        return bookId;
    }

    public int getIsFzOpenMember() {
        return isFzOpenMember;
    }
}

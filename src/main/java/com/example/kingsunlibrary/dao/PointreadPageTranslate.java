/*
 * Gson fills each entry of the translation list from JSON keys named like the fields, and equality
 * uses only the page number.
 */
package com.example.kingsunlibrary.dao;

import java.util.List;

/**
 * 一页点读的译文（reciteTranslate.json中的一项），按页码比较
 */
public class PointreadPageTranslate {

    private int PageNum;
    private List<ReciteTranslate> ReciteTranslates;

    public PointreadPageTranslate(int page) {
        this.PageNum = page;
    }

    public int getPageNum() {
        return PageNum;
    }

    public List<ReciteTranslate> getReciteTranslates() {
        return ReciteTranslates;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing by PageNum alone lets new PointreadPageTranslate(3) find page 3 through
        // indexOf or contains on a loaded list, whatever sentences that entry holds.
        return o instanceof PointreadPageTranslate && ((PointreadPageTranslate) o).PageNum == PageNum;
    }

    @Override
    public int hashCode() {
        return PageNum;
    }

    /**
     * 一句的译文
     */
    public static class ReciteTranslate {
        private String ChineseText;

        public String getChineseText() {
            return ChineseText;
        }
    }
}

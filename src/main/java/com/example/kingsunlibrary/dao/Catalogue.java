/*
 * Holds one course's catalogue: download fields for the course, plus a list of units. Each unit
 * has a page range and a list of lessons, and each lesson has its own page range.
 * DownloadKeyInfoDao stores the whole object as Gson JSON under courseId and reads it back, so the
 * field names are the JSON keys of those stored records.
 */
package com.example.kingsunlibrary.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 课程信息（服务器返回并解密后的目录），解压完成后保存在本地
 */
public class Catalogue implements Serializable {

    public String courseId;
    public boolean IsVip;
    /** 非会员可读的单元数 */
    public int MaxUserUinitNum;
    /**
     * Gson matches these capitalised field names to the keys of the JSON it reads and writes, so
     * renaming a field leaves stored records with a key that no longer loads into it.
     */
    private String SourceURL;
    private String SourceMD5;
    private String ZipPath;
    private String UnZipName;
    /**
     * CurrSize is only written through its setter and goes out with the other fields when the
     * object is serialised.
     */
    private int CurrSize;
    private List<CatalogBean> catalog;

    public List<CatalogBean> getCatalog() {
        return catalog;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSourceURL() {
        return SourceURL;
    }

    public String getSourceMD5() {
        return SourceMD5;
    }

    public String getZipPath() {
        return ZipPath;
    }

    public void setZipPath(String zipPath) {
        ZipPath = zipPath;
    }

    public void setCurrSize(int currSize) {
        CurrSize = currSize;
    }

    public String getUnZipName() {
        return UnZipName;
    }

    public void setUnZipName(String unZipName) {
        UnZipName = unZipName;
    }

    /**
     * 一级目录（单元）
     */
    public static class CatalogBean implements Serializable {
        /**
         * Each ConfiglistBean below has a StartingPage and EndingPage of its own, separate from
         * these.
         */
        private String FirstTitle;
        private int StartingPage;
        private int EndingPage;
        private List<ConfiglistBean> configlist;

        public String getFirstTitle() {
            return FirstTitle;
        }

        public int getStartingPage() {
            return StartingPage;
        }

        public int getEndingPage() {
            return EndingPage;
        }

        public List<ConfiglistBean> getConfiglist() {
            return configlist;
        }

        public void setConfiglist(List<ConfiglistBean> configlist) {
            this.configlist = configlist;
        }

        /**
         * 二级目录（课）
         */
        public static class ConfiglistBean implements Serializable {
            private String SecondTitle;
            private int StartingPage;
            private int EndingPage;

            public int getStartingPage() {
                return StartingPage;
            }

            public void setStartingPage(int startingPage) {
                StartingPage = startingPage;
            }

            public int getEndingPage() {
                return EndingPage;
            }

            public String getSecondTitle() {
                return SecondTitle;
            }

            public void setSecondTitle(String secondTitle) {
                SecondTitle = secondTitle;
            }
        }
    }
}

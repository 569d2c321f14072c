/*
 * Describes one read-along book by id, name, grade and term, with its cover address in two parts.
 * It is Serializable and has only getters, so its values come in whole and this class cannot
 * change them.
 */
package com.dalritro.ierp.bean.fzenglish;

import java.io.Serializable;

/**
 * 点读课本：封面地址为 serverUrl + url。
 */
public class FZBook implements Serializable {
    private String id;
    private String bookName;
    private String serverUrl;
    private String url;
    private String dicGrade;
    private String dicTerm;

    public String getId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getDicGrade() {
        return dicGrade;
    }

    public String getDicTerm() {
        return dicTerm;
    }
}

/*
 * Describes one grade by id and name and lists the subjects it offers. subjectList is null until
 * set, so check it before looping.
 */
package com.dalritro.ierp.bean.courseselect;

import java.util.List;

/**
 * A grade and its subjects.
 */
public class Grade {
    private String id;
    private String gradeName;
    private List<Subject> subjectList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public List<Subject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<Subject> subjectList) {
        this.subjectList = subjectList;
    }
}

/*
 * Describes one subject under a grade: its id and name, the two address parts of its icon, and a
 * count.
 */
package com.dalritro.ierp.bean.courseselect;

/**
 * A subject of a grade: its icon (materialServerUrl + relativePath) and number of videos.
 */
public class Subject {
    private String id;
    private String subjectName;
    /**
     * The icon address is the two parts joined by plain concatenation, so exactly one side should
     * carry the separator; otherwise the result has none or two. A null part turns into the text
     * null.
     */
    private String materialServerUrl;
    private String relativePath;
    /**
     * nums is 0 until set.
     */
    private int nums;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getMaterialServerUrl() {
        return materialServerUrl;
    }

    public void setMaterialServerUrl(String materialServerUrl) {
        this.materialServerUrl = materialServerUrl;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }
}

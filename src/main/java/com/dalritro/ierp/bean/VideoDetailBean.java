/*
 * Carries one video's details for playing and display: ids, title, play address, the watch limit,
 * course text, counters, an image address in two parts, size and topic id. Every field has a
 * getter and a setter, so counters can be updated in place. It is Serializable, so a whole detail
 * can be passed as one object.
 */
package com.dalritro.ierp.bean;

import java.io.Serializable;

/**
 * Detail of one video (/phone/video/play/{param}.view). preVideoLen: seconds that may be watched, 0 = all; collectFlag 1 = collected by the user.
 */
public class VideoDetailBean implements Serializable {
    private String courseId;
    private String courseTitle;
    private String playUrl;
    /**
     * Any limit check must treat 0 as no limit before comparing; for example, 300 allows the first
     * 300 seconds, which is five minutes.
     */
    private int preVideoLen;
    private String school;
    private String teacherName;
    /**
     * A string, not a number, so it must be parsed before any arithmetic.
     */
    private String playTimes;
    private String hierarchyRelationText;
    private String courseDescr;
    private String typeId;
    /**
     * Read through isCollectFlag(), which returns the int itself rather than a boolean, so compare
     * the result with 1.
     */
    private int collectFlag;
    /**
     * collectNum and praiseTimes are plain int counters with no lower-bound check, and they change
     * only through their setters.
     */
    private int collectNum;
    private int praiseTimes;
    private String serverUrl;
    /**
     * Kept apart from serverUrl, so an image address needs both.
     */
    private String imagePath;
    /**
     * A long, so values above Integer.MAX_VALUE (2147483647) fit without overflow.
     */
    private long courseSize;
    /**
     * An int, unlike the String ids above, so it reads 0 when unset.
     */
    private int topicId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPreVideoLen() {
        return preVideoLen;
    }

    public void setPreVideoLen(int preVideoLen) {
        this.preVideoLen = preVideoLen;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public String getHierarchyRelationText() {
        return hierarchyRelationText;
    }

    public void setHierarchyRelationText(String hierarchyRelationText) {
        this.hierarchyRelationText = hierarchyRelationText;
    }

    public String getCourseDescr() {
        return courseDescr;
    }

    public void setCourseDescr(String courseDescr) {
        this.courseDescr = courseDescr;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int isCollectFlag() {
        return collectFlag;
    }

    public void setCollectFlag(int collectFlag) {
        this.collectFlag = collectFlag;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getCourseSize() {
        return courseSize;
    }

    public void setCourseSize(long courseSize) {
        this.courseSize = courseSize;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}

/*
 * Carries one question with its author, text, hierarchyText, time, attached images and teacher
 * answers, plus two per-user flags. Every field is a plain value with a getter and setter, and the
 * setters store references unchanged, so the two lists are shared with whoever passed them in.
 * Because the class is Serializable, serializing it fails unless the objects held in its lists are
 * Serializable too; QuestionImage is, and the Answer objects in teacherAnswer must be as well.
 */
package com.dalritro.ierp.bean.question;

import java.io.Serializable;
import java.util.List;

/**
 * A question as the answer endpoints send it. Serializable, since screens hand it on in an intent; isHasCollect and isHadRead are "0" or "1".
 */
public class Question implements Serializable {
    private String id;
    private String userId;
    private String userName;
    private String userImgUrl;
    private String serverUrl;
    private String title;
    private String content;
    private String hierarchyText;
    private String displayTime;
    /**
     * May be null; its setter stores the given list as is, so check it before iterating.
     */
    private List<QuestionImage> questionImgList;
    /**
     * Stored as given and may be null, like the image list; its elements are serialized along with
     * the question.
     */
    private List<Answer> teacherAnswer;
    /**
     * Kept as a String, so checks must compare with "1" rather than test a boolean; null means no
     * value was set.
     */
    private String isHasCollect;
    private String isHadRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHierarchyText() {
        return hierarchyText;
    }

    public void setHierarchyText(String hierarchyText) {
        this.hierarchyText = hierarchyText;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public List<QuestionImage> getQuestionImgList() {
        return questionImgList;
    }

    public void setQuestionImgList(List<QuestionImage> questionImgList) {
        this.questionImgList = questionImgList;
    }

    public List<Answer> getTeacherAnswer() {
        return teacherAnswer;
    }

    public void setTeacherAnswer(List<Answer> teacherAnswer) {
        this.teacherAnswer = teacherAnswer;
    }

    public String getIsHasCollect() {
        return isHasCollect;
    }

    public void setIsHasCollect(String isHasCollect) {
        this.isHasCollect = isHasCollect;
    }

    public String getIsHadRead() {
        return isHadRead;
    }

    public void setIsHadRead(String isHadRead) {
        this.isHadRead = isHadRead;
    }
}

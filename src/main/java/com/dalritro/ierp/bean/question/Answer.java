/*
 * Holds one answer to a question: the answering teacher's id, name, image URL and honor; an audio
 * clip with its length and size; attached images; praise and visit counts; and int flags for
 * charged, accepted and bought. It is Serializable, so it can travel whole through Java
 * serialization, including its image list. Apart from getHonorFormate, which builds a display
 * suffix, all members are plain getters and setters.
 */
package com.dalritro.ierp.bean.question;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Answer implements Serializable {
    /**
     * The getter returns this list itself, not a copy, so a caller that changes it changes this
     * Answer.
     */
    private List<QuestionImage> answerImgList;
    private String serverUrl;
    private String id;
    private String audioUrl;
    private String questionId;
    private String teacherId;
    private String teacherName;
    private String teacherImgUrl;
    private int praises;
    private String createdAt;

    /**
     * displayTime is a separate string from createdAt, and nothing here derives one from the
     * other.
     */
    private String displayTime;

    private int audioLength;
    private int audioSize;

    /**
     * These flags are ints, not booleans, and both are 0 when never set.
     */
    private int isCharged;
    private int isAccepted;

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    /**
     * visitNum is declared after its accessors, and field order has no effect on behaviour.
     */
    private int visitNum;
    public int getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(int isAccepted) {
        this.isAccepted = isAccepted;
    }
    private String honor;//个人荣誉


    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getHonor() {
        return honor;
    }

    /**
     * Returns "" when honor is null or empty. Otherwise it returns honor prefixed with a spaced
     * middle dot, so honor "X" gives " · X", ready to append to other text.
     */
    public String getHonorFormate() {
        if (TextUtils.isEmpty(honor)) {
            return "";
        }
        return " · " + honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    /**
     * isBuy is another int flag that defaults to 0.
     */
    private int isBuy;

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public int getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherImgUrl() {
        return teacherImgUrl;
    }

    public void setTeacherImgUrl(String teacherImgUrl) {
        this.teacherImgUrl = teacherImgUrl;
    }

    public List<QuestionImage> getAnswerImgList() {
        return answerImgList;
    }

    public void setAnswerImgList(List<QuestionImage> answerImgList) {
        this.answerImgList = answerImgList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getPraises() {
        return praises;
    }

    public void setPraises(int praises) {
        this.praises = praises;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getIsCharged() {
        return isCharged;
    }

    public void setIsCharged(int isCharged) {
        this.isCharged = isCharged;
    }
}

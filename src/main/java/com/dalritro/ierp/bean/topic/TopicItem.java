/*
 * Holds one topic record as plain fields with getters and setters, mixing descriptive text, file
 * and audio locations, pricing, and per-user status flags. No method does more than read or write
 * its field, so there are no checks, defaults or derived values: unset strings stay null and unset
 * numbers stay 0 or 0.0f. It implements Serializable, so an instance can travel whole in an Intent
 * extra or Bundle as long as every field stays serializable; all current fields are primitives or
 * strings.
 */
package com.dalritro.ierp.bean.topic;

import java.io.Serializable;

/**
 * 功能：课题item
 */

public class TopicItem implements Serializable {
    private int id;// 课题id
    private String topicalName;// 课题名
    private String topicalDescr;// 课题描述
    private String suitObject;// 适用对象
    private String studyTarget;// 学习目标
    private String relativePath;//文件路径
    /**
     * The charge type is an int code, and nothing here ties it to rmbprice or pointPrice; both
     * prices are stored on their own whatever the code says.
     */
    private int isCharged;// 资费类型
    private float rmbprice;// 人民币价格
    private int pointPrice;// 积分价格
    private int topicalPoints;
    /**
     * The bought, collected and commented states are strings rather than booleans, so callers must
     * agree on their text values; this class gives them no meaning.
     */
    private String isBuy;//是否已购买
    private String isCollect;//是否已收藏
    private String isComment;//是否已评论
    /**
     * The audio URL is kept apart from relativePath and adminServerUrl, and no method here joins
     * them into one address.
     */
    private String audioPlayUrl;//音频播放url
    private String adminServerUrl;

    public String getAudioPlayUrl() {
        return audioPlayUrl;
    }

    public void setAudioPlayUrl(String audioPlayUrl) {
        this.audioPlayUrl = audioPlayUrl;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopicalName() {
        return topicalName;
    }

    public void setTopicalName(String topicalName) {
        this.topicalName = topicalName;
    }

    public String getTopicalDescr() {
        return topicalDescr;
    }

    public void setTopicalDescr(String topicalDescr) {
        this.topicalDescr = topicalDescr;
    }

    public String getSuitObject() {
        return suitObject;
    }

    public void setSuitObject(String suitObject) {
        this.suitObject = suitObject;
    }

    public String getStudyTarget() {
        return studyTarget;
    }

    public void setStudyTarget(String studyTarget) {
        this.studyTarget = studyTarget;
    }

    public int getIsCharged() {
        return isCharged;
    }

    public void setIsCharged(int isCharged) {
        this.isCharged = isCharged;
    }

    public float getRmbprice() {
        return rmbprice;
    }

    public void setRmbprice(float rmbprice) {
        this.rmbprice = rmbprice;
    }

    public int getPointPrice() {
        return pointPrice;
    }

    public void setPointPrice(int pointPrice) {
        this.pointPrice = pointPrice;
    }

    public int getTopicalPoints() {
        return topicalPoints;
    }

    public void setTopicalPoints(int topicalPoints) {
        this.topicalPoints = topicalPoints;
    }

    public String getAdminServerUrl() {
        return adminServerUrl;
    }

    public void setAdminServerUrl(String adminServerUrl) {
        this.adminServerUrl = adminServerUrl;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }
}

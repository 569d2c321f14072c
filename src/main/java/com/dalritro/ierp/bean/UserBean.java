/*
 * Holds the signed-in user: id and token, names, phone state, the image address in two parts,
 * points, and a member list. Every field except realname has a setter, so the object can be
 * updated in place, while realname can only be read.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The signed-in user.
 */
public class UserBean {
    private String userId;
    /**
     * A plain string; nothing in this class checks or expires it.
     */
    private String token;
    private String nickname;
    /**
     * Has a getter but no setter, so it stays null unless filled from outside the methods shown.
     */
    private String realname;
    private String phoneNumber;
    /**
     * An int, not a boolean, so an unset value reads 0; the meaning of other values is not fixed
     * here.
     */
    private int isBindingPhone;
    private String materialServerUrl;
    /**
     * Kept apart from materialServerUrl, so both are needed to build the image address.
     */
    private String imgUrl;
    /**
     * A primitive int, so an absent value reads 0.
     */
    private int totalPoints;
    private String teacher;
    private String guardCode;
    /**
     * Stays null until set, so check it before iterating.
     */
    private List<UserMember> memberList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getIsBindingPhone() {
        return isBindingPhone;
    }

    public void setIsBindingPhone(int isBindingPhone) {
        this.isBindingPhone = isBindingPhone;
    }

    public String getMaterialServerUrl() {
        return materialServerUrl;
    }

    public void setMaterialServerUrl(String materialServerUrl) {
        this.materialServerUrl = materialServerUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getGuardCode() {
        return guardCode;
    }

    public void setGuardCode(String guardCode) {
        this.guardCode = guardCode;
    }

    public List<UserMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<UserMember> memberList) {
        this.memberList = memberList;
    }
}

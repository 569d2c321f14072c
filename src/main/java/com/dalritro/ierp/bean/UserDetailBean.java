/*
 * Holds the editable profile as ten strings, each with a getter and a setter, none of them checked
 * or parsed here.
 */
package com.dalritro.ierp.bean;

/**
 * The user's editable profile.
 */
public class UserDetailBean {
    private String nickname;
    /**
     * Unlike realname in UserBean, this one has a setter.
     */
    private String realname;
    /**
     * sex and identity are free strings; NetUserDetailData carries IdentityBean options alongside
     * this profile, but nothing here checks identity against them.
     */
    private String sex;
    private String identity;
    /**
     * Text with no format check, so any caller that parses it must handle whatever shape arrives.
     */
    private String birthday;
    private String qq;
    private String addresses;
    private String school;
    /**
     * imgUrl and materialServerUrl are stored separately, as in UserBean, and both are needed for
     * a full image address.
     */
    private String imgUrl;
    private String materialServerUrl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddresses() {
        return addresses;
    }

    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMaterialServerUrl() {
        return materialServerUrl;
    }

    public void setMaterialServerUrl(String materialServerUrl) {
        this.materialServerUrl = materialServerUrl;
    }
}

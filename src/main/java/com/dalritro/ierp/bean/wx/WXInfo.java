/*
 * Read-only holder for five user values; sex is kept as a String, and since no setters exist, the
 * fields stay null until written directly.
 */
package com.dalritro.ierp.bean.wx;

/**
 * WeChat user info returned by the sns/userinfo call.
 */
public class WXInfo {
    private String openid;
    private String nickname;
    private String sex;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}

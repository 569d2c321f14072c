/*
 * Reuses UserDetailBean as data; it is read-only here, since there is no setter.
 */
package com.dalritro.ierp.bean;

/**
 * Reply to a profile update; data carries the saved nickname.
 */
public class NetUserInfoUpdateDetail extends BaseBean {
    private UserDetailBean data;

    public UserDetailBean getData() {
        return data;
    }
}

/*
 * Extends BaseBean with a UserBean in data, which stays null until set.
 */
package com.dalritro.ierp.bean;

/**
 * Reply to a login or register: the signed-in user.
 */
public class NetUserLogin extends BaseBean {
    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}

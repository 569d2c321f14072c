/*
 * A read-only pair: identity lists the options for the profile's identity field, and user holds
 * the profile itself.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Profile reply data: the identity options and the user's profile.
 */
public class NetUserDetailData {
    private List<IdentityBean> identity;
    private UserDetailBean user;

    public List<IdentityBean> getIdentity() {
        return identity;
    }

    public UserDetailBean getUser() {
        return user;
    }
}

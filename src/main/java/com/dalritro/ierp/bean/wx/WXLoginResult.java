/*
 * Carries the outcome of a WeChat login as a status code, an optional WXInfo payload and a
 * message, all set and read through plain accessors with no checks or defaults.
 */
package com.dalritro.ierp.bean.wx;

/**
 * 功能：微信登陆result
 */

public class WXLoginResult {
    private int status;
    private WXInfo wxInfo;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public WXInfo getWxInfo() {
        return wxInfo;
    }

    public void setWxInfo(WXInfo wxInfo) {
        this.wxInfo = wxInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

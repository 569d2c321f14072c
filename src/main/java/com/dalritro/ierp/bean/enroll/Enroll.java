/*
 * Carries one event's display fields and its two page addresses. All are Strings with only
 * getters, so this class offers no way to change them.
 */
package com.dalritro.ierp.bean.enroll;

/**
 * 一个活动：图片、标题、简介、起止时间，详情页地址与报名页地址（报名页地址后接 token）。
 */
public class Enroll {
    private String imgUrl;
    private String title;
    private String content;
    /**
     * startTime and endTime are text. Deciding whether an event is open needs them parsed first.
     */
    private String startTime;
    private String endTime;
    private String detail;
    private String register;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDetail() {
        return detail;
    }

    public String getRegister() {
        return register;
    }
}

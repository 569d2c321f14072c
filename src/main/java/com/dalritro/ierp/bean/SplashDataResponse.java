/*
 * Extends BaseBean with a read-only SplashData in data.
 */
package com.dalritro.ierp.bean;

/**
 * 启动页广告接口的返回。
 */
public class SplashDataResponse extends BaseBean {
    private SplashData data;

    public SplashData getData() {
        return data;
    }
}

package com.dalritro.ierp.bean;

/**
 * 登录完成后的广播
 */
public class EventLogin {
}

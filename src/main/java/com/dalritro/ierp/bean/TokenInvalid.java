package com.dalritro.ierp.bean;

/**
 * 登录过期的广播
 */
public class TokenInvalid {
}

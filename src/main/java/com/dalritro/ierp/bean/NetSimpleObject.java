package com.dalritro.ierp.bean;

/**
 * Reply with no data read.
 */
public class NetSimpleObject extends BaseBean {
}

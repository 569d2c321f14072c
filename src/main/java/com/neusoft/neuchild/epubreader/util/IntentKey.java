/*
 * String keys for extras passed to the EPUB reader: user ID, mobile number, goods ID and request
 * source.
 */
package com.neusoft.neuchild.epubreader.util;

public class IntentKey {
	/**
	 * key:	用户ID
	 */
	public static final String INTENT_KEY_USER_ID = "epub_reader_user_id";
	/**
	 * key:手机号
	 */
	public static final String INTENT_KEY_MOBILE = "epub_reader_mobile";
	/**
	 * key:goods_id
	 */
	public static final String INTENT_KEY_GOODS_ID = "epub_reader_goods_id";
	/**
	 * key:请求源
	 */
	public static final String INTENT_KEY_SOURCE = "epub_reader_source";
}

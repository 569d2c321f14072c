package com.dalritro.ierp.bean.news;

/**
 * The data of ResponseHomeNew. Nothing in the app reads its content, so it holds no fields.
 */
public class HomeNewPage {
}

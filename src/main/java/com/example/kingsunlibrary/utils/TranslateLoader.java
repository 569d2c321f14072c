/*
 * Loads the per-page translation list: JsonLoader.readText gets the text, and Gson maps it onto
 * PointreadPageTranslate objects.
 */
package com.example.kingsunlibrary.utils;

import com.example.kingsunlibrary.dao.PointreadPageTranslate;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 读取课程目录下的 reciteTranslate.json：每页一项，含该页各句的中文译文
 */
public class TranslateLoader {

    /**
     * @return 各页译文，文件不存在或格式不对时为 null
     */
    public static List<PointreadPageTranslate> load(String path) {
        String text = JsonLoader.readText(path);
        if (text == null) {
            return null;
        }
        try {
            // The TypeToken supplies the List element type, which Gson cannot recover from a plain
            // class; malformed JSON raises JsonParseException and ends in null.
            return new Gson().fromJson(text, new TypeToken<List<PointreadPageTranslate>>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}

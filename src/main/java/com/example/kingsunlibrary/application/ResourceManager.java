/*
 * Removes a folder and everything under it by walking the tree depth first.
 */
package com.example.kingsunlibrary.application;

import android.content.Context;

import java.io.File;

/**
 * 课程资源文件管理
 */
public class ResourceManager {

    /**
     * 删除资源文件夹及其下所有文件
     */
    public static void delete(String path, Context context) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // Children are removed before their folder because File.delete fails on a folder that is
        // not empty; listFiles gives null when the folder cannot be read, and then only the folder
        // itself is tried.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}

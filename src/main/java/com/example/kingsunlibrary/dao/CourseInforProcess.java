/*
 * Keeps the Context it is given and defines no other behaviour.
 */
package com.example.kingsunlibrary.dao;

import android.content.Context;

/**
 * 课程下载信息处理
 */
public class CourseInforProcess {

    private Context context;

    public CourseInforProcess(Context context) {
        this.context = context;
    }
}

/*
 * Keeps one SQLite row per course: save writes the Catalogue as Gson JSON keyed by its course id,
 * and getByCourse turns that JSON back into a Catalogue.
 */
package com.example.kingsunlibrary.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

/**
 * 已下载并解压的课程记录（本地数据库），按课程ID保存课程信息
 */
public class DownloadKeyInfoDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "kingsun_course.db";
    private static final String TABLE = "DownloadKeyInfo";
    private Gson gson = new Gson();

    public DownloadKeyInfoDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CourseId is the primary key, so a course has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (CourseId TEXT PRIMARY KEY, Info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Catalogue getByCourse(String courseId) {
        // Returns null when no row matches; the cursor is closed in finally on both the found and
        // the not-found path.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT Info FROM " + TABLE + " WHERE CourseId = ?", new String[]{courseId});
        try {
            if (cursor.moveToFirst()) {
                return gson.fromJson(cursor.getString(0), Catalogue.class);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public void save(Catalogue catalogue) {
        ContentValues values = new ContentValues();
        values.put("CourseId", catalogue.getCourseId());
        values.put("Info", gson.toJson(catalogue));
        // replace removes any row with the same CourseId before inserting, so saving a course
        // again overwrites its earlier record.
        getWritableDatabase().replace(TABLE, null, values);
    }
}

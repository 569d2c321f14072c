/*
 * Singleton wrapper around a FinalDb database file in FileManager's database directory, with
 * queries and deletes for cached courses, topics, and books. Before FinalDb opens the file, the
 * constructor deletes it if its SQLite user version is below DB_VERSION, so the tables are rebuilt
 * from scratch. Where clauses are built by string concatenation. Course deletes remove both the
 * rows and each course's folder under the course-cache path.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.db.TBLBook;
import com.dalritro.ierp.bean.db.TBLTopic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class CacheDatabase {
    private final String DB_NAME = "ierp_db";
    /**
     * An existing file whose stored user version is lower than this value is discarded on startup.
     */
    private final int DB_VERSION = 0;
    private FinalDb db;
    private FileManager storage;
    private static CacheDatabase instance;

    public FinalDb getDb(){
        return db;
    }

    private CacheDatabase(Context context) {
        try {
            storage = new FileManager();
            storage.ensureDir(storage.getDbPath());
            File file = new File(storage.getDbPath() + File.separator + DB_NAME);
            if (file.exists()) {
                // Opened only to read the stored version before deciding whether to delete the
                // file.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(storage.getDbPath() + File.separator + DB_NAME, null);
                if (db.getVersion() < DB_VERSION) {
                    db.close();
                    file.delete();
                }
            }
            // If anything above throws, db stays null; methods that check db then return empty
            // results or null.
            db = FinalDb.create(context, storage.getDbPath(), DB_NAME, false, DB_VERSION, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CacheDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDatabase(context);
        }
        return instance;
    }

    // 转义单引号,防止拼接 SQL 时被注入
    private static String escape(Object value) {
        // String.valueOf turns null into "null". Doubling a quote turns O'Brien into O''Brien
        // inside the quoted literal.
        return String.valueOf(value).replace("'", "''");
    }

    //课
    public List<CourseCache> listCourseCaches(int unitId) {
        String whereSql = "topicId='" + unitId + "'";
        List<CourseCache> list = new ArrayList<>();
        if (db != null && storage != null) {
            // Returns an empty list when db or storage is missing. Rows are ordered by the
            // dowloadTime column, newest first.
            list = db.findAllByWhere(CourseCache.class, whereSql, "dowloadTime desc");
        }
        return list;
    }


    //主题
    public List<TBLTopic> listTopics() {
        if (db != null) {
            // Rows are ordered by downloadTime, newest first; with no db an empty list is
            // returned.
            return db.findAllByWhere(TBLTopic.class, " id > '0' ", "downloadTime desc");
        }
        return new ArrayList<>();
    }

    public void deleteTopic(int topicId) {
        String whereSql = "topicId='" + topicId + "'";
        // The topic row with id 0 is kept, but its courses and their folders are still deleted
        // below.
        if (topicId != 0) {//保留未分类主题
            db.deleteByWhere(TBLTopic.class, whereSql);
        }

        //删除课程文件夹
        List<CourseCache> list = db.findAllByWhere(CourseCache.class, whereSql,
                "dowloadTime desc");
        for (CourseCache cache : list) {
            storage.deletePath(storage.getCourseCachePath() + File.separator + cache.getCourseId());
        }

        //删除主题下课程数据
        db.deleteByWhere(CourseCache.class, whereSql);
    }

    public void deleteAllCourses() {
        //删除课程文件夹
        List<CourseCache> list = db.findAllByWhere(CourseCache.class, "", "dowloadTime desc");
        for (CourseCache cache : list) {
            storage.deletePath(storage.getCourseCachePath() + File.separator + cache.getCourseId());
        }
        //删除全部课程数据
        db.deleteAll(CourseCache.class);
    }

    public void deleteCourse(CourseCache course) {
        if (db != null) {
            String whereSql = "courseId='" + escape(course.getCourseId()) + "'";
            // The row is deleted first; the folder path uses the raw course id, not the escaped
            // one.
            db.deleteByWhere(CourseCache.class, whereSql);
            storage.deletePath(storage.getCourseCachePath() + File.separator + course.getCourseId());
        }
    }

    public CourseCache findCourse(String courseId) {
        List<CourseCache> courses = null;
        if (db != null) {
            String whereSql = "courseId='" + escape(courseId) + "'";
            courses = db.findAllByWhere(CourseCache.class, whereSql);
        }
        if (courses != null && courses.size() > 0) {
            // Returns the first match if several rows share the id.
            return courses.get(0);
        }
        return null;
    }

    public TBLBook findBook(String bookId) {
        List<TBLBook> books = null;
        if (db != null) {
            String whereSql = "bookId='" + escape(bookId) + "'";
            books = db.findAllByWhere(TBLBook.class, whereSql);
        }
        if (books != null && books.size() > 0) {
            return books.get(0);
        }
        return null;
    }

    public void deleteBook(TBLBook tblBook) {
        if (db != null) {
            // Deletes the row, then the file at the path stored in it.
            db.delete(tblBook);
            storage.deletePath(tblBook.getFilePath());
        }
    }
}

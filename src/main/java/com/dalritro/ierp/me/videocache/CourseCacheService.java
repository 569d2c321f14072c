/*
 * Runs course downloads in the background, driven by EventBus. It takes DownCommond events and
 * posts DownStatus back to CourseCacheFragment. At most one FinalHttp download is tracked at a
 * time, through downloading, downloadHandler and currentCourseId. A start request that arrives
 * while busy marks the course 6 in the database, and startNextDownload, reached through onFinish,
 * later starts the first status-6 row. New videos come in the intent's "data" extra and are
 * prepared on a single-thread executor. The static methods give helpers built with this service,
 * such as DownloadCallback and PrepareDownloadRunnable, access to its private state.
 */
package com.dalritro.ierp.me.videocache;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.coursecache.DownStatus;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

import org.greenrobot.eventbus.Subscribe;

import unnamed.CacheDirHelper;
import unnamed.DbManager;
import unnamed.DownloadCallback;
import unnamed.EventBusHelper;
import unnamed.PrepareDownloadRunnable;

public class CourseCacheService extends Service {

    public static final String TAG = CourseCacheService.class.getSimpleName();
    private FinalDb db;
    private long currentSize;
    private long totalSize;
    private ExecutorService executor;
    /**
     * One instance is reused by each startDownload post; the stop branch of the command handler
     * builds its own instead.
     */
    private DownStatus status;
    /**
     * Set true by startDownload and false by stop, remove of the running course, clear-all and
     * onDestroy; it decides whether a start runs now or is queued.
     */
    private boolean downloading;
    private CacheDirHelper storage;
    private HttpHandler downloadHandler;
    private CourseCache currentCourse;
    /**
     * Used both for the current where clause and to spot a remove command aimed at the running
     * course.
     */
    private String currentCourseId;

    /**
     * Stores the value and returns it, so a caller can assign and read in one expression.
     */
    public static long setCurrentSize(CourseCacheService service, long i) {
        service.currentSize = i;
        return service.currentSize;
    }

    public static FinalDb getDb(CourseCacheService service) {
        return service.db;
    }

    public static boolean setDownloading(CourseCacheService service, boolean b) {
        service.downloading = b;
        return b;
    }

    public static long setTotalSize(CourseCacheService service, long l) {
        service.totalSize = l;
        return service.totalSize;
    }

    public static CourseCache getCurrentCourse(CourseCacheService service) {
        return service.currentCourse;
    }

    public static long getCurrentSize(CourseCacheService service) {
        return service.currentSize;
    }

    public static String courseWhereClause(CourseCacheService service) {
        return service.currentCourseWhereClause();
    }

    public static ExecutorService getExecutor(CourseCacheService service) {
        return service.executor;
    }

    public static DownStatus getStatus(CourseCacheService service) {
        return service.status;
    }

    public static long getTotalSize(CourseCacheService service) {
        return service.totalSize;
    }

    public static CourseCache onFinish(CourseCacheService service) {
        return service.startNextDownload();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloading = false;
        try {
            storage = new CacheDirHelper();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        EventBusHelper.getInstance().register(this);
        // The directory is created up front so that download targets and the player's path resolve
        // under it.
        String dir = storage.getDir();
        storage.ensureDir(dir);
        db = DbManager.getInstance(CourseCacheService.this).getDb();
        status = new DownStatus();
        currentCourse = new CourseCache();
        // A single thread runs prepare tasks one at a time, in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A "data" extra prepares that video and starts it now if idle; without one, as when
            // CourseCacheFragment starts the service, the database is checked for unfinished work.
            if ((VideoDetailBean) intent.getSerializableExtra("data") != null) {
                VideoDetailBean video = (VideoDetailBean) intent
                        .getSerializableExtra("data");
                if (video != null) {
                    prepareDownload(video);
                    if (downloading == false) {
                        startDownload(video.getPlayUrl(),
                                video.getCourseId());
                    }
                }
            } else {
                checkStatus();
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
        downloading = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 后台服务重启以后自己看一下是不是原来的下载状态
     */
    private void checkStatus() {
        Log.i(TAG, "checkStatus");
        if (downloading == false) {
            List<CourseCache> courses = db.findAll(CourseCache.class);
            if (courses != null) {
                for (CourseCache _course : courses) {
                    if (_course.getDownStatus() == 1) {
                        currentCourseId = _course.getCourseId();
                        startDownload(_course.getUrl(), _course.getCourseId());
                        return;
                    }
                }
                for (CourseCache _course : courses) {
                    if (_course.getDownStatus() == 6) {
                        currentCourseId = _course.getCourseId();
                        startDownload(_course.getUrl(), _course.getCourseId());
                        return;
                    }
                }
            }
        }
    }

    private void prepareDownload(VideoDetailBean course) {
        // The prepare work runs on the executor, off the main thread that handles the EventBus
        // callbacks.
        executor.execute(new PrepareDownloadRunnable(CourseCacheService.this, course));
    }

    private void startDownload(final String url, final String courseId) {
        // A fresh object holding only the id replaces the previous one; callers that have the full
        // row assign it again after this call.
        currentCourse = new CourseCache();
        currentCourseId = courseId;
        currentCourse.setCourseId(courseId);
        status.setCourseId(courseId);
        // Posting 5 makes CourseCacheFragment ignore clicks until a later status arrives.
        status.setStatus(5);
        EventBusHelper.getInstance().post(status);
        // The size is reset so the progress of the previous course does not carry over.
        totalSize = 0L;
        downloading = true;

        FinalHttp http = new FinalHttp();

        // The target file name is the course id, which CourseCachePlayer and removal both rely on.
        downloadHandler = http.download(url, storage.getDir() + File.separator
                + courseId, true, new DownloadCallback(CourseCacheService.this));
    }

    private CourseCache startNextDownload() {
        // Reads the database, not an in-memory list, so rows queued by command 2 are seen; returns
        // null when no row is at 6.
        for (CourseCache _course : db.findAll(CourseCache.class)) {
            if (_course.getDownStatus() == 6) {
                currentCourseId = _course.getCourseId();
                currentCourse = _course;
                startDownload(_course.getUrl(), _course.getCourseId());
                return _course;
            }
        }
        return null;
    }

    private String currentCourseWhereClause() {
        return "courseId='" + escapeSql(currentCourseId) + "'";
    }

    private String courseWhereClause(CourseCache course) {
        return "courseId='" + escapeSql(course.getCourseId()) + "'";
    }

    // 转义单引号，防止拼接出错误的查询条件
    private static String escapeSql(String value) {
        // Doubling quotes turns a'b into a''b. A null id passes through, and concatenation then
        // gives courseId='null'.
        return value == null ? null : value.replace("'", "''");
    }

    @Subscribe
    public void onEventMainThread(DownCommond command) {
        CourseCache course = command.getCourseCache();
        switch (command.getCommondStatus()) {
            case 2:
                if (downloading) {
                    // 正在下载时加入队列，当前任务完成后由startNextDownload开始
                    course.setDownStatus(6);
                    db.update(course, courseWhereClause(course));
                    break;
                }
                // When idle the course starts at once, and command 2 never writes status 6.
                currentCourse = course;
                currentCourseId = currentCourse.getCourseId();
                startDownload(course.getUrl(), currentCourse.getCourseId());
                break;
            case 3:
                // Removing the running course stops its transfer. Queued status-6 rows are not
                // started from here.
                if (course.getCourseId().equals(currentCourseId)) {
                    Log.i(TAG, "COMMOND_REMOVE courseId 相等");
                    downloading = false;
                    if (downloadHandler != null) {
                        downloadHandler.stop();
                        downloadHandler = null;
                    }
                } else {
                    Log.i(TAG, "COMMOND_REMOVE courseId 不相等");
                }
                // The row and its downloaded data are deleted whether or not the course was
                // running.
                db.deleteByWhere(CourseCache.class, courseWhereClause(course));
                String courseDir = storage.getDir() + File.separator
                        + course.getCourseId();
                storage.deleteDir(courseDir);
                break;
            case 1:
                // While busy, any stop ends the running download, whichever course the command
                // named, and posts no status itself.
                if (downloading) {
                    if (downloadHandler != null) {
                        Log.i(TAG, "停止当前的任务");
                        downloadHandler.stop();
                        downloadHandler = null;
                    }
                    downloading = false;
                } else {
                    // When idle, the named course is saved as 4 and status 4 is posted, and
                    // CourseCacheFragment answers by starting its pending or next waiting course.
                    course.setDownStatus(4);
                    db.update(course, courseWhereClause(course));
                    DownStatus status = new DownStatus();
                    status.setCourseId(course.getCourseId());
                    status.setStatus(4);
                    EventBusHelper.getInstance().post(status);
                }
                break;
            case 4:
                if (downloadHandler != null) {
                    downloadHandler.stop();
                    downloadHandler = null;
                }
                // The stop happens before the database and the directory are wiped, so a running
                // download does not keep writing into the cleared directory.
                downloading = false;
                db.deleteAll(CourseCache.class);
                // 清空下载数据
                storage.clearDir(storage.getDir());
                break;
            default:
                break;
        }
    }

}

/*
 * A background service that downloads one book at a time with NoHttp, keeps each book's state in a
 * local TBLBook table and reports changes over the event bus. Work arrives in two ways: as a
 * serialized book in the start intent, which is saved with status 5 on a single-thread executor,
 * or as NZKSDownCommond events (stop, start, remove). Download callbacks update currentBook's row
 * and post the shared downloadInfo. A finished file ending in "ygb" is unzipped on a new thread
 * before the book reaches status 2. The downloading flag gates new starts, and after an error, a
 * cancel, a plain finish or an extraction, startPendingBook starts the next book.
 */
package com.dalritro.ierp.read.nzks;

import android.app.Service;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalritro.ierp.bean.db.TBLBook;
import com.dalritro.ierp.bean.nzks.NZKSDownCommond;
import com.dalritro.ierp.bean.nzks.NZKSDownloadBook;
import com.dalritro.ierp.bean.nzks.NZKSDownloadInfo;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.FileManager;
import unnamed.EventBusHelper;

/**
 * Passed as the listener of every request it queues, so each download callback below acts on
 * currentBook.
 */
public class NZKSDownloadService extends Service implements DownloadListener {
    /**
     * 下载请求队列
     */
    private DownloadQueue downloadQueue = NoHttp.newDownloadQueue();

    /**
     * 路径配置文件
     */
    private FileManager pathConfig;

    /**
     * 正在下载的请求
     */
    private DownloadRequest downloadRequest;

    /**
     * 正在运行的下载对象
     */
    private TBLBook currentBook;

    /**
     * 待下载对象
     */
    private TBLBook pendingBook;

    /**
     * 是否正在下载
     */
    private boolean downloading;

    /**
     * 数据库管理
     */
    private CacheDatabase dbManager;

    /**
     * 本地数据库
     */
    private FinalDb database;

    /**
     * 单线程池
     */
    private ExecutorService executor;

    /**
     * The same event object is reused for every post, so fields set by an earlier post (progress,
     * speed, size) stay until overwritten.
     */
    private NZKSDownloadInfo downloadInfo = new NZKSDownloadInfo();

    /**
     * Starts at 0, so the first progress callback passes the one-second throttle.
     */
    private long lastProgressTime;

    /**
     * Created with the no-argument constructor on the thread that builds the service, so posts to
     * it run there; extractArchive uses it to go back to that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.downloading = false;
        try {
            pathConfig = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registration lets onMessageEvent receive NZKSDownCommond events until onDestroy
        // unregisters.
        EventBusHelper.getInstance().register(this);
        String tblCourserCachePath = pathConfig.getNzksPath();
        // Every request writes into this folder, so it must exist before the first download is
        // queued.
        pathConfig.ensureDir(tblCourserCachePath);

        dbManager = CacheDatabase.getInstance(this);
        database = dbManager.getDb();

        // One worker thread runs the enqueueBook saves one after another, in arrival order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with a "data" extra queues that book; one without it resumes from the
        // database; a null intent does nothing.
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("data");
            if (serializable != null) {
                NZKSDownloadBook book = (NZKSDownloadBook) serializable;
                enqueueBook(book);
            } else {
                resumeNextBook();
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
    public IBinder onBind(Intent i) {
        return null;
    }

    /**
     * Picks the database row to track, chooses the URL by download type and puts the request at
     * the head of the queue.
     */
    private void startDownload(TBLBook book) {

        // 已保存到数据库的book
        if (book.getId() == 0) {
            // A book with id 0 is swapped for the first stored row with the same bookId, so later
            // updates go to that row.
            List<TBLBook> books = database.findAllByWhere(TBLBook.class, buildIdWhere(book));
            currentBook = books.get(0);
        } else {
            currentBook = book;
        }

        String downloadUrl = null;
        // Types 2 and 3 download the full URL; every other type downloads the try URL.
        if (book.getDownloadType() != 2 && book.getDownloadType() != 3) {
            downloadUrl = book.getUrlTry();
        } else {
            downloadUrl = book.getUrl();
        }

        String fileName = null;
        fileName = extractFileName(downloadUrl);
        // A URL with no "/" yields no file name, so nothing is queued and downloading keeps its
        // old value.
        if (fileName != null) {
            downloadRequest = NoHttp.createDownloadRequest(downloadUrl, RequestMethod.GET,
                    pathConfig.getNzksPath(), fileName, true, true);
            // The bookId tag lets a request be matched to its book.
            downloadRequest.setTag(book.getBookId());
            downloadQueue.add(0, downloadRequest, this);
            // Busy from the moment a request is queued, so a second enqueue waits its turn.
            downloading = true;
        }
    }

    private String extractFileName(String downloadUrl) {
        String fileName = null;
        int index = downloadUrl.lastIndexOf("/");
        if (index == -1) {
            return null;
        }
        fileName = downloadUrl.substring(index, downloadUrl.length());
        return fileName;
    }

    /**
     * Does nothing while busy; otherwise it resumes at most one book, looking first for status 7,
     * then 6, then 5, and taking the first row that matches.
     */
    private void resumeNextBook() {
        if (downloading) {
            return;
        }
        List<TBLBook> books = database.findAll(TBLBook.class);
        if (books != null) {
            for (TBLBook book : books) {
                // 找到已下载, 解压
                if (book.getStatus() == 7) {
                    // Set before the extraction thread starts, so no download starts while it
                    // unzips.
                    downloading = true;
                    extractArchive(book);
                    return;
                }
            }

            for (TBLBook book : books) {
                // 找到下载中的
                if (book.getStatus() == 6) {
                    startDownload(book);
                    return;
                }
            }

            for (TBLBook book : books) {
                // 找到待下载
                if (book.getStatus() == 5) {
                    startDownload(book);
                    return;
                }
            }
        }
    }

    /**
     * Runs on the executor thread: it builds a status-5 row from the request, saves it, and starts
     * it right away only if nothing is downloading.
     */
    private void enqueueBook(final NZKSDownloadBook uploadBook) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TBLBook courseDownloadInfo = new TBLBook();
                courseDownloadInfo.setSeriesId(uploadBook.getSeriesId());
                courseDownloadInfo.setSeriesName(uploadBook.getSeriesName());

                courseDownloadInfo.setStatus(5);
                courseDownloadInfo.setTitle(uploadBook.getTitle());
                courseDownloadInfo.setCoverUrl(uploadBook.getCoverUrl());
                courseDownloadInfo.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                courseDownloadInfo.setUrl(uploadBook.getUrl());
                courseDownloadInfo.setSize(uploadBook.getSize());
                courseDownloadInfo.setSizeTry(uploadBook.getTrySize());
                courseDownloadInfo.setUrlTry(uploadBook.getTryUrl());
                courseDownloadInfo.setBookId(uploadBook.getBookId());
                courseDownloadInfo.setDownloadType(uploadBook.getType());
                courseDownloadInfo.setUserId(uploadBook.getUserId());

                // Saved before startDownload, whose id-0 lookup by bookId needs this row in the
                // table.
                database.save(courseDownloadInfo);

                if (!downloading) {
                    startDownload(courseDownloadInfo);
                }
            }
        });
    }

    private String buildIdWhere(TBLBook book) {
        String bookId = book.getBookId();
        // The value is quoted and escaped, e.g. bookId ab'c gives bookId='ab''c'.
        return "bookId" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(bookId));
    }

    /**
     * Runs on the main thread. STOP cancels only while busy; START while busy cancels the current
     * request and parks the book; REMOVE cancels the book if it is current and deletes each row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NZKSDownCommond event) {
        TBLBook book = event.getBook();

        switch (event.getCommondStatus()) {
            case NZKSDownCommond.COMMOND_STOP:
                if (downloading && downloadRequest != null) {
                    downloadRequest.cancel();
                }
                break;
            case NZKSDownCommond.COMMOND_START:
                if (downloading) {
                    if (downloadRequest != null) {
                        downloadRequest.cancel();
                    }
                    // onCancel then calls startPendingBook, which starts this book; there is one
                    // slot, so a second START before that replaces it.
                    pendingBook = book;
                } else {
                    startDownload(book);
                }
                break;
            case NZKSDownCommond.COMMOND_REMOVE:

                List<TBLBook> books = event.getBooks();
                for (TBLBook pendingDeleteBook : books) {

                    // 正在下载的课程
                    if (currentBook != null && downloadRequest != null) {
                        // Compares database ids, not bookIds.
                        if (pendingDeleteBook.getId() == currentBook.getId()) {
                            downloadRequest.cancel();
                            // Cleared so a later STOP or START does not cancel this request again.
                            downloadRequest = null;
                        }
                    }

                    dbManager.deleteBook(pendingDeleteBook);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        // Status 3 marks the failed download; then the service goes idle and moves on to the next
        // book.
        downloadInfo.setId(currentBook.getBookId());
        downloadInfo.setStatus(3);
        EventBusHelper.getInstance().post(downloadInfo);

        currentBook.setStatus(3);
        database.update(currentBook);

        downloading = false;
        startPendingBook();
    }

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
        // Writes status 100 and sets the busy flag again when the request actually begins.
        currentBook.setStatus(100);
        database.update(currentBook);
        downloading = true;
    }

    @Override
    public void onProgress(int what, int progress, long fileCount, long speed) {
        long currentProgressTime = System.currentTimeMillis();
        // At most one post and one database write per second, e.g. with the last at 5000 ms,
        // callbacks at 5400 and 5800 are skipped and 6200 is recorded.
        if (currentProgressTime - lastProgressTime > 1000) {
            downloadInfo.setId(currentBook.getBookId());
            downloadInfo.setProgress(progress);
            downloadInfo.setSpeed(speed);
            downloadInfo.setStatus(6);
            downloadInfo.setDownloadSize(fileCount);
            EventBusHelper.getInstance().post(downloadInfo);

            currentBook.setStatus(6);
            currentBook.setDownloadSize(fileCount);
            database.update(currentBook);

            Log.i(TAG, "progress = " + progress + "---speed = " + speed);
            // Takes a fresh timestamp after the database write, so the write time counts toward
            // the next second.
            lastProgressTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onFinish(int what, String filePath) {
        // A "ygb" file is an archive and goes through extraction; any other file is done at once.
        if (filePath.endsWith("ygb")) {
            // 已下载完, 解压
            downloadInfo.setId(currentBook.getBookId());
            downloadInfo.setStatus(7);
            EventBusHelper.getInstance().post(downloadInfo);

            currentBook.setStatus(7);
            currentBook.setFilePath(filePath);
            currentBook.setProgress(100);
            database.update(currentBook);

            // Stays busy until extraction finishes, so no other download starts meanwhile.
            downloading = true;
            extractArchive(currentBook);
        }
        // 非ygb文件, 直接完成
        else {

            downloadInfo.setId(currentBook.getBookId());
            downloadInfo.setStatus(2);
            downloadInfo.setFilePath(filePath);
            EventBusHelper.getInstance().post(downloadInfo);

            currentBook.setStatus(2);
            currentBook.setFilePath(filePath);
            currentBook.setProgress(100);
            database.update(currentBook);

            downloading = false;
            startPendingBook();
        }
    }

    /**
     * Unzips the archive beside itself into a folder named after the path without its extension,
     * e.g. "/x/b.ygb" into "/x/b", then stores that folder as the file path with status 2 and
     * deletes the archive.
     */
    private void extractArchive(final TBLBook book) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String zipFilePath = book.getFilePath();
                    String unzipPath = book.getFilePath().substring(0, book.getFilePath().lastIndexOf("."));
                    AppUtils.unzipFile(book.getFilePath(), unzipPath);

                    book.setStatus(2);
                    book.setFilePath(unzipPath);
                    book.setProgress(100);
                    database.update(book);

                    TBLBook findById = database.findById(book.getId(), TBLBook.class);

                    downloadInfo.setId(book.getBookId());
                    downloadInfo.setStatus(2);
                    downloadInfo.setFilePath(unzipPath);
                    EventBusHelper.getInstance().post(downloadInfo);

                    downloading = false;
                    pathConfig.deletePath(zipFilePath);
                } catch (IOException e) {
                    // The row keeps status 7 here, so a later resumeNextBook tries the extraction
                    // again.
                    e.printStackTrace();
                    downloading = false;
                }
                // A book queued while this one was extracted starts either way.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPendingBook();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCancel(int what) {
        // Status 4 marks the cancelled book before the next one starts, which may be a pendingBook
        // set by START.
        downloadInfo.setId(currentBook.getBookId());
        downloadInfo.setStatus(4);
        EventBusHelper.getInstance().post(downloadInfo);

        currentBook.setStatus(4);
        database.update(currentBook);

        downloading = false;
        startPendingBook();
    }

    /**
     * Starts pendingBook if one is set; otherwise it starts the first row with status 5.
     */
    private void startPendingBook() {
        if (pendingBook != null) {
            startDownload(pendingBook);
            // Cleared after starting so the same book is not started twice.
            pendingBook = null;
        } else {
            // Unlike resumeNextBook, rows with status 6 or 7 are not picked here.
            List<TBLBook> books = database.findAll(TBLBook.class);
            for (TBLBook book : books) {
                if (book.getStatus() == 5) {
                    startDownload(book);
                    return;
                }
            }
        }
    }

    /**
     * Log tag used by the progress logging.
     */
    public final static String TAG = "NZKSDownloadService";
}

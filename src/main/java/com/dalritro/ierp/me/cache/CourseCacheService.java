/*
 * Runs course video downloads one at a time in the background and records their progress in the
 * course cache table. A start intent carrying a VideoDetailBean adds a queued row and starts it if
 * nothing is downloading; an intent without one resumes a stored interrupted or queued row.
 * Download callbacks fill the shared currentCache and one reused downStatus, write the row through
 * a single-thread executor so database writes keep their order, and post progress on EventBus.
 * DownCommond events stop, queue, start or delete entries, and each finished download starts the
 * next row with status 6.
 */
package com.dalritro.ierp.me.cache;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.coursecache.DownStatus;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AppPreferences;
import unnamed.CacheDatabase;
import unnamed.EventBusHelper;
import unnamed.FileManager;

/**
 * 缓存服务
 */
public class CourseCacheService extends Service {

	public static final String TAG = "CourseCacheService";

	// 缓存管理对象
	private CacheDatabase cacheManager;

	// 数据库
	private FinalDb database;

	// 当前下载实体
	private CourseCache currentCache;

	// 是否正在下载
	private boolean downloading;

	// 单线程池
	private ExecutorService executor;

	// 文件操作对象
	private FileManager fileManager;

	// 当前下载状态实体
	private DownStatus downStatus;

	/**
	 * Bytes reported by the previous onLoading call of the current download; zero means there was
	 * no earlier call, and startDownload resets it.
	 */
	private long lastDownloadedBytes;

	/**
	 * Time in milliseconds of the last throttled progress write; because it starts at zero, the
	 * first onLoading call writes at once, and completion resets it for the next download.
	 */
	private long lastUpdateTime;

	/**
	 * Handle of the running request; commands stop it and then null it, so a later command skips
	 * the stop.
	 */
	private HttpHandler downloadHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		downloading = false;

		try {
			fileManager = new FileManager();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Registered here and unregistered in onDestroy, so DownCommond events reach
		// onEventMainThread only while the service exists.
		EventBusHelper.getInstance().register(this);

		String courseCachePath = fileManager.getCourseCachePath();
		fileManager.ensureDir(courseCachePath);

		cacheManager = CacheDatabase.getInstance(this);
		// 获取数据库
		database = cacheManager.getDb();

		downStatus = new DownStatus();
		// 当前下载实体
		currentCache = new CourseCache();

		// One worker thread, so record saves and progress updates run in the order they are
		// queued, and a new row is saved before any progress update queued after it.
		executor = Executors.newSingleThreadExecutor();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			VideoDetailBean videoBean = (VideoDetailBean) intent
					.getSerializableExtra("data");
			if (videoBean != null) {
				// 添加纪录
				createCacheRecord(videoBean);
				// 当前没有下载任务时直接开始下载
				if (!downloading) {
					// The new row is saved asynchronously while the download starts now; progress
					// writes for it go onto the same executor after the save, so they find the
					// row.
					startDownload(videoBean.getPlayUrl(),
							videoBean.getCourseId(), videoBean.getTopicId());
				}
			} else {
				resumePendingDownload();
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
	 * 查看状态、接着下载
	 */
	private void resumePendingDownload() {
		Log.i(TAG, "checkStatus");
		if (!downloading) {
			// Rows with status 1, the value onLoading writes while bytes arrive, win over queued
			// rows with status 6: with stored rows [6, 1] the first loop restarts the status-1 row
			// and the second loop never runs.
			List<CourseCache> caches = database.findAll(CourseCache.class);
			if (caches != null) {
				Iterator<CourseCache> iterator = caches.iterator();
				while (iterator.hasNext()) {
					CourseCache cc = iterator.next();
					if (cc.getDownStatus() == 1) {
						startDownload(cc.getUrl(), cc.getCourseId(),
								cc.getTopicId());
						return;
					}
				}

				Iterator<CourseCache> iterator2 = caches.iterator();
				while (iterator2.hasNext()) {
					CourseCache cc = iterator2.next();
					if (cc.getDownStatus() == 6) {
						startDownload(cc.getUrl(), cc.getCourseId(),
								cc.getTopicId());
						return;
					}
				}
			}
		}
	}

	/**
	 * 新增缓存条目到数据表
	 */
	private void createCacheRecord(final VideoDetailBean vb) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				CourseCache cache = new CourseCache();
				cache.setCourseId(vb.getCourseId());
				cache.setUserId(AppPreferences.getInstance().getUser()
						.getUserId());
				cache.setUrl(vb.getPlayUrl());
				cache.setCourseTitle(vb.getCourseTitle());
				cache.setDowloadTime(String.valueOf(System.currentTimeMillis()));
				// The image address is the server url and the image path joined with the file
				// separator.
				cache.setImage(vb.getServerUrl() + File.separator
						+ vb.getImagePath());
				cache.setCourseSize(vb.getCourseSize());
				// Every new row starts with status 6, the queued value that startPendingCache and
				// resumePendingDownload look for; onLoading changes it to 1 once bytes arrive.
				cache.setDownStatus(6);
				cache.setTopicId(vb.getTopicId());

				database.save(cache);

				database.findAll(CourseCache.class, "dowloadTime desc");
				Log.i(TAG, "createRecord courseId = " + vb.getCourseId()
						+ "--courseName = " + vb.getCourseTitle());
			}
		});
	}

	/**
	 * 开始下载
	 */
	private void startDownload(String url, String courseId, int topicId) {
		// 将要下载的存入到currentCache
		currentCache = new CourseCache();
		// currentCache is replaced by an object holding only course and topic id; progress,
		// completion and failure then fill it and write it to the row matched by course id.
		currentCache.setCourseId(courseId);
		currentCache.setTopicId(topicId);

		downStatus.setCourseId(courseId);
		// Status 5 is posted before the request is made, so listeners learn which course is
		// starting.
		downStatus.setStatus(5);
		downStatus.setTopicId(topicId);

		EventBusHelper.getInstance().post(downStatus);

		lastDownloadedBytes = 0;

		downloading = true;

		FinalHttp fh = new FinalHttp();

		// The target file is named after the course id inside the cache directory, so each course
		// maps to one file.
		downloadHandler = fh.download(url, fileManager.getCourseCachePath()
				+ File.separator + courseId, true, new AjaxCallBack() {

			// Completion is routed through onDownloadComplete, which calls super.onSuccess itself.
			public void onSuccess(Object resultFile) {
				this.onDownloadComplete((File) resultFile);
			}

			// 下载中
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				downloading = true;
				// 设置下载大小
				currentCache.setCourseSize(count);
				currentCache.setDownloadSize(current);
				currentCache.setDownStatus(1);

				// Progress is written at most once per 3000 ms: with lastUpdateTime 10000, a
				// callback at 12500 skips the write and one at 13001 writes and sets
				// lastUpdateTime to 13001. The event below is still posted on every callback.
				boolean isUpdate = System.currentTimeMillis() - lastUpdateTime > 3000L ? true
						: false;
				if (isUpdate) {
					lastUpdateTime = System.currentTimeMillis();
					executor.execute(new Runnable() {
						@Override
						public void run() {
							// 更新数据库
							database.update(currentCache,
									currentCourseWhereClause());
						}
					});
				}

				// 设置下载状态信息
				downStatus.setCurrentSize(current);
				downStatus.setTotleSize(count);

				// 速度为与上次回调相比新增的下载量
				if (lastDownloadedBytes == 0) {
					downStatus.setSpeedSize(0);
				} else {
					// The first callback of a download reports 0; callbacks at 4000 and then 6500
					// bytes give 2500, an amount per callback and not per second.
					downStatus.setSpeedSize(current - lastDownloadedBytes);
				}
				downStatus.setStatus(1);

				// The same downStatus object is posted each time, so subscribers hold an object
				// that later callbacks keep changing.
				EventBusHelper.getInstance().post(downStatus);

				lastDownloadedBytes = current;
				Log.i(TAG, "onloading count = " + currentCache.getCourseId()
						+ "--courseName = " + currentCache.getCourseTitle()
						+ "=================");
			}

			public void onDownloadComplete(File file) {
				super.onSuccess(file);

				if (downStatus.getTotleSize() == downStatus.getCurrentSize()) {
					Log.i(TAG, "=====");
				}
				currentCache.setDownStatus(2);
				Future<?> written = executor.submit(new Runnable() {
					@Override
					public void run() {
						// 更新数据库
						database.update(currentCache,
								currentCourseWhereClause());
					}
				});
				// Waited for, so the finished course is stored before startPendingCache below
				// picks the next queued record.
				try {
					// Because the executor has one thread, get() also waits for any progress
					// writes queued earlier; an exception from the write is only printed and the
					// flow goes on.
					written.get();
				} catch (Exception e) {
					e.printStackTrace();
				}

				downStatus.setStatus(2);
				EventBusHelper.getInstance().post(downStatus);

				downloading = false;
				// Reset so that the next download's first progress callback is written at once.
				lastUpdateTime = 0;
				// 下载完毕，开始下一个等待中的缓存
				startPendingCache();
			};

			// 取消下载后 errorNo = 0, str = user stop download thread
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				downloading = false;
				Log.i(TAG, "onFailure--errorNo = " + errorNo + " ---str = "
						+ strMsg);
				// A 404 only adds a message; the row is still marked failed below.
				if (errorNo == 404) {
					currentCache.setMessage("文件不存在");
				}
				// Only errorNo 0 with this message counts as a pause (status 4); every other
				// failure, 404 included, becomes status 3.
				if (errorNo == 0 && strMsg != null
						&& strMsg.contains("user stop download thread")) {
					// 点击暂停
					currentCache.setDownStatus(4);
					downStatus.setStatus(4);
				} else {
					// 下载失败
					currentCache.setDownStatus(3);
					downStatus.setStatus(3);
				}
				// Written directly rather than through the executor, then the same downStatus is
				// posted with the new status.
				database.update(currentCache, currentCourseWhereClause());
				EventBusHelper.getInstance().post(downStatus);
			}
		});
	}

	/**
	 * 开始队列中的缓存下载
	 */
	private CourseCache startPendingCache() {
		// Takes the first status-6 row in findAll order and starts it, returning that row, or null
		// when nothing is queued.
		CourseCache pendingCache = null;
		List<CourseCache> caches = database.findAll(CourseCache.class);
		for (CourseCache cc : caches) {
			if (cc.getDownStatus() == 6) {
				pendingCache = cc;
				// 将下载对象停入当前下载实体
				currentCache = pendingCache;
				startDownload(pendingCache.getUrl(), pendingCache.getCourseId(),
						currentCache.getTopicId());
				break;
			}
		}
		return pendingCache;
	}

	/**
	 * 当前下载实体的where条件
	 */
	private String currentCourseWhereClause() {
		// For courseId a'b this builds courseId='a''b', keeping the quote inside the SQL literal.
		StringBuilder builder = new StringBuilder();
		builder.append("courseId='");
		// 转义单引号，防止拼接出错误的SQL
		builder.append(String.valueOf(currentCache.getCourseId()).replace("'", "''"));
		builder.append("'");
		return builder.toString();
	}

	/**
	 * 对应course的where条件
	 */
	private String courseWhereClause(CourseCache cache) {
		// Same clause as currentCourseWhereClause but for the given cache, used by commands that
		// target a row other than the current download.
		StringBuilder builder = new StringBuilder();
		builder.append("courseId='");
		// 转义单引号，防止拼接出错误的SQL
		builder.append(String.valueOf(cache.getCourseId()).replace("'", "''"));
		builder.append("'");
		return builder.toString();
	}

	/**
	 * 处理下载命令
	 * 
	 * @param commond
	 *            执行动作
	 */
	@Subscribe
	public void onEventMainThread(DownCommond commond) {
		// With @Subscribe's default thread mode this runs on the thread that posted the command.
		CourseCache cache = commond.getCourseCache();
		switch (commond.getCommondStatus()) {
		// 停止下载当前cache
		case 1:
			// While downloading, only the request is stopped and the flag cleared, with no row or
			// event written here; when idle, the given cache is marked 4 and a new DownStatus is
			// posted for it.
			if (downloading) {
				// 取消下载
				if (downloadHandler != null) {
					Log.i(TAG, "停止当前的任务");
					downloadHandler.stop();
					downloadHandler = null;
				}
				// 标记为未在下载
				downloading = false;
			} else {
				// 设置状态为停止
				cache.setDownStatus(4);
				database.update(cache, courseWhereClause(cache));

				DownStatus status = new DownStatus();
				status.setCourseId(cache.getCourseId());
				status.setStatus(4);
				EventBusHelper.getInstance().post(status);
			}
			break;
		// 开始下载
		case 2:
			// A start while busy only marks the row 6, so it begins after the current download
			// completes.
			if (downloading) {
				// 正在下载时加入队列，当前任务完成后由startPendingCache开始
				cache.setDownStatus(6);
				database.update(cache, courseWhereClause(cache));
				break;
			}
			currentCache = cache;
			startDownload(cache.getUrl(), currentCache.getCourseId(),
					currentCache.getTopicId());
			break;
		// 删除指定的缓存
		case 3:
			// currentCache still holds the last started course after it finishes; only a match
			// stops the running request before the record is deleted.
			if (cache.getCourseId().equals(currentCache.getCourseId())) {
				Log.i(TAG, "COMMOND_REMOVE courseId 相等");
				if (downloadHandler != null) {
					downloadHandler.stop();
					downloadHandler = null;
				}
			} else {
				Log.i(TAG, "COMMOND_REMOVE courseId 不相等");
			}
			cacheManager.deleteCourse(cache);
			break;
		// 清除所有缓存
		case 4:
			// 暂停下载
			if (downloadHandler != null) {
				downloadHandler.stop();
				downloadHandler = null;
			}
			cacheManager.deleteAllCourses();
			break;
		}

	}

}

/*
 * Lists cached courses from FinalDb, newest first, and controls CourseCacheService over EventBus:
 * it posts DownCommond events (1 stop, 2 start or queue, 3 remove, 4 clear all) and takes
 * DownStatus events back to update the rows. Tapping a row picks an action by the row's status:
 * stop, play, start, retry or resume, and outside Wi‑Fi it asks for confirmation first. Starting a
 * course while another is in status 1 or 5 first sends a stop, keeps the new course in
 * selectedCourse with pendingResume set, and sends its start when the next status 2, 3 or 4
 * arrives. The static methods reach private state and actions through the fragment instance, which
 * the adapter and the confirm listeners receive.
 */
package com.dalritro.ierp.me.videocache;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.coursecache.DownStatus;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.widget.LeftDropListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.Subscribe;

import unnamed.ConfirmDialog;
import unnamed.DbManager;
import unnamed.DeleteConfirmListener;
import unnamed.CourseCacheAdapter;
import unnamed.EventBusHelper;
import unnamed.NetworkUtils;
import unnamed.ResumeDownloadListener;
import unnamed.RetryDownloadListener;
import unnamed.StartDownloadListener;

public class CourseCacheFragment extends BaseContentFragment implements
        AdapterView.OnItemClickListener {

    public static final String TAG = CourseCacheFragment.class
            .getSimpleName();
    private FinalDb db;
    private Activity activity;
    /**
     * Replaced as a whole by each reloadCourses call; removeItem indexes into this list, so its
     * positions must match the adapter's.
     */
    private List<CourseCache> courses;
    private CourseCacheAdapter adapter;
    private LeftDropListView listView;
    /**
     * The course to start after a stop, or the one findWaitingCourse returns.
     */
    private CourseCache selectedCourse;
    /**
     * True from the stop sent for a running course until a DownStatus lets selectedCourse start.
     */
    private boolean pendingResume;
    private LayoutInflater inflater;
    private FinalBitmap bitmapLoader;
    private View rootView;
    private View emptyView;
    private Handler handler;

    /**
     *
     * 重置离线视频
     */
    public static void refreshCourses(CourseCacheFragment cacheFragment) {
        cacheFragment.reloadCourses();
    }

    /**
     *
     * 删除item
     */
    public static void removeCourse(CourseCacheFragment cacheFragment, int i) {
        cacheFragment.removeItem(i);
    }


    public static void startDownload(CourseCacheFragment cacheFragment, CourseCache course) {
        cacheFragment.startDownload(course);
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes alter the list this fragment
     * iterates.
     */
    public static List getCourses(CourseCacheFragment cacheFragment) {
        return cacheFragment.courses;
    }

    public static void retryDownload(CourseCacheFragment cacheFragment, CourseCache course) {
        cacheFragment.retryDownload(course);
    }

     public static LayoutInflater getInflater(CourseCacheFragment cacheFragment) {
        return  cacheFragment.inflater;
    }

    public static void resumeDownload(CourseCacheFragment cacheFragment, CourseCache course) {
        cacheFragment.resumeDownload(course);
    }

    public static FinalBitmap getBitmapLoader(CourseCacheFragment cacheFragment) {
        return cacheFragment.bitmapLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        // This is the same database that CourseCacheService gets from DbManager, so rows the
        // service writes show up on the next reload.
        db = DbManager.getInstance(activity).getDb();
        bitmapLoader = ((MyApplication) activity.getApplication())
                .getBitmapLoader();
        handler = new Handler();
        pendingResume = false;
        // This is paired with the unregister(this) calls in onHiddenChanged and onDestroy, and all
        // of them take the same object.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the fragment gets no DownStatus events, so on showing it reloads from the
        // database to pick up what changed in the meantime.
        if (!hidden) {
            reloadCourses();
            EventBusHelper.getInstance().register(this);
        } else {
            EventBusHelper.getInstance().unregister(this);
        }
    }

    /**
     * Uses adapter, emptyView and rightButton, so it can run only after onCreateView and the base
     * setup; onActivityCreated is its first call.
     */
    private void reloadCourses() {
        courses = db.findAll(CourseCache.class, "dowloadTime desc");
        adapter.setStorageInfo(getTotalStorage(), getAvailableStorage());
        adapter.notifyDataSetChanged();
        // Null or empty results both hide the delete button and show the empty view, so the
        // delete-all dialog cannot be opened with nothing to delete.
        if (courses == null || courses.size() == 0) {
            rightButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent because rootView is not returned; setBodyView attaches it in
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.activity_course_cache, null);
        listView = (LeftDropListView) rootView
                .findViewById(R.id.course_cache_listview);
        // Pull-to-refresh and load-more are both off, so the list changes only through reloads,
        // removals and status events.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        adapter = new CourseCacheAdapter(this);
        listView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBodyView(rootView);
        reloadCourses();
        // The intent has no "data" extra, so CourseCacheService's onStartCommand runs checkStatus,
        // which restarts a download left at status 1 or 6.
        activity.startService(new Intent(activity, CourseCacheService.class));
        setTitleText("离线视频");
        setRightIcon(R.drawable.btn_delete_collection_select);
    }

    @Override
    public void onRightClick() {
        showDeleteConfirm();
    }

    private void showDeleteConfirm() {
        unnamed.ConfirmDialog dialog = unnamed.ConfirmDialog.create(activity,
                getString(R.string.warm_tip_text),
                getString(R.string.course_cache_delete_toast));
        // The listener gets this fragment; deleting everything then goes through the static
        // accessors rather than through this method.
        dialog.setOnConfirmListener(new DeleteConfirmListener(this));
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Status 5 is posted by the service's startDownload and is also set here when a start is
        // requested. While any row has it, every click is ignored, so a second start cannot race
        // the first.
        for (CourseCache _course : courses) {
            if (_course.getDownStatus() == 5) {
                return;
            }
        }
        CourseCache course = (CourseCache) parent.getItemAtPosition(position);
        switch (course.getDownStatus()) {
            // Command 1 makes the service stop its running download.
            case 1:
                sendCommand(course, 1);
                break;
            // 播放
            case 2:
                // The player builds the file path from courseId, the same name the service saves
                // the download under.
                Intent intent = new Intent(activity, CourseCachePlayer.class);
                intent.putExtra("courseId", course.getCourseId());
                intent.putExtra("title", course.getCourseTitle());
                startActivity(intent);
                break;
            case 3:
                // With no network the method returns early, so the notifyDataSetChanged below is
                // skipped.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast("网络不可用", getActivity());
                    return;
                }
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    // On Wi‑Fi the start is immediate; otherwise the dialog's listener calls
                    // startDownload only after the user confirms.
                    startDownload(course);
                } else {
                    unnamed.ConfirmDialog dialog = unnamed.ConfirmDialog.create(activity,
                            getString(R.string.warm_tip_text),
                            getString(R.string.wifi_unavailable_toast_text));
                    dialog.setOnConfirmListener(new StartDownloadListener(
                            this, course));
                    dialog.show();
                }
                break;
            case 4:
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast("网络不可用", getActivity());
                    return;
                }
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    retryDownload(course);
                } else {
                    unnamed.ConfirmDialog dialog = unnamed.ConfirmDialog.create(activity,
                            getString(R.string.warm_tip_text),
                            getString(R.string.wifi_unavailable_toast_text));
                    dialog.setOnConfirmListener(new RetryDownloadListener(
                            this, course));
                    dialog.show();
                }
                break;
            case 6:
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast("网络不可用", getActivity());
                    return;
                }
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    resumeDownload(course);
                } else {
                    unnamed.ConfirmDialog dialog = ConfirmDialog.create(activity,
                            getString(R.string.warm_tip_text),
                            getString(R.string.wifi_unavailable_toast_text));
                    dialog.setOnConfirmListener(new ResumeDownloadListener(
                            this, course));
                    dialog.show();
                }
                break;
            default:
                break;
        }
        // Redraws rows that a start method just moved to status 5; when a dialog is showing,
        // nothing has changed yet.
        adapter.notifyDataSetChanged();
    }

    /**
     * Same steps as startDownload and retryDownload. If stopActiveDownload stopped another course,
     * command 2 waits in selectedCourse for that course's next DownStatus; otherwise it is sent at
     * once. In both cases the row shows 5 straight away, which blocks further clicks.
     */
    private void resumeDownload(CourseCache course) {
        selectedCourse = course;
        if (stopActiveDownload()) {
            pendingResume = true;
        } else {
            sendCommand(course, 2);
        }
        course.setDownStatus(5);
    }

    private void startDownload(CourseCache course) {
        selectedCourse = course;
        if (stopActiveDownload()) {
            pendingResume = true;
        } else {
            sendCommand(course, 2);
        }
        course.setDownStatus(5);
    }

    private void retryDownload(CourseCache course) {
        selectedCourse = course;
        if (stopActiveDownload()) {
            pendingResume = true;
        } else {
            sendCommand(course, 2);
        }
        course.setDownStatus(5);
    }

    /**
     * Stops only the first course in status 1 or 5 and reports whether one was found. For example,
     * rows with statuses [6, 1, 3] send a stop for the second row and return true.
     */
    private boolean stopActiveDownload() {
        for (CourseCache _course : courses) {
            if (_course.getDownStatus() == 1
                    || _course.getDownStatus() == 5) {
                sendCommand(_course, 1);
                return true;
            }
        }
        return false;
    }

    private void sendCommand(CourseCache course, int command) {
        // A null course is dropped quietly, which happens when findWaitingCourse finds no status-6
        // row.
        if (course != null) {
            DownCommond losscommond = new DownCommond();
            losscommond.setCommondStatus(command);
            losscommond.setCourseCache(course);
            EventBusHelper.getInstance().post(losscommond);
        }
    }

    /**
     * Called for every DownStatus the service posts. The loop does not break, so if several rows
     * share an id, the last one is updated.
     */
    @Subscribe
    public void onEventMainThread(DownStatus status) {
        CourseCache current = null;
        for (CourseCache _course : courses) {
            if (_course.getCourseId().equals(status.getCourseId())) {
                current = _course;
            }
        }
        // Statuses for courses not in the list, for example ones just removed, are ignored.
        if (current != null) {
            current.setSpeedSize(status.getSpeedSize());
            current.setDownStatus(status.getStatus());
            current.setDownloadSize(status.getCurrentSize());
            current.setCourseSize(status.getTotleSize());
            switch (status.getStatus()) {
                // Status 3 shows the failure toast and then runs the status 2 branch.
                case 3:
                    NetworkUtils.showToast("下载失败！", getActivity());
                    // fall through
                case 2:
                    // A stopped course may end with status 2 or 3 instead of 4. The deferred
                    // course is then sent here.
                    if (pendingResume) {
                        sendCommand(selectedCourse,
                                2);
                        pendingResume = false;
                    }
                    break;
                // Status 4 with nothing pending moves the queue on. Example: A stops while B is 6,
                // so command 2 is sent for B, and the service then starts B.
                case 4:
                    if (pendingResume) {
                        sendCommand(selectedCourse,
                                2);
                        pendingResume = false;
                    } else {
                        sendCommand(findWaitingCourse(),
                                2);
                    }
                    break;

                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first status-6 course, or null, and also stores it in selectedCourse.
     */
    private CourseCache findWaitingCourse() {
        for (CourseCache _course : courses) {
            if (_course.getDownStatus() == 6) {
                selectedCourse = _course;
                return _course;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);
    }

    /**
     *
     * 删除item
     */
    private void removeItem(int i) {
        Log.i(TAG, "removeItem");
        // 向下载服务发送删除命令
        DownCommond losscommond = new DownCommond();
        losscommond.setCommondStatus(3);
        // The course is read before remove(i) below, which shifts the later rows down by one.
        losscommond.setCourseCache(courses.get(i));
        EventBusHelper.getInstance().post(losscommond);

        // 然后将列表中的课程删除
        courses.remove(i);
        adapter.notifyDataSetChanged();
        // Only the empty case changes visibility here; a list that still has rows keeps the delete
        // button.
        if (courses.size() == 0) {
            rightButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures the internal data partition, not external storage. blockSize is a long, so the
     * product is a long: 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes without
     * overflow.
     */
    private String getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long totalSize = statFs.getBlockCount() * blockSize;
        return Formatter.formatFileSize(getActivity(), totalSize);
    }

    private String getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        // Counts only the blocks free to this app, so it can be lower than the partition's raw
        // free space.
        long availableSize = statFs.getAvailableBlocks() * blockSize;
        return Formatter.formatFileSize(getActivity(), availableSize);
    }
}

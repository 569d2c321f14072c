/*
 * Shows the offline course downloads of one topic in a list and drives them by posting DownCommond
 * events, while DownStatus events coming back update each row. refresh() loads the rows from
 * CacheDatabase and the storage figures into CourseListAdapter, which binds each row by its status
 * code. Tapping a row starts, resumes, restarts, stops or plays a course depending on its status.
 * When another download is running, the fragment first posts a stop for it, keeps the tapped
 * course in selectedCache with pendingDownload set, and starts it once a status event reports the
 * stop. onCreateView must run before onActivityCreated, because refresh() needs the adapter and
 * the empty view.
 */
package com.dalritro.ierp.me.cache;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.coursecache.DownStatus;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;
import com.dalritro.ierp.widget.SlideView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.ConfirmDialog;
import unnamed.EventBusHelper;
import unnamed.FileManager;
import unnamed.SlideViewHolder;

/**
 * Handles row taps itself; the delete tap on each row's slide area is handled separately inside
 * the adapter.
 */
public class CourseCacheFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "CourseCacheFragment";

    private Activity activity;
    
    private View rootView;

    /**
     * Used here only as a null check in onActivityCreated, to decide whether to start
     * CourseCacheService.
     */
    private FinalDb db;
    private FinalBitmap bitmapLoader;
    private LayoutInflater layoutInflater;

    /**
     * Rows shown by the adapter. refresh() replaces the whole list, status events and taps change
     * its items in place, and removeItem drops entries. getCount treats null as empty.
     */
    private List<CourseCache> cacheList;

    private LeftDropListView listView;

    private CacheDatabase cacheManager;

    private View emptyView;

    private CourseListAdapter adapter;

    /**
     * True while a start for selectedCache is waiting for a running download to report that it
     * stopped; cleared as soon as that start is posted.
     */
    private boolean pendingDownload;

    /**
     * Course to start when the deferred start fires; findWaitingCache also sets it when it picks
     * the next waiting course.
     */
    private CourseCache selectedCache;

    /**
     * Copied from the host CourseCacheActivity; status events for any other topic are ignored.
     */
    private int topicId;

    /**
     * Holds the row's views, looked up through the SlideView that wraps the item layout.
     */
    class ViewHolder {

        private TextView titleText;
        private ProgressBar progressBar;
        private TextView progressText;
        private View progressLayout;
        private TextView statusText;
        private View statusBackground;
        private ImageView cover;

        private TextView speedText;

        /**
         * Slide-out area whose click deletes the row; its tag is rewritten on every bind with the
         * row's current position.
         */
        public ViewGroup holder;

        private View divider;

        /**
         * Phone storage line, shown only on the last row.
         */
        private TextView romText;

        public ViewHolder(SlideView view) {
            cover = (ImageView) view.findViewById(R.id.course_cache_img);
            titleText = (TextView) view
                    .findViewById(R.id.course_cache_title);
            progressBar = (ProgressBar) view
                    .findViewById(R.id.course_cache_progress);
            progressText = (TextView) view
                    .findViewById(R.id.course_cache_progress_tv);
            progressLayout = view.findViewById(R.id.course_cache_progress_lay);
            statusText = (TextView) view.findViewById(R.id.course_cache_status);
            statusBackground = view.findViewById(R.id.course_cache_status_bg);
            speedText = (TextView) view.findViewById(R.id.course_cache_speed);
            holder = (ViewGroup) view.findViewById(R.id.holder);
            divider = view.findViewById(R.id.course_cache_divider_botton);
            romText = (TextView) view.findViewById(R.id.course_cache_rom);
        }
    }

    /**
     * Binds cacheList rows. The storage strings come from setStorageInfo and must be set before
     * notifyDataSetChanged, as refresh() does.
     */
    class CourseListAdapter extends BaseAdapter implements SlideView.OnSlideListener {
        private String totalSpace;
        private String freeSpace;

        DecimalFormat sizeFormat = new DecimalFormat("0.00");
        /**
         * Decoded once and used as both the loading image and the failure image for every cover.
         */
        private Bitmap placeholderBitmap;

        public CourseListAdapter() {
            placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_video_no_video);
        }

        @Override
        public int getCount() {
            return cacheList == null ? 0 : cacheList.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes cacheList is non-null, which holds whenever getCount has returned more than
            // zero.
            return cacheList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setStorageInfo(String totalSpace, String freeSpace) {
            this.totalSpace = totalSpace;
            this.freeSpace = freeSpace;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are SlideView wrappers around list_item_course_cache. This adapter only ever
            // returns such wrappers, so a recycled convertView can be cast back.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;

            if (slideView == null) {
                View itemView = layoutInflater.inflate(R.layout.list_item_course_cache, null);

                slideView = new SlideView(layoutInflater.getContext());
                slideView.setContentView(itemView);

                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(this);
                slideView.setTag(holder);

                holder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the row's current position is kept in the tag, since rows are recycled
                        removeItem((Integer) v.getTag());
                    }
                });
            } else {
                holder = (ViewHolder) slideView.getTag();
                // While an IPowerListView is measuring, the recycled row is returned as it is,
                // without rebinding and without loading its cover.
                if (parent instanceof IPowerListView) {
                    if (((IPowerListView) parent).getIsOnMeasure()) {
                        return slideView;
                    }
                }
            }

            int i = position;
            // Each CourseCache is cast to SlideViewHolder, so list items must be of that type. The
            // item keeps a reference to the row now showing it, and shrink() is called on the row
            // at every bind.
            SlideViewHolder slideViewHolder = (SlideViewHolder) cacheList.get(i);
            slideViewHolder.slideView = slideView;
            slideViewHolder.slideView.shrink();

            holder.holder.setTag(i);

            bindItem(holder, cacheList.get(i), i, slideView);

            return slideView;
        }

        /**
         * setCompoundDrawables draws with the drawable's own bounds, so each icon is first given a
         * square size taken from the dimension resource.
         */
        private Drawable getSizedDrawable(int drawableId, int dimenId) {
            Drawable drawable = getResources().getDrawable(drawableId);
            int size = (int) getResources().getDimension(dimenId);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        }

        private void bindItem(ViewHolder holder, CourseCache item, int position, View view) {
            // Progress is a percentage. For example, 31,457,280 of 125,829,120 bytes gives
            // 3,145,728,000 / 125,829,120 = 25. When nothing has been downloaded yet, progress
            // stays 0.
            long courseSize = item.getCourseSize();
            long downloadSize = item.getDownloadSize();
            int progress = 0;

            if (downloadSize != 0) {
                progress = (int) (downloadSize * 100 / courseSize);
            }
            // Defaults for a recycled row; each status case below turns on only the parts it
            // needs.
            holder.progressBar.setProgress(progress);
            holder.speedText.setVisibility(View.INVISIBLE);
            holder.progressText.setCompoundDrawables(null, null, null, null);
            holder.progressText.setTextColor(getResources()
                    .getColor(R.color.common_text_color_light_grey));
            holder.romText.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);

            // Status 1 and 5 both show as downloading, but only 1 shows the speed. Status 4 is
            // paused, 6 is waiting with the progress area hidden, 3 is failed with red text, and 2
            // is finished, showing the total size with a success icon.
            switch (item.getDownStatus()) {
                case 1:
                    holder.speedText.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.statusBackground.setVisibility(View.VISIBLE);
                    holder.statusText.setText("下载中");

                    Drawable drawable = getSizedDrawable(R.drawable.icon_cache_downing, R.dimen.down_icon_size);
                    holder.statusText.setCompoundDrawables(drawable, null, null, null);

                    holder.speedText.setText(formatSpeed(item.getSpeedSize()));
                    holder.progressText.setText(formatMegabytes(downloadSize) + "/"
                            + formatMegabytes(courseSize));
                    break;
                case 4:
                    holder.statusText.setText("暂停");
                    holder.statusBackground.setVisibility(View.VISIBLE);
                    holder.progressText.setText(formatMegabytes(downloadSize) + "/"
                            + formatMegabytes(courseSize));
                    Drawable pauseDrawable = getSizedDrawable(R.drawable.icon_cache_pause, R.dimen.down_icon_size);
                    holder.statusText.setCompoundDrawables(pauseDrawable, null, null, null);
                    break;
                case 6:
                    holder.progressLayout.setVisibility(View.INVISIBLE);
                    holder.statusBackground.setVisibility(View.VISIBLE);
                    holder.statusText.setText("等待中");
                    holder.progressText.setText(formatMegabytes(downloadSize) + "/"
                            + formatMegabytes(courseSize));

                    Drawable waitingDrawable = getSizedDrawable(R.drawable.icon_cache_waite, R.dimen.down_icon_size);
                    holder.statusText.setCompoundDrawables(waitingDrawable, null, null, null);
                    break;
                case 5:
                    holder.progressText.setText(formatMegabytes(downloadSize) + "/"
                            + formatMegabytes(courseSize));
                    holder.statusBackground.setVisibility(View.VISIBLE);
                    holder.statusText.setText("下载中");

                    Drawable stopDrawable = getSizedDrawable(R.drawable.icon_cache_downing, R.dimen.down_icon_size);
                    holder.statusText.setCompoundDrawables(stopDrawable, null, null, null);
                    break;
                case 3:
                    holder.statusBackground.setVisibility(View.GONE);
                    holder.statusText.setText("下载失败");
                    holder.progressText.setText("下载失败");
                    holder.progressText.setTextColor(getResources()
                            .getColor(R.color.red));

                    Drawable warningDrawable = getSizedDrawable(R.drawable.icon_cache_waite, R.dimen.down_icon_size);
                    holder.statusText.setCompoundDrawables(warningDrawable, null, null, null);
                    break;
                case 2:
                    holder.statusBackground.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.INVISIBLE);
                    holder.statusText.setText("下载成功");
                    holder.progressText.setText(formatMegabytes(courseSize));

                    Drawable finishDrawable = getSizedDrawable(R.drawable.icon_cache_dow_success, R.dimen.down_success_size);
                    holder.progressText.setCompoundDrawables(null, null, finishDrawable, null);
                    break;
            }

            // The cover is loaded by the application's shared FinalBitmap, with the placeholder
            // shown while it loads and if it fails.
            holder.titleText.setText(item.getCourseTitle());
            bitmapLoader.display(holder.cover, item.getImage(), placeholderBitmap,
                    placeholderBitmap);

            // The divider and storage line appear only on the last row: the single row when there
            // is one, otherwise position count-1. With 3 rows, only position 2 gets them.
            holder.divider.setVisibility(View.GONE);
            if (getCount() == 1) {
                holder.romText.setVisibility(View.VISIBLE);
                holder.romText
                        .setText("手机存储：总空间"
                                + totalSpace
                                + "/"
                                + "剩余"
                                + freeSpace);

                holder.divider.setVisibility(View.VISIBLE);
            } else if (position != 0 && position == getCount() - 1) {
                holder.romText.setVisibility(View.VISIBLE);
                holder.romText
                        .setText("手机存储：总空间"
                                + totalSpace
                                + "/"
                                + "剩余"
                                + freeSpace);

                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Whole mebibytes, truncated: 5,500,000 bytes is 5.24 MiB, so "5M". Anything below
         * 1,048,576 bytes shows "0M".
         */
        private String formatMegabytes(long bytes) {
            return (int) (bytes / (1024 * 1024)) + "M";
        }

        /**
         * A speed of zero gives an empty label. Above 1,048,576 bytes/s the speed is shown in M
         * with two decimals, so 1,572,864 gives "1.50M/S". Otherwise it is shown in whole KB:
         * 512,000 gives "500KB/S", and exactly 1,048,576 gives "1024KB/S".
         */
        private String formatSpeed(long currentSize) {
            String speedSize;

            if (currentSize == 0) {
                speedSize = "";
            } else {
                if (currentSize > 1024 * 1024) {
                    speedSize = sizeFormat.format(currentSize / 1024 / 1024d) + "M/S";
                } else {
                    speedSize = currentSize / 1024 + "KB/S";
                }
            }

            return speedSize;
        }

        @Override
        public void onSlideChanged(View view, int status) {
        }

    }

    /**
     * Reads topicId from the host, which must be CourseCacheActivity or the cast fails.
     * Registering here means status events arrive from creation on, until the fragment is hidden
     * or destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        topicId = ((CourseCacheActivity) activity).topicId;
        layoutInflater = activity.getLayoutInflater();
        cacheManager = CacheDatabase.getInstance(getActivity());
        db = cacheManager.getDb();
        bitmapLoader = ((MyApplication) activity.getApplication())
                .getBitmapCache();
        pendingDownload = false;
        EventBusHelper.getEventBus().register(this);

        AppUtils.checkStoragePermission(activity);
    }

    /**
     * Stops receiving status events while hidden. When shown again, the list is reloaded before
     * re-registering, so incoming events update the fresh items.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refresh();
            EventBusHelper.getEventBus().register(this);
        } else {
            EventBusHelper.getEventBus().unregister(this);
        }
    }

    /**
     * Reloads cacheList for topicId from CacheDatabase as a new list object. It also refreshes the
     * storage text and switches between the delete button and the empty view.
     */
    private void refresh() {
        cacheList = cacheManager.listCourseCaches(topicId);
        adapter.setStorageInfo(getTotalStorage(), getAvailableStorage());
        adapter.notifyDataSetChanged();

        if (cacheList == null || cacheList.size() == 0) {
            rightButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list into rootView without attaching it; onActivityCreated later adds rootView to
     * the base layout. Pull-to-refresh and load-more are both turned off.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_course_cache, null);

        listView = (LeftDropListView) rootView.findViewById(R.id.course_cache_listview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        adapter = new CourseListAdapter();
        listView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.empty_view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addContentView(rootView);
        // This runs after onCreateView, so the adapter and the empty view already exist for
        // refresh().
        refresh();
        // CourseCacheService is started only when CacheDatabase supplied a FinalDb.
        if (db != null) {
            activity.startService(new Intent(activity,
                    CourseCacheService.class));
        }
        setTitle("离线视频");
        setRightIcon(R.drawable.icon_del);

        AppUtils.checkStoragePermission(getActivity());
    }

    @Override
    public void onRightButtonClick() {
        showDeleteDialog();

    }

    /**
     * Nothing is posted until the user confirms. The command carries an empty CourseCache, and the
     * list is reloaded from the database right after posting.
     */
    private void showDeleteDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.createDialog(activity,
                getString(R.string.warm_tip_text),
                getString(R.string.course_cache_delete_toast));

        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                CourseCache item = new CourseCache();

                DownCommond downCommond = new DownCommond();
                // 4: delete all
                downCommond.setCommondStatus(4);
                downCommond.setCourseCache(item);
                EventBusHelper.getEventBus().post(
                        downCommond);
                refresh();
            }
        });
        confirmDialog.show();
    }

    /**
     * The tap is ignored entirely while any course has status 5, the state set locally right after
     * a start, resume or restart is posted. Otherwise it acts on the tapped course's status.
     * Status 3, 4 and 6 need a network, and without Wi-Fi the action waits for the user to
     * confirm. The final notifyDataSetChanged runs at once, before any dialog is answered; the
     * no-network branches return first and skip it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        boolean isDowning = false;
        for (CourseCache courseCache : cacheList) {
            if (courseCache.getDownStatus() == 5) {
                isDowning = true;
                break;
            }
        }

        if (!isDowning) {
            final CourseCache item = (CourseCache) parent.getItemAtPosition(position);
            switch (item.getDownStatus()) {
                case 3:
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (AppUtils.isWifiAvailable(getActivity())) {
                            redownload(item);
                        } else {
                            ConfirmDialog confirmDialog = ConfirmDialog.createDialog(activity,
                                    getString(R.string.warm_tip_text),
                                    getString(R.string.wifi_unavailable_toast_text));

                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    redownload(item);
                                }
                            });
                            confirmDialog.show();
                        }
                    } else {
                        AppUtils.showShortToast("网络不可用", getActivity());
                        return;
                    }

                    break;
                case 1:
                    // stop
                    sendCommand(item, 1);
                    break;
                // Opens the player with only courseId and title. Without a path extra, the player
                // builds the file path from the cache directory and the course id.
                case 2:

                    Intent intent = new Intent(activity,
                            CourseCachePlayer.class);
                    intent.putExtra("courseId", item.getCourseId());
                    intent.putExtra("title", item.getCourseTitle());
                    startActivity(intent);
                    break;
                case 4:
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (AppUtils.isWifiAvailable(getActivity())) {
                            resumeDownload(item);
                        } else {
                            ConfirmDialog confirmDialog = ConfirmDialog.createDialog(activity,
                                    getString(R.string.warm_tip_text),
                                    getString(R.string.wifi_unavailable_toast_text));

                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    resumeDownload(item);
                                }
                            });
                            confirmDialog.show();
                        }
                    } else {
                        AppUtils.showShortToast("网络不可用", getActivity());
                        return;
                    }
                    break;
                case 6:
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (AppUtils.isWifiAvailable(getActivity())) {
                            startDownload(item);
                        } else {
                            ConfirmDialog confirmDialog = ConfirmDialog.createDialog(activity,
                                    getString(R.string.warm_tip_text),
                                    getString(R.string.wifi_unavailable_toast_text));

                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    startDownload(item);
                                }
                            });
                            confirmDialog.show();
                        }
                    } else {
                        AppUtils.showShortToast("网络不可用", getActivity());
                        return;
                    }
                    break;
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the course as selectedCache. It posts a start (command 2) at once when nothing is
     * running. If hasActiveDownload() found a running course, a stop has already been posted for
     * it, and the start is deferred through pendingDownload until that course reports back. Status
     * 5 is set last in both cases, which blocks further row taps.
     */
    private void startDownload(CourseCache item) {
        selectedCache = item;

        if (!hasActiveDownload()) {
            sendCommand(item, 2);
        } else {
            pendingDownload = true;
        }

        item.setDownStatus(5);
    }

    /**
     * Same flow as startDownload, after deleting the entry named by the course id under the cache
     * path. If FileManager creation or the delete fails, the error is only printed and the
     * download still starts.
     */
    private void redownload(CourseCache item) {
        FileManager fileManager;

        try {
            fileManager = new FileManager();

            String filePath = fileManager.getCourseCachePath() + File.separator + item.getCourseId();
            fileManager.deleteFilePath(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        selectedCache = item;

        if (!hasActiveDownload()) {
            sendCommand(item, 2);
        } else {
            pendingDownload = true;
        }

        item.setDownStatus(5);
    }

    /**
     * Same flow as startDownload; nothing already downloaded is deleted.
     */
    private void resumeDownload(CourseCache item) {
        selectedCache = item;

        if (!hasActiveDownload()) {
            sendCommand(item, 2);
        } else {
            pendingDownload = true;
        }

        item.setDownStatus(5);
    }

    /**
     * Pauses the first running download, if any.
     */
    private boolean hasActiveDownload() {
        // Status 5 and 1 count as running. A true result means a stop was just posted, so the
        // caller must wait for that course's status event before starting another. When nothing is
        // running, nothing is posted and the result is false.
        boolean active = false;

        for (CourseCache cache : cacheList) {
            if (cache.getDownStatus() == 5 
                || cache.getDownStatus() == 1) {

                sendCommand(cache, 1);
                active = true;
                break;
            }
        }

        return active;
    }

    /**
     * A null cache is skipped, which covers the case where findWaitingCache finds no waiting
     * course.
     */
    private void sendCommand(CourseCache cache, int commond) {
        if (cache != null) {
            DownCommond downCommond = new DownCommond();
            downCommond.setCommondStatus(commond);
            downCommond.setCourseCache(cache);

            EventBusHelper.getEventBus().post(downCommond);
        }
    }

    /**
     * 真正刷新界面
     *
     * @param status
     */
    @Subscribe
    public void onEventMainThread(DownStatus status) {
        // Status events carry a topic id; events for any other topic are dropped before the list
        // is searched.
        if (topicId != status.getTopicId()) {
            Log.i(TAG, "专题Id不想等 抛弃");
            return;
        }

        CourseCache oldCache = null;
        // There is no break, so if a course id appears twice, the last matching row is updated.
        for (CourseCache courseCache : cacheList) {
            if (courseCache.getCourseId().equals(status.getCourseId())) {
                oldCache = courseCache;
            }
        }

        if (oldCache != null) {
            // Copies speed, status and sizes onto the row's item, so the next bind shows them.
            oldCache.setSpeedSize(status.getSpeedSize());
            oldCache.setDownStatus(status.getStatus());
            oldCache.setDownloadSize(status.getCurrentSize());
            oldCache.setCourseSize(status.getTotleSize());

            // Example: course A is downloading and the user taps waiting course B. startDownload
            // posts a stop for A and sets pendingDownload. When A reports 4, B is started and the
            // flag is cleared. If A reports 4 with no start pending, the first course still in
            // status 6 is started and becomes selectedCache. A report of 2 or 3 with nothing
            // pending starts nothing.
            switch (status.getStatus()) {
                case 3:
                    AppUtils.showShortToast("下载失败！", getActivity());
                    // fall through
                case 2:
                    // A stopped course may end with status 2 or 3 instead of 4. The deferred
                    // course is then sent here.
                    if (pendingDownload) {
                        sendCommand(selectedCache, 2);
                        pendingDownload = false;
                    }
                    break;
                case 4:
                    if (pendingDownload) {
                        sendCommand(selectedCache, 2);
                        pendingDownload = false;
                    } else {
                        CourseCache cache = findWaitingCache();
                        sendCommand(cache, 2);
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first course in list order with status 6 and records it as selectedCache;
     * returns null when no course is waiting.
     */
    private CourseCache findWaitingCache() {
        for (CourseCache cache : cacheList) {
            if (cache.getDownStatus() == 6) {
                selectedCache = cache;
                return cache;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getEventBus().unregister(this);
    }

    /**
     * Posts the delete before removing the row, so the event carries the item. The position comes
     * from the slide area's tag. refresh() is not called here; only the empty case switches the
     * views.
     */
    private void removeItem(int position) {
        Log.i(TAG, "removeItem");
        DownCommond downCommond = new DownCommond();
        // 3: delete a single course
        downCommond.setCommondStatus(3);
        downCommond.setCourseCache(cacheList.get(position));
        EventBusHelper.getEventBus().post(downCommond);

        cacheList.remove(position);

        adapter.notifyDataSetChanged();

        if (cacheList.size() == 0) {
            rightButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Size of the data partition as block size times block count. The int block size is held in a
     * long, so the product is computed in long and does not overflow int. Formatter turns it into
     * a short readable size string.
     */
    private String getTotalStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        return Formatter.formatFileSize(getActivity(), blockSize * totalBlocks);
    }

    /**
     * Same calculation as getTotalStorage, counting only the blocks available to the app.
     */
    private String getAvailableStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return Formatter.formatFileSize(getActivity(), blockSize * availableBlocks);
    }
}

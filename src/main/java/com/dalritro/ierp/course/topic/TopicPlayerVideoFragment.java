/*
 * Shows the video courses of the topic held by the hosting TopicPlayerVideoActivity as a list,
 * starts playback through that activity, and lets a logged-in user pay points to cache a course
 * offline. Network and FinalDb work runs on plain threads, which report back only through
 * FragmentHandler messages, so list refreshes, toasts and dialog dismissal happen on the main
 * thread. loadTopic fills the adapter and plays the first course. A tap on a row's download button
 * goes through confirmDownload and then downloadCourse, which records the topic and hands the
 * video detail to CourseCacheService. The adapter reads CacheDatabase on each bind to pick the
 * download icon, so notifyDataSetChanged is what makes new cache state visible.
 */
package com.dalritro.ierp.course.topic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.db.TBLTopic;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.bean.topic.TopicVideoData;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.me.cache.CourseCacheService;

import java.lang.ref.WeakReference;
import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.ConfirmDialog;
import unnamed.CourseVideoApi;
import unnamed.TopicApi;
import unnamed.UserApi;

public class TopicPlayerVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Message what-codes posted by the worker threads and dispatched in
     * FragmentHandler.handleMessage; MSG_DELETE_FAILED carries the failure text from both
     * confirmDownload and downloadCourse.
     */
    private static final int MSG_DATA_LOADED = 0;
    private static final int MSG_LOAD_FAILED = 1;
    private static final int MSG_DOWNLOAD_STARTED = 3;
    private static final int MSG_REFRESH = 5;
    private static final int MSG_DELETE_FAILED = 6;

    private TopicApi topicApi;
    private FragmentHandler handler;
    private CourseListAdapter adapter;
    /**
     * Loading dialog shared by confirmDownload and downloadCourse; whoever dismisses it sets it
     * back to null, so a later dismiss check skips it.
     */
    private Dialog progressDialog;

    private TopicItem topicItem;
    private List<CourseCache> cachedCourses;
    private ListView listView;

    private TopicPlayerVideoActivity activity;
    private FinalDb db;
    private CacheDatabase cacheManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new FragmentHandler(this);
        topicApi = new TopicApi();

        // Casts the host, so this fragment can only be attached to a TopicPlayerVideoActivity,
        // otherwise onCreate throws ClassCastException; the topic is read from it once here and
        // reused by downloadCourse.
        activity = (TopicPlayerVideoActivity) getActivity();
        adapter = new CourseListAdapter();
        topicItem = activity.getTopicItem();
        // cacheManager and db come from the same CacheDatabase singleton: cacheManager answers the
        // per-course cache lookups in getView, and db stores the TBLTopic rows written by
        // downloadCourse.
        cacheManager = CacheDatabase.getInstance(getActivity());
        db = CacheDatabase.getInstance(activity).getDb();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_topic_player_video, null);
        listView = (ListView) contentView.findViewById(R.id.topic_video_listview);
        listView.setAdapter(adapter);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(this);
        // Reads this topic's cached courses from CacheDatabase before the network fetch starts.
        cachedCourses = cacheManager.listCourseCaches(topicItem.getId());
        loadTopic();
    }

    /**
     * Fetches the topic's videos off the main thread; only a non-null response with code 0 sends
     * MSG_DATA_LOADED with its data list, while a null response, another code or any exception
     * falls through to MSG_LOAD_FAILED with a fixed failure text shown as a toast.
     */
    public void loadTopic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TopicVideoData topicData = topicApi.getTopicVideos(activity.getTopicItem().getId());
                    if(topicData != null && topicData.getCode() == 0) {
                        handler.obtainMessage(MSG_DATA_LOADED, topicData.getData()).sendToTarget();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                handler.obtainMessage(MSG_LOAD_FAILED, "专题数据加载失败").sendToTarget();
            }
        }).start();
    }

    /**
     * Runs on the main thread via MSG_DATA_LOADED; the list is set even when null or empty
     * (getCount then returns 0), but playback starts only when there is at least one course,
     * always with the first, matching the adapter's initial selectedPosition of 0.
     */
    private void showCourses(List<NetSpecialVideoCourseInfo> netCourses) {
        adapter.setCourses(netCourses);
        adapter.notifyDataSetChanged();
        if(netCourses != null && !netCourses.isEmpty()) {
            activity.playCourse(netCourses.get(0));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes to the adapter's getItem, which returns null for the already
        // selected row, so tapping the playing course again does nothing; tapping another row
        // plays it and moves the highlight.
        NetSpecialVideoCourseInfo selectedCourse = (NetSpecialVideoCourseInfo) parent.getItemAtPosition(position);
        if(selectedCourse != null) {
            activity.playCourse(selectedCourse);
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
    }


    class CourseListAdapter extends BaseAdapter {
        private List<NetSpecialVideoCourseInfo> courses;
        /**
         * Index of the highlighted, playing row; it starts at 0 because showCourses plays the
         * first course, only onItemClick changes it, and setCourses leaves it as it is.
         */
        private int selectedPosition = 0;

        public void setCourses(List<NetSpecialVideoCourseInfo> courses) {
            this.courses = courses;
        }

        @Override
        public int getCount() {
            return (courses == null) ? 0 : courses.size();
        }

        @Override
        public Object getItem(int position) {
            if(selectedPosition == position)
                return null;
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;

            if(convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(activity, R.layout.list_item_topic_player_video, null);
                holder.titleView = (TextView) view.findViewById(R.id.topic_player_video_item_title);
                holder.timeView = (TextView) view.findViewById(R.id.topic_player_video_item_time);
                holder.downloadButton = (ImageView) view.findViewById(R.id.topic_player_video_item_btn);
                holder.dotView = view.findViewById(R.id.topic_player_video_item_dot);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind re-reads the course's cache state from CacheDatabase, so the icon reflects
            // downloads recorded since the last refresh.
            final NetSpecialVideoCourseInfo course = courses.get(position);
            holder.titleView.setText(course.getCourseTitle());
            holder.timeView.setText(AppUtils.formatDuration(course.getLength()));
            if(selectedPosition == position) {
                holder.dotView.setBackgroundResource(R.drawable.icon_topic_dot_green);
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text_color_blue));
            } else {
                holder.dotView.setBackgroundResource(R.drawable.icon_topic_dot_gray);
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text_color_light_grey));
            }
            // The button's tag records the cache entry: null means not cached, so a tap may start
            // a download, while any entry, finished or still in progress, makes a tap only show
            // the already-downloaded toast.
            CourseCache cache = cacheManager.findCourse(course.getCourseId());
            if(cache == null) {
                holder.downloadButton.setImageResource(R.drawable.player_btn_download_normal);
                holder.downloadButton.setTag(null);
            } else {
                // status 2: download finished
                if(cache.getDownStatus() == 2) {
                    holder.downloadButton.setImageResource(R.drawable.player_btn_download_already);
                    holder.downloadButton.setTag(cache);
                } else {
                    holder.downloadButton.setImageResource(R.drawable.player_btn_download_already_m);
                    holder.downloadButton.setTag(cache);
                }
            }
            // A new listener is set on every bind because recycled rows reuse the button; it
            // captures this row's course and reads the tag at click time.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        // Downloading needs a logged-in user; without one a login dialog opens
                        // instead of the points prompt.
                        if (AppPreferences.getInstance().getUser() == null) {
                            ConfirmDialog.showLoginDialog(getContext());
                        } else {
                            confirmDownload(course);
                        }
                    } else {
                        AppUtils.showShortToast("已下载", getActivity());
                    }
                }
            });
            return view;
        }

    }

    class ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private ImageView downloadButton;
        private View dotView;
    }

    /**
     * Asks before charging points. On a worker thread it then fetches the video detail by the
     * course file name without its extension and charges points for the course. downloadCourse
     * (topic cache entry, then CourseCacheService) runs only when the charge returns data 1. Failures go out as
     * MSG_DELETE_FAILED with the server message when there is one.
     */
    private void confirmDownload(final NetSpecialVideoCourseInfo course) {
        ConfirmDialog confirmDialog = ConfirmDialog.createDialog(getActivity(),
                getString(R.string.warm_tip_text), getString(R.string.integral_reduce_toast));
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Shown on the main thread before the worker starts; FragmentHandler dismisses it
                // on whichever message the worker sends.
                progressDialog = AppUtils.showLoadingDialog(getActivity(), false);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            NetVideoDetail detail = new CourseVideoApi().getVideoDetail(AppUtils.stripExtension((course.getCourseOrginName())));
                            if(null == detail) {
                                handler.obtainMessage(MSG_DELETE_FAILED, "扣除积分失败！").sendToTarget();
                                return;
                            }
                            if(detail != null && detail.getCode() == 0) {
                                NetReturnInt returnInt = new UserApi().fetchCachePoints(course.getCourseId());
                                // The charge counts as successful only when the call returns code
                                // 0 and data equal to 1; any other data value, including 0, is
                                // reported with the server's message when it has one.
                                if(returnInt != null && returnInt.getCode() == 0 && returnInt.getData() == 1) {
                                    // MSG_REFRESH here only dismisses the loading dialog and
                                    // redraws the list; the download itself starts in the next
                                    // step.
                                    handler.obtainMessage(MSG_REFRESH).sendToTarget();
                                    // 开始下载服务: downloadCourse also files the course under its topic
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // downloadCourse is started on the main thread because
                                            // it opens a new loading dialog before spawning its
                                            // own worker.
                                            downloadCourse(course);
                                        }
                                    });
                                } else {
                                    String feedback = "扣除积分失败！";
                                    if(returnInt != null && returnInt.getMessage() != null)
                                        feedback = returnInt.getMessage();
                                    handler.obtainMessage(MSG_DELETE_FAILED, feedback).sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(MSG_DELETE_FAILED, "扣除积分失败！").sendToTarget();
                            }
                        } catch (Exception e) {
                            handler.obtainMessage(MSG_DELETE_FAILED, "扣除积分失败！").sendToTarget();
                        }
                    }
                }.start();
            }
        });
        confirmDialog.show();
    }

    /**
     * 下载
     */
    private void downloadCourse(final NetSpecialVideoCourseInfo course) {
        // Replaces the shared progressDialog; the worker dismisses it at its end, whether the
        // download started, the detail lookup returned no usable data, or an exception was thrown.
        progressDialog = AppUtils.showLoadingDialog(activity);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The topic id is quoted as an SQL string literal with any single quote
                    // doubled, e.g. id 12 gives topicId='12'; the rows come back newest download
                    // first.
                    String whereSql = "topicId='" + String.valueOf(topicItem.getId()).replace("'", "''") + "'";
                    List<TBLTopic> topicList = db.findAllByWhere(TBLTopic.class, whereSql,
                            "downloadTime desc");
                    NetVideoDetail detail = new CourseVideoApi().getVideoDetail(
                            AppUtils.stripExtension((course.getCourseOrginName())));
                    if(detail != null && detail.getCode() == 0) {
                        // A TBLTopic row is written only when none exists yet for this topic, so
                        // later downloads of other courses in the same topic reuse the first row.
                        if(topicList.size() == 0) {
                            TBLTopic topic = new TBLTopic();
                            topic.setTopicId(topicItem.getId());
                            topic.setTitle(topicItem.getTopicalName());
                            topic.setDownloadTime(String.valueOf(System.currentTimeMillis()));
                            // The cover image URL is the admin server URL and the relative path
                            // joined by a single slash.
                            topic.setImageUrl(topicItem.getAdminServerUrl() + "/" + topicItem.getRelativePath());
                            db.save(topic);
                        }
                        // Tags the video detail with the topic id before it is passed to the
                        // service as the "data" extra.
                        detail.getData().setTopicId(topicItem.getId());

                        Intent downloadService = new Intent(activity, CourseCacheService.class);
                        downloadService.putExtra("data", detail.getData());
                        activity.startService(downloadService);
                        // Triggers a list redraw, which re-reads every row's cache state.
                        handler.obtainMessage(MSG_DOWNLOAD_STARTED).sendToTarget();
                    }
                } catch (Exception e) {
                    handler.obtainMessage(MSG_DELETE_FAILED, "无法下载，请重试").sendToTarget();
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }.start();
    }

    /**
     * Static handler holding the fragment weakly, so queued messages from worker threads do not
     * keep a destroyed fragment alive; messages that arrive after the fragment is collected are
     * dropped.
     */
    static class FragmentHandler extends Handler {
        WeakReference<TopicPlayerVideoFragment> fragmentRef;

        FragmentHandler(TopicPlayerVideoFragment fragment) {
            this.fragmentRef = new WeakReference<TopicPlayerVideoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicPlayerVideoFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    fragment.showCourses((List<NetSpecialVideoCourseInfo>) msg.obj);
                    break;

                case MSG_LOAD_FAILED:
                    AppUtils.showShortToast(msg.obj.toString(), fragment.getContext());
                    break;

                case MSG_DOWNLOAD_STARTED:
                    fragment.adapter.notifyDataSetChanged();
                    break;

                case MSG_REFRESH:
                    fragment.adapter.notifyDataSetChanged();

                    break;

                case MSG_DELETE_FAILED:
                    fragment.adapter.notifyDataSetChanged();
                    AppUtils.showShortToast(msg.obj.toString(), fragment.getContext());
                    break;

            }
            // Every handled message, whatever its code, ends by dismissing the shared loading
            // dialog.
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
        }
    }
}

/*
 * Shows the courses related to the current video and hands a tapped course back to
 * PlayerVideoActivity. loadRelatedCourses fetches on a new thread and posts the outcome to
 * RelateHandler, built in onCreate on the main thread, which fills the adapter or reports failure.
 * loadedCourseId is shared by both paths: it is set before the fetch so repeat calls do nothing,
 * and cleared on failure so the next call retries. onCreateView must have run before a result is
 * shown, because the handler drops messages while listView is null.
 */
package com.dalritro.ierp.course.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetRelateCourse;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppUtils;
import unnamed.CourseVideoApi;
import unnamed.SpecialVideoCourseAdapter;

/**
 * 相关课程：当前视频的相关课程列表，点击后在播放页播放该课程。
 */
public class RelateCourseFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final int MSG_LOADED = 0;
    private static final int MSG_FAILED = 1;

    private ListView listView;
    private TextView emptyText;
    private SpecialVideoCourseAdapter adapter;
    private Handler handler;
    /**
     * Id of the last course a load was started for, not necessarily one that finished; null means
     * the next call always loads.
     */
    private String loadedCourseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new RelateHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relate_course, null);
        listView = (ListView) view.findViewById(R.id.relate_listview);
        emptyText = (TextView) view.findViewById(R.id.relate_empty_text);
        adapter = new SpecialVideoCourseAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /** 加载课程的相关课程(同一课程只加载一次) */
    public void loadRelatedCourses(final String courseId) {
        // A null id, or the id already loading or loaded, returns at once, so reselecting the same
        // course does not refetch.
        if (courseId == null || courseId.equals(loadedCourseId)) {
            return;
        }
        loadedCourseId = courseId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetRelateCourse result = new CourseVideoApi().getRelatedCourses(courseId);
                    // Only code 0 counts as success; a null result, any other code or an exception
                    // falls through to MSG_FAILED.
                    if (result != null && result.getCode() == 0) {
                        handler.obtainMessage(MSG_LOADED, result.getData()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_FAILED, courseId).sendToTarget();
            }
        }).start();
    }

    private void showCourses(List<NetSpecialVideoCourseInfo> courses) {
        // Clears first, so a null list leaves the list empty and shows the empty text instead of
        // keeping the previous course's items.
        adapter.clearItems();
        if (courses != null) {
            adapter.addItems(courses);
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NetSpecialVideoCourseInfo course = (NetSpecialVideoCourseInfo) parent.getItemAtPosition(position);
        PlayerVideoActivity activity = (PlayerVideoActivity) getActivity();
        if (course != null && activity != null) {
            // Switches the activity to its first page for this course, then asks it to load the
            // video by the course's file name with the extension stripped.
            activity.selectPage(0, course.getCourseId());
            activity.loadVideoDetail(AppUtils.stripExtension(course.getCourseOrginName()));
        }
    }

    static class RelateHandler extends Handler {
        private final WeakReference<RelateCourseFragment> fragmentRef;

        RelateHandler(RelateCourseFragment fragment) {
            fragmentRef = new WeakReference<RelateCourseFragment>(fragment);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            RelateCourseFragment fragment = fragmentRef.get();
            // Drops the message if the fragment was collected, is detached or never built its
            // views, since showCourses uses adapter and emptyText.
            if (fragment == null || !fragment.isAdded() || fragment.listView == null) {
                return;
            }
            if (msg.what == MSG_LOADED) {
                fragment.showCourses((List<NetSpecialVideoCourseInfo>) msg.obj);
            } else {
                // Clearing the id lets a later call for the same course retry instead of being
                // ignored.
                fragment.loadedCourseId = null;
                fragment.showCourses(null);
                AppUtils.showShortToast("相关课程加载失败!", fragment.getActivity());
            }
        }
    }
}

/*
 * Shows a list of related courses for the video player screen and pages through them.
 * onActivityCreated builds the adapter over the shared courses list, wires the list view and
 * starts the first load on a background thread, and each pull-to-load starts another. The static
 * accessors hand private state (keyword, page, helper, handler, dialog) to the load task and
 * handler, which send results back through showCourses and updateLoadState. The refreshing flag
 * decides whether a result replaces the list or extends it, and noMoreData turns pulling to load
 * off.
 */
package com.dalritro.ierp.player;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.IPowerListView.OnXListViewListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataHelper;
import unnamed.RelateAdapter;
import unnamed.RelateHandler;
import unnamed.RelateLoadTask;

/**
 * 视频播放界面-相关课程fragment
 */
public class VideoPlayerRelateFragment extends Fragment implements OnXListViewListener {
	private IPowerListView listView = null;// 课程列表
	private RelateAdapter adapter;// 适配器
	/**
	 * Owned by the fragment and shared with the adapter, so changes here appear once
	 * notifyDataSetChanged is called.
	 */
	private List<NetSpecialVideoCourseInfo> courses = new ArrayList<NetSpecialVideoCourseInfo>();// 课程数据集
	private DataHelper dataHelper = null;
	private Handler handler = null;
	/**
	 * Read by updateLoadState; when true, both pull gestures are turned off.
	 */
	public boolean noMoreData = false;
	/**
	 * Next page to request, starting at 1 and advanced by getAndIncrementPage.
	 */
	private int page = 1;

	private String keyword = null;
	/** listview item click listener. */
	private AdapterView.OnItemClickListener itemClickListener;
	/** loading dialog. */
	private Dialog loadingDialog;
	/**
	 * Starts true, so the first result replaces the list; setRefreshing changes it.
	 */
	private boolean refreshing = true;
	/** Text View displayed if list view is empty. */
	private TextView emptyView = null;

	// Accessors used by the load task and the handler.
	public static String getKeyword(VideoPlayerRelateFragment fragment) {
		return fragment.keyword;
	}

	public static void showCourses(VideoPlayerRelateFragment fragment, List list) {
		fragment.showCourses(list);
	}

	/**
	 * Stores the flag and returns the same value that was passed in.
	 */
	public static boolean setRefreshing(VideoPlayerRelateFragment fragment, boolean refreshing) {
		fragment.refreshing = refreshing;
		return refreshing;
	}

	public static int getPage(VideoPlayerRelateFragment fragment) {
		return fragment.page;
	}

	public static DataHelper getDataHelper(VideoPlayerRelateFragment fragment) {
		return fragment.dataHelper;
	}

	/** Returns the current page and advances to the next one. */
	public static int getAndIncrementPage(VideoPlayerRelateFragment fragment) {
		// Starting from page 1, the first load requests page 1 and leaves page at 2; the next
		// requests page 2.
		return fragment.page++;
	}

	public static Handler getHandler(VideoPlayerRelateFragment fragment) {
		return fragment.handler;
	}

	public static Dialog getLoadingDialog(VideoPlayerRelateFragment fragment) {
		return fragment.loadingDialog;
	}

	public static void updateLoadState(VideoPlayerRelateFragment fragment) {
		fragment.updateLoadState();
	}

	/** Constructor. */
	public VideoPlayerRelateFragment() {
		if (getActivity() instanceof AdapterView.OnItemClickListener) {
			itemClickListener = (AdapterView.OnItemClickListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied.
		View v = inflater.inflate(R.layout.fragment_video_player_relate, null);

		listView = (IPowerListView) v.findViewById(R.id.main_listview);
		emptyView = (TextView) v.findViewById(R.id.no_data_textv);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化控件以及数据
		adapter = new RelateAdapter(getActivity(), courses);// 相关课程
		dataHelper = new DataHelper();
		handler = new RelateHandler(this);

		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Only pull-to-load is offered; onRefresh is left empty, so pull-to-refresh is switched
		// off.
		listView.setPullRefreshEnable(false);

		// The activity is not yet attached while the constructor runs.
		if (itemClickListener == null && getActivity() instanceof AdapterView.OnItemClickListener) {
			itemClickListener = (AdapterView.OnItemClickListener) getActivity();
		}
		// This stays null when the host activity does not implement the listener, and item clicks
		// then go unhandled.
		listView.setOnItemClickListener(itemClickListener);
		loadData();
	}

	/**
	 * 加载相关课程
	 */
	private void loadData() {
		// Each call starts a new thread running RelateLoadTask with this fragment.
		new Thread(new RelateLoadTask(this)).start();
	}

	/**
	 * Display courses.
	 * @param cources Course list.
	 */
	private void showCourses(List<NetSpecialVideoCourseInfo> cources) {

		// When refreshing, the previous results are dropped so this result replaces them.
		// Otherwise the result is appended, so 10 shown plus 10 new gives 20.
		if (refreshing) {
			courses.clear();
		}
		// A null list leaves the current items in place and skips the adapter notification.
		if (cources != null) { // 判断是否请求成功
			courses.addAll(cources);
			adapter.notifyDataSetChanged();
		}

		// The empty view and the list are swapped so that only one of them is visible.
		if (courses.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	/**
	 * Update ListView status after data loaded.
	 */
	private void updateLoadState() {
		// The else branch only turns loading back on; pull-to-refresh stays off as set in
		// onActivityCreated.
		if (noMoreData) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}
}

/*
 * Shows a two-pane course picker: grades in a list on the left and the chosen grade's subjects in
 * a grid on the right. Grade data is first read from JSON cached in the default shared preferences
 * and shown at once. A background thread then fetches fresh data from VideoCourseApi, caches it
 * and posts it to SelectHandler, which renders it on the main thread. The last grade the user
 * tapped is stored through AppPreferences and selected again whenever grades are shown. Tapping a
 * subject opens CourseSelectFilterActivity with the grade and subject ids and names.
 */
package com.dalritro.ierp.course.courseselect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.courseselect.Grade;
import com.dalritro.ierp.bean.courseselect.NetGradeData;
import com.dalritro.ierp.bean.courseselect.Subject;
import com.dalritro.ierp.frame.BaseContentFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.GradeAdapter;
import unnamed.SubjectAdapter;
import unnamed.VideoCourseApi;

public class CourseSelectFragment extends BaseContentFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * what codes for messages posted from the loader thread to SelectHandler.
	 */
	private static final int MSG_DATA_LOADED   = 0;
	private static final int MSG_LOAD_FAILED = 1;

	// 用户偏好设置文件
	private SharedPreferences preferences = null;
	/**
	 * Root of the inflated layout; onActivityCreated hands it to addContentView instead of
	 * returning it from onCreateView.
	 */
	private FrameLayout 	contentView = null;
	/**
	 * Kept invisible until showGrades receives the first grade list, from cache or network.
	 */
	private LinearLayout   contentLayout2 = null;
	private ListView        leftListView = null;
	private GridView 		rightGridView = null;

	private GradeAdapter	   gradeAdapter = null;
	private	SubjectAdapter	   subjectAdapter = null;
	/**
	 * Backing lists shared with the adapters; they are refilled in place with clear/addAll so each
	 * adapter keeps the same list object.
	 */
	private List<Grade>	    grades = new ArrayList<Grade>();
	private List<Subject>	subjects = new ArrayList<Subject>();

	// 默认选择的年级缓存key
	private final String defaultGradeKey = "default_grade";
	// 年级数据缓存key
	private final String cacheDataKey = "select_cache_data";

	private Gson gson4 = new Gson();

	private VideoCourseApi gradeRequester = null;
	private Handler handler = null;
	private FrameLayout courseSelectFrame;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取偏好设置
		preferences =  PreferenceManager.getDefaultSharedPreferences(getActivity());

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		contentView = (FrameLayout) inflater.inflate(
				R.layout.fragment_course_selector, null);

		leftListView = (ListView) contentView.findViewById(R.id.main_left_listv);
		rightGridView = (GridView) contentView.findViewById(R.id.main_right_gridv);
		courseSelectFrame = (FrameLayout) contentView.findViewById(R.id.course_select_framelayout);
		contentLayout2 = (LinearLayout) contentView.findViewById(R.id.course_select_layout);
		contentLayout2.setVisibility(View.INVISIBLE);
		// Points the inherited contentLayout at the frame before super.onCreateView, which
		// supplies the view that is actually returned.
		contentLayout = courseSelectFrame;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		addContentView(contentView);

		// 设置年级数据到左侧列表
		gradeAdapter = new GradeAdapter(getActivity(), grades);
		leftListView.setAdapter(gradeAdapter);
		// The handler and requester must exist before loadCachedGrades runs below, because both
		// the cache path and fetchGrades use them.
		handler = new SelectHandler(this);
		gradeRequester = new VideoCourseApi();
		leftListView.setOnItemClickListener(new GradeItemClickListener());

		// 设置科目数据到右侧显示
		subjectAdapter = new SubjectAdapter(getActivity(), subjects);
		rightGridView.setAdapter(subjectAdapter);
		rightGridView.setOnItemClickListener(this);

		setTitle("选课");
		
		// 加载数据
		loadCachedGrades();

	}

	/**
	 * With a cache, the parsed list is posted as MSG_DATA_LOADED so grades appear immediately, and
	 * fetchGrades(false) refreshes quietly with no progress view. Without a cache,
	 * fetchGrades(true) shows the loading view.
	 */
	private void loadCachedGrades() {
		// 第一次加载时从服务器获取, 根据上次缓存
		String cacheData = preferences.getString(cacheDataKey, null);
		if (cacheData != null) {
			// The TypeToken keeps the generic element type, so Gson builds Grade objects and not
			// maps.
			List<Grade> cachedGrades = gson4.fromJson(cacheData, new TypeToken<List<Grade>>(){}.getType());
			if (cachedGrades != null) {
				Message message = handler.obtainMessage(MSG_DATA_LOADED, cachedGrades);
				message.sendToTarget();
			}
			fetchGrades(false);
		} else {
			fetchGrades(true);
		}
	}

	/**
	 * Runs the request on a new thread. A reply with code 0 is cached and posted as data. A
	 * non-zero code posts the server message only when showProgress is set. A null reply or an
	 * exception posts an empty failure. Example: with a cache present and a server code of 1,
	 * nothing is posted and the cached list stays.
	 */
	private void fetchGrades(final boolean showProgress) {
		if (showProgress) {
			showLoadingView();
		} else {
			removeStatusView();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetGradeData gradeData = gradeRequester.fetchGradeData();
					if (gradeData != null && gradeData.getCode() == 0) {
						// commit writes synchronously on this worker thread, so the cache is
						// updated before the data message is sent.
						preferences
								.edit()
								.putString(cacheDataKey,
										gson4.toJson(gradeData.getData()))
								.commit();
						Message message = handler.obtainMessage(MSG_DATA_LOADED, gradeData.getData());
						message.sendToTarget();
						return;
					}
					if (gradeData != null) {
						if (showProgress) {
							Message message = handler.obtainMessage(MSG_LOAD_FAILED, gradeData.getMessage());
							message.sendToTarget();
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached only for a null reply or a thrown exception; msg.obj is then null and
				// the handler uses its generic toast text.
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
		}).start();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Subject subject = (Subject) parent.getItemAtPosition(position);
		// Relies on the adapter's selected index, which selectGrade sets whenever grades are shown
		// or tapped.
		Grade grade = (Grade) gradeAdapter.getItem(gradeAdapter.getSelectedIndex());
		
		openCourseFilter(grade.getId(), grade.getGradeName(), subject.getId(), subject.getSubjectName());
	}

	private void openCourseFilter(String gradeId, String gradeName, String subjectId, String subjectName) {
		Intent intent = new Intent(getActivity(), CourseSelectFilterActivity.class);
		intent.putExtra("gradeId", gradeId);
		intent.putExtra("gradeName", gradeName);
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("subjectName", subjectName);
		this.startActivity(intent);
	}


	/**
	 * Looks up the stored grade id in the new list without breaking out of the loop, so with
	 * duplicate ids the last match wins. With no match it falls back to index 0. An empty list
	 * leaves the subject grid unchanged.
	 */
	public void showGrades(List<Grade> grades) {
		removeStatusView();
		boolean hasSet = false;
		// 获取上次选择的年级
		String lastGradeId = AppPreferences.getInstance().getConfig(defaultGradeKey);
		contentLayout2.setVisibility(View.VISIBLE);
		this.grades.clear();
		this.grades.addAll(grades);
		if (this.grades.size() > 0) {
			for (int i = 0; i < this.grades.size(); i++) {
				if (this.grades.get(i).getId().equals(lastGradeId)) {
					selectGrade(i, this.grades.get(i));
					hasSet = true;
				}
			}

			if (!hasSet) {
				selectGrade(0, this.grades.get(0));
			}
		}

	}

	/**
	 * Highlights the grade and replaces the right-hand subjects with that grade's subject list.
	 */
	private void selectGrade(int index, Grade grade) {
		// 设置选中效果
		gradeAdapter.setSelectedIndex(index);
		gradeAdapter.notifyDataSetChanged();

		// 设置科目数据到右侧列表
		subjects.clear();
		subjects.addAll(grade.getSubjectList());
		subjectAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(final View view) {
		// The switch has no cases, so clicks are handled only by the base class.
		super.onClick(view);
		switch (view.getId()) {
		}
	}

	@Override
	public void onRetryClick() {
		super.onRetryClick();
		
		// A retry always shows the progress view, so a server error message will be toasted.
		fetchGrades(true);
		
	}

	/**
	 * Static handler holding only a weak reference, so queued messages do not keep the fragment
	 * alive. Messages are dropped once the fragment is collected or no longer added.
	 */
	static class SelectHandler extends Handler {

		private WeakReference<CourseSelectFragment> fragmentRef = null;

		SelectHandler(final CourseSelectFragment fragmet) {
			fragmentRef = new WeakReference<CourseSelectFragment>(fragmet);
		}

		@Override
		public void handleMessage(final Message msg) {
			CourseSelectFragment fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAdded()) {
				return;
			}

			switch (msg.what) {
			case MSG_DATA_LOADED:
				fragment.showGrades((List<Grade>) msg.obj);
				break;

			case MSG_LOAD_FAILED:
				// Failures are surfaced only when no grades are shown, so a failed background
				// refresh over cached data stays silent.
				if (fragment.grades.size() == 0) {
					AppPreferences.getInstance().getConfig(fragment.cacheDataKey);
					String message = (String) msg.obj;
					if (message != null) {
						AppUtils.showShortToast(message, fragment.getActivity());
					} else {
						AppUtils.showShortToast("数据请求失败，请重试!", fragment.getActivity());
					}
					fragment.showRetryView();
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Inner listener: it updates the selection and saves the tapped grade id so showGrades can
	 * restore it later.
	 */
	class GradeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			Grade grade = (Grade) parent.getItemAtPosition(position);
			// 显示亮背景(选中效果)
			selectGrade(position, grade);
			// 保存默认选择年级
			AppPreferences.getInstance().setConfig(defaultGradeKey, grade.getId());
		}
	}

}

/*
 * Shows a filterable, paged list of video courses for the grade and subject passed in the
 * launching intent. On start, a background thread fetches the sort fields and the filter tabs, and
 * MainHandler then shows both menus on the UI thread and starts the first video search. Tapping a
 * sort field, a filter tab or a grid option resets paging, clears the list, bumps
 * requestGeneration and starts a new search. The handler drops results from any search started
 * under an older generation. Each search builds its request from the selected sort field and every
 * tab's selected item, and a page that leaves rows unloaded advances pageOffset by pageSize.
 */
package com.dalritro.ierp.course.courseselect;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.CourseDropTab;
import com.dalritro.ierp.bean.CourseDropTabItem;
import com.dalritro.ierp.bean.CourseOrderField;
import com.dalritro.ierp.bean.NetCourseDropTab;
import com.dalritro.ierp.bean.NetCourseOrderField;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.bean.NetVideoSearchPageParam;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.HorizontalListView;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AppUtils;
import unnamed.VideoCourseApi;
import unnamed.SpecialVideoCourseAdapter;

/**
 * 筛选课程列表
 */
public class CourseSelectFilterActivity extends BaseChildActivity implements OnClickListener, OnItemClickListener, IPowerListView.OnXListViewListener {

	/**
	 * Intent extra keys read in onCreate: the ids are sent with every search, and the names form
	 * the title as "grade/subject".
	 */
	public static final String EXTRA_GRADE_ID = "gradeId";
	public static final String EXTRA_SUBJECT_ID = "subjectId";
	public static final String EXTRA_GRADE_NAME = "gradeName";
	public static final String EXTRA_SUBJECT_NAME = "subjectName";

	/**
	 * 显示筛选菜单
	 */
	private final static int MSG_SHOW_CONTENT = 1;
	/**
	 * 显示课程列表
	 */
	private final static int MSG_SHOW_VIDEOS = 5;

	/**
	 * Posted when a fetch fails or throws; the handler then shows the retry layout in place of the
	 * content.
	 */
	private final static int MSG_SHOW_ERROR = 100;

	private GridView dropGridView;
	private View contentLayout;// 内容区域
	private View retryLayout;// 重试区域
	private TextView retryText;
	private View emptyView2;
	private View progressLayout;
	private View operationBar;
	private HorizontalListView orderHorList;// 字段排序菜单
	private HorizontalListView dropListView;// 字段筛选菜单
	private IPowerListView videoListView;// 课程列表

	private VideoCourseApi courseService;

	private OrderFieldAdapter orderFieldAdapter;
	private DropTabAdapter dropTabAdapter;
	private SpecialVideoCourseAdapter videoAdapter;
	private DropGridAdapter dropGridAdapter;

	/**
	 * 排序字段
	 */
	private List<CourseOrderField> orderFields;

	/**
	 * 筛选字段
	 */
	private List<CourseDropTab> dropTabs;

	private LayoutInflater inflater2;
	private MainHandler handler;
	private Resources resources;
	private String gradeId;
	private String subjectId;
	private String subjectName;
	private String gradeName;
	private Dialog dialog;
	/**
	 * Screen width in pixels, set in onCreate before loadFilterData starts its thread; that thread
	 * derives columnWidth from it.
	 */
	private int screenWidth;
	// 菜单项宽度
	private int columnWidth;

	/**
	 * pageOffset is the start index of the next page to request; showVideos advances it and
	 * resetPaging sets it back to 0.
	 */
	private final int pageSize = 10;
	private int pageOffset = 0;
	/**
	 * Incremented by prepareReload before each fresh search. loadVideos records the value at call
	 * time, and the handler shows only results whose recorded value still matches, so a late reply
	 * from an earlier search cannot add rows to a list rebuilt for new filters.
	 */
	private int requestGeneration = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_filter);
		gradeId = getIntent().getStringExtra(EXTRA_GRADE_ID);
		subjectId = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
		gradeName = getIntent().getStringExtra(EXTRA_GRADE_NAME);
		subjectName = getIntent().getStringExtra(EXTRA_SUBJECT_NAME);

		orderHorList = (HorizontalListView) findViewById(R.id.course_select_hor_listview);
		dropListView = (HorizontalListView) findViewById(R.id.course_select_drop_listview);
		videoListView = (IPowerListView) findViewById(R.id.course_filter_video_listview);
		dropGridView = (GridView) findViewById(R.id.course_select_drop_gridview);

		contentLayout = findViewById(R.id.course_select_layout);
		retryLayout = findViewById(R.id.common_retry_layout);
		retryText = (TextView) retryLayout.findViewById(R.id.common_retry_layout_text);
		emptyView2 = findViewById(R.id.empty_view);
		progressLayout = findViewById(R.id.common_progress_layout);
		operationBar = findViewById(R.id.course_select_operation_bar);

		// Content stays hidden until the filter menus arrive; the progress layout is shown once
		// loading has started.
		contentLayout.setVisibility(View.INVISIBLE);
		emptyView2.setVisibility(View.INVISIBLE);
		retryLayout.setVisibility(View.GONE);

		retryLayout.setOnClickListener(this);
		resources = this.getResources();

		courseService = new VideoCourseApi();
		handler = new MainHandler(this);
		orderFieldAdapter = new OrderFieldAdapter();
		dropTabAdapter = new DropTabAdapter();
		videoAdapter = new SpecialVideoCourseAdapter(this);
		dropGridAdapter = new DropGridAdapter();

		inflater2 = getLayoutInflater();

		orderHorList.setAdapter(orderFieldAdapter);
		dropListView.setAdapter(dropTabAdapter);
		videoListView.setAdapter(videoAdapter);
		dropGridView.setAdapter(dropGridAdapter);

		orderHorList.setOnItemClickListener(this);
		dropListView.setOnItemClickListener(this);
		videoListView.setOnItemClickListener(this);
		dropGridView.setOnItemClickListener(this);

		videoListView.setXListViewListener(this);
		// Paging by pull stays off until showVideos finds the server total larger than the rows
		// loaded.
		videoListView.setPullLoadEnable(false);
		videoListView.setPullRefreshEnable(false);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		setTitleText(gradeName + "/" + subjectName);

		loadFilterData();

		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 取得排序字段和筛选项
	 */
	private void loadFilterData() {
		// Bumping the generation here means video results from before a retry are dropped when
		// they arrive.
		prepareReload();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					NetCourseOrderField courseOrderFieldResult = courseService.fetchOrderField();
					NetCourseDropTab courseDropTabResult = courseService.fetchDropTab();
					// Both fetches must return code 0. The lists are assigned on the worker thread
					// and read by the adapters only after MSG_SHOW_CONTENT reaches the UI thread.
					if (courseOrderFieldResult != null && courseDropTabResult != null && courseOrderFieldResult.getCode() == 0
							&& courseDropTabResult.getCode() == 0) {
						orderFields = courseOrderFieldResult.getData();
						dropTabs = courseDropTabResult.getData();
						// Three menu cells fill the screen width, e.g. 1080 px gives 360 px per
						// cell.
						columnWidth = screenWidth / 3;
						handler.obtainMessage(MSG_SHOW_CONTENT).sendToTarget();
					} else {
						handler.obtainMessage(MSG_SHOW_ERROR).sendToTarget();
					}
					if (courseOrderFieldResult == null || courseOrderFieldResult.getCode() != 0) {
						handler.obtainMessage(MSG_SHOW_ERROR).sendToTarget();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					handler.sendEmptyMessage(MSG_SHOW_ERROR);
				}
			}
		}.start();
	}

	private void loadVideos() {
		// Captured now rather than inside the thread, so the result is tagged with the generation
		// current when the search was requested.
		final int generation = requestGeneration;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);

					List<NameValuePair> dropParams = new ArrayList<NameValuePair>();
					// An index of -1 means no sort parameter. OrderFieldAdapter starts at 0, so
					// the first field is used by default. A field with getEnField "X" and flag "1"
					// gives "X-1".
					int field = orderFieldAdapter.getSelectedIndex();
					String orderParameter = null;
					if (field != -1) {
						orderParameter = orderFields.get(field).getEnField() + "-" + orderFields.get(field).getOrderFlag();
					}
					// Adds one key/value pair per tab with a chosen option, using the tab's key
					// and the option's id; tabs without a choice send nothing.
					for (CourseDropTab tab : dropTabs) {
						CourseDropTabItem selectItem = tab.getSelectItem();
						if (selectItem != null) {
							String key = tab.getKey();
							String value = String.valueOf(selectItem.getId());
							dropParams.add(new BasicNameValuePair(key, value));
						}
					}
					// pageOffset is read when the thread runs, not when loadVideos was called.
					NetVideoSearch netVideoSearch = courseService.searchVideos(gradeId, subjectId, orderParameter, pageOffset, pageSize,
							dropParams);
					if (netVideoSearch != null && netVideoSearch.getCode() == 0) {
						// The rows travel in obj and the generation in arg1. The return keeps
						// execution from reaching the error message below.
						handler.obtainMessage(MSG_SHOW_VIDEOS, generation, 0, netVideoSearch.getData()).sendToTarget();
						return;
					}
					handler.sendEmptyMessage(MSG_SHOW_ERROR);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_select_btn:
			break;
		case R.id.topbar_back_btn:
			finish();
			break;
		// Registered on the retry layout in onCreate.
		case R.id.common_retry_layout:
			retryLoad();
			break;
		}
	}

	/**
	 * 重新加载筛选条件
	 */
	private void retryLoad() {
		// Retry reloads the filter menus as well as the videos, because showContent starts the
		// video search once the menus arrive.
		retryLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		loadFilterData();
	}

	private void showError() {
		retryLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.INVISIBLE);
		// The retry text tells apart a missing network from a failed request.
		if (AppUtils.isNetworkAvailable(this)) {
			retryText.setText(R.string.retry);
		} else {
			retryText.setText(R.string.net_disable);
		}
	}

	/**
	 * 显示内容
	 */
	private void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		orderFieldAdapter.notifyDataSetChanged();
		dropTabAdapter.notifyDataSetChanged();
		videoListView.resetLoadState();
		loadVideos();
	}

	/**
	 * 显示视频列表
	 */
	private void showVideos(NetVideoSearchPageParam data) {
		contentLayout.setVisibility(View.VISIBLE);
		// A null page adds nothing and stops paging; the empty view replaces the list only if no
		// rows were loaded before.
		if (data == null) {
			videoListView.setPullLoadEnable(false);
			videoAdapter.notifyDataSetChanged();
			if (videoAdapter.getCount() == 0) {
				emptyView2.setVisibility(View.VISIBLE);
				videoListView.setVisibility(View.GONE);
			}
			return;
		}

		videoAdapter.addItems(data.getRows());
		videoAdapter.notifyDataSetChanged();

		// With a total of 25: after the first page there are 10 rows, so 25 > 10, the offset
		// becomes 10 and paging stays on. After 20 rows the offset becomes 20. After 25 rows the
		// test fails and paging is turned off, so the offset advances only while rows remain.
		if (data.getTotal().intValue() > videoAdapter.getCount()) {
			pageOffset += pageSize;
			videoListView.setPullLoadEnable(true);
		} else {
			videoListView.setPullLoadEnable(false);
		}
		if (videoAdapter.getCount() == 0) {
			videoListView.setVisibility(View.GONE);
		} else {
			videoListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadMore() {
		loadVideos();
	}

	/**
	 * 关闭提示对话框
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.course_select_hor_listview:
			// Sort tap: selectField either moves to another field or flips the direction of the
			// current one. Then the list is cleared and searched again from offset 0.
			emptyView2.setVisibility(View.GONE);
			videoListView.setVisibility(View.VISIBLE);
			resetPaging();
			orderFieldAdapter.selectField(position);
			orderFieldAdapter.notifyDataSetChanged();

			videoAdapter.clearItems();
			videoAdapter.notifyDataSetChanged();
			videoListView.resetLoadState();
			prepareReload();
			loadVideos();
			break;
		case R.id.course_select_drop_listview:
			// DropTabAdapter pads the row to at least three cells, and taps on padding positions
			// beyond the real tabs are ignored.
			if (dropTabs.size() - 1 < position) {
				return;
			}
			dropTabAdapter.setSelectedIndex(position);
			dropTabAdapter.notifyDataSetChanged();
			CourseDropTab courseDropTab = dropTabs.get(position);
			// A tab without a chosen option opens or closes the option grid. A tab with a chosen
			// option clears that option and searches again, so tapping it removes the filter
			// instead of reopening the grid.
			if (courseDropTab.getSelectItem() == null) {
				// While the grid is visible, tapping any unfiltered tab hides it, whichever tab
				// opened it.
				if (dropGridView.getVisibility() == View.GONE) {
					List<CourseDropTabItem> dropTabItems = courseDropTab
							.getValueList();
					// setItems keeps the grid selection only when the same list instance is passed
					// again.
					dropGridAdapter.setItems(dropTabItems);
					dropGridAdapter.notifyDataSetChanged();
					dropGridView.setVisibility(View.VISIBLE);
				} else {
					dropGridView.setVisibility(View.GONE);
				}
			} else {

				emptyView2.setVisibility(View.GONE);
				videoListView.setVisibility(View.VISIBLE);

				resetPaging();
				courseDropTab.setSelectItem(null);
				videoAdapter.clearItems();
				videoAdapter.notifyDataSetChanged();
				prepareReload();
				videoListView.resetLoadState();
				loadVideos();
			}
			updateFilterUi();
			break;
		case R.id.course_select_drop_gridview:
			emptyView2.setVisibility(View.GONE);
			videoListView.setVisibility(View.VISIBLE);

			resetPaging();
			CourseDropTabItem dropTabItem = (CourseDropTabItem) dropGridAdapter
					.getItem(position);
			// The option goes to the tab at dropTabAdapter's selected index, the tab whose tap
			// opened the grid.
			dropTabs.get(dropTabAdapter.getSelectedIndex()).setSelectItem(
					dropTabItem);
			dropGridView.setVisibility(View.GONE);
			dropGridAdapter.setSelectedPosition(position);
			dropTabAdapter.notifyDataSetChanged();
			videoAdapter.clearItems();
			videoAdapter.notifyDataSetChanged();
			videoListView.resetLoadState();
			prepareReload();
			loadVideos();
			break;
		case R.id.course_filter_video_listview:
			// Opens the player with the course origin name, minus its extension, as the
			// "videoParam" extra.
			NetSpecialVideoCourseInfo info = (NetSpecialVideoCourseInfo) parent
					.getItemAtPosition(position);
			AppUtils.startActivityWithExtra(this, PlayerVideoActivity.class,
					"videoParam", AppUtils
							.stripExtension(info.getCourseOrginName()));
			break;
		}
	}

	/**
	 * Returns to the first page with pull paging and pull refresh off; showVideos turns paging
	 * back on if more rows remain.
	 */
	private void resetPaging() {
		videoListView.setXListViewListener(this);
		videoListView.setPullLoadEnable(false);
		videoListView.setPullRefreshEnable(false);
		pageOffset = 0;
	}

	/**
	 * Any search result tagged with an earlier value is discarded by MainHandler.
	 */
	private void prepareReload() {
		requestGeneration++;
	}

	private void updateFilterUi() {
	}

	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a closed
	 * activity in memory. Messages arriving after it is collected are ignored. It is built in
	 * onCreate, so messages are handled on the main thread.
	 */
	static class MainHandler extends Handler {

		private WeakReference<CourseSelectFilterActivity> activityRef;

		public MainHandler(CourseSelectFilterActivity activity) {
			activityRef = new WeakReference<CourseSelectFilterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseSelectFilterActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Any open dialog is closed on every message, before the message type is checked.
			activity.dismissDialog();
			switch (msg.what) {
			case MSG_SHOW_CONTENT:
				activity.showContent();
				break;
			case MSG_SHOW_VIDEOS:
				// The search was superseded by a later reset, so its rows are not shown.
				if (msg.arg1 != activity.requestGeneration) {
					break;
				}
				NetVideoSearchPageParam data = (NetVideoSearchPageParam) msg.obj;
				activity.showVideos(data);
				break;
			case MSG_SHOW_ERROR:
				activity.showError();
				break;
			}
		}
	}

	static class OrderFieldHolder {
		private RelativeLayout layout;
		private TextView title;
		private ImageView orderImage;
	}

	/**
	 * Draws the sort fields from the activity's orderFields. selectedIndex starts at 0, so the
	 * first field is highlighted and used before any tap.
	 */
	class OrderFieldAdapter extends BaseAdapter {

		private int selectedIndex = 0;

		public int getSelectedIndex() {
			return selectedIndex;
		}

		/**
		 * 选中已选字段时切换排序方向
		 */
		public void selectField(int index) {
			// With field 2 selected, tapping 2 flips its flag, while tapping 1 only moves the
			// selection and keeps field 1's stored direction.
			if (selectedIndex == index) {
				toggleOrder(index);
			} else {
				selectedIndex = index;
			}
		}

		private void toggleOrder(int index) {
			CourseOrderField field = orderFields.get(index);
			// Flag "1" becomes "0", and any other value becomes "1"; getView shows the descending
			// icon for "1" and the ascending icon otherwise.
			if (field.getOrderFlag().equals("1")) {
				field.setOrderFlag("0");
			} else {
				field.setOrderFlag("1");
			}
		}

		@Override
		public int getCount() {
			return orderFields == null ? 0 : orderFields.size();
		}

		@Override
		public Object getItem(int position) {
			return orderFields.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderFieldHolder holder = null;
			if (convertView == null) {
				holder = new OrderFieldHolder();
				convertView = inflater2.inflate(R.layout.course_filter_orderfield_item, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.course_filder_orderfield_item_lay);
				holder.title = (TextView) convertView.findViewById(R.id.course_filder_orderfield_item_title);
				holder.orderImage = (ImageView) convertView.findViewById(R.id.course_filder_orderfield_item_order_img);
				// The cell width is set only when a view is first inflated; recycled views keep
				// it.
				holder.layout.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, FrameLayout.LayoutParams.MATCH_PARENT));
				convertView.setTag(holder);
			} else {
				holder = (OrderFieldHolder) convertView.getTag();
			}
			CourseOrderField field = orderFields.get(position);
			// Only the selected field shows a direction icon and the highlight color; the others
			// are grey with the icon hidden but still taking up space.
			if (selectedIndex == position) {
				if (field.getOrderFlag().equals("1")) {
					holder.orderImage.setImageResource(R.drawable.icon_order_desc);
				} else {
					holder.orderImage.setImageResource(R.drawable.icon_order_asc);
				}
				holder.orderImage.setVisibility(View.VISIBLE);
				holder.title.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
			} else {
				holder.title.setTextColor(resources.getColor(R.color.course_select_text_color_gray));
				holder.orderImage.setVisibility(View.INVISIBLE);
			}
			holder.title.setText(field.getStrField());
			return convertView;
		}
	}

	static class DropItemHolder {
		private TextView title;
		private RelativeLayout layout;
		private View mark;
	}

	/**
	 * Draws the filter tabs. selectedIndex stays -1 until a tab is tapped and then names the tab
	 * whose options the grid shows.
	 */
	class DropTabAdapter extends BaseAdapter {

		private int selectedIndex = -1;

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		@Override
		public int getCount() {
			if (dropTabs != null) {
				dropTabs.size();
			}
			if (dropTabs == null) {
				return 0;
			}
			// Two tabs still give three cells. getView draws the third as a blank placeholder, and
			// onItemClick ignores taps on it.
			return dropTabs.size() >= 3 ? dropTabs.size() : 3;
		}

		@Override
		public Object getItem(int position) {
			return dropTabs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DropItemHolder holder = null;
			if (convertView == null) {
				holder = new DropItemHolder();
				convertView = inflater2.inflate(R.layout.course_filter_drop_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.course_filter_drop_item_title);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.course_filter_drop_item_lay);
				holder.mark = convertView.findViewById(R.id.course_filter_drop_item_mark);
				holder.layout.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, FrameLayout.LayoutParams.MATCH_PARENT));
				convertView.setTag(holder);
			} else {
				holder = (DropItemHolder) convertView.getTag();
			}
			// Placeholder cells must be checked before getItem, which would index past the end of
			// dropTabs.
			if (dropTabs.size() - 1 < position) {
				holder.mark.setVisibility(View.VISIBLE);
				holder.title.setText(null);
				holder.title.setBackgroundDrawable(null);
			} else {
				CourseDropTab dropTab = (CourseDropTab) getItem(position);
				CourseDropTabItem selectItem = dropTab.getSelectItem();
				String label;
				if (selectItem != null) {
					label = selectItem.getText();
				} else {
					label = dropTab.getName();
				}

				// An unfiltered tab looks open while its grid is showing and plain otherwise; a
				// filtered tab shows the chosen option's text on the selected background.
				if (selectItem == null) {
					if (selectedIndex == position && dropGridView.getVisibility() == View.VISIBLE) {
						holder.layout.setBackgroundResource(R.drawable.drop_item_bg);
						holder.mark.setVisibility(View.INVISIBLE);
						holder.title.setBackgroundDrawable(null);
					} else {
						holder.mark.setVisibility(View.VISIBLE);
						holder.layout.setBackgroundDrawable(null);
						holder.title.setBackgroundResource(R.drawable.drop_item_text_bg);
					}
					holder.title.setTextColor(resources.getColor(R.color.course_select_text_color_gray));
				} else {
					holder.title.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
					holder.title.setBackgroundResource(R.drawable.drop_tab_sel_bg);
					holder.title.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
				}
				holder.title.setText(label);
			}
			return convertView;
		}
	}

	static class GridItemHolder {
		private TextView label;
	}

	/**
	 * Holds the options of the tab whose grid is open; onItemClick reads the tapped option back
	 * through getItem.
	 */
	class DropGridAdapter extends BaseAdapter {
		private List<CourseDropTabItem> items;

		private int selectedPosition = -1;

		public DropGridAdapter() {
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int position) {
			this.selectedPosition = position;
		}

		public void setItems(List<CourseDropTabItem> items) {
			// Compared by identity, so only passing a different list instance clears
			// selectedPosition.
			if (this.items != items) {
				this.items = items;
				selectedPosition = -1;
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = inflater2.inflate(R.layout.course_filter_drop_grid_item, null);
				holder.label = (TextView) convertView.findViewById(R.id.course_filter_drop_grid_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			CourseDropTabItem dropTabItem = (CourseDropTabItem) getItem(position);
			holder.label.setText(dropTabItem.getText());
			return convertView;
		}
	}

	/**
	 * Pull refresh is turned off in onCreate and in resetPaging.
	 */
	@Override
	public void onRefresh() {
	}
}

/*
 * Shows a paged grid of book series for one category, three per row, filtered by a sub-category
 * and a sort order picked from a two-column drop-down menu. onCreate reads the category, age,
 * title and sub-category list from the Intent, builds the menu and calls loadBooks. loadBooks
 * posts the current filter, offset and page size as a JSON "params" field through a NoHttp queue,
 * and onSucceed appends each returned page to seriesList and advances offset. A menu choice
 * cancels pending requests, clears the list and offset, and loads again from the start, while
 * pulling up loads the next page. The adapter measures the first cover's width once to give every
 * cover the same height.
 */
package com.dalritro.ierp.read.nzks;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.nzks.BookCategory;
import com.dalritro.ierp.bean.nzks.BookSeries;
import com.dalritro.ierp.bean.nzks.ResponseBookSeries;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.DropDownMenu.DropDownMenu;
import com.dalritro.ierp.widget.IPowerListView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.ListEventListener;

/**
 * 分类页面
 */
public class NZKSSortActvity extends BaseChildActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IPowerListView.OnXListViewListener,
		OnResponseListener<String>, ListEventListener {
	public static final String TAG = "NZKSSortActvity";
	private String title;
	private SeriesAdapter adapter;
	private List<BookSeries> seriesList;
	private IPowerListView listView;
	private DropDownMenu dropDownMenu;
	private RequestQueue requestQueue;
	/**
	 * Passed as the request "what" id and matched in onSucceed's switch; being a constant
	 * initialised final field is what lets it serve as a case label.
	 */
	private final int requestCode = 1;
	private Gson gson = new Gson();
	private String category; // 大分类
	/**
	 * "0" matches the "全部" entry that onCreate puts at index 0 of subCategories.
	 */
	private String subCategory = "0"; // 子分类ID
	private String age;
	private int pageSize = 12; // 每页多少条数据
	/**
	 * Moves forward by pageSize only when a full page comes back, so the next loadBooks asks for
	 * the following page.
	 */
	private int offset = 0; // 目前是第几条开始
	/**
	 * "0" matches the value of the first option that buildMenuItems adds.
	 */
	private String sortOrder = "0";// 排序方式
	/**
	 * Stays 0 until adjustCoverHeight measures the first cover; while it is 0, rows are built with
	 * zero-height images.
	 */
	private int coverHeight;
	private ApiClient apiConfig;
	/**
	 * Filled by buildMenuItems; its indexes line up with the items of menu column 0.
	 */
	private List<SortOption> sortOptions = new ArrayList<SortOption>();
	/**
	 * Indexes line up with the items of menu column 1 once the "all" entry is prepended.
	 */
	private List<BookCategory> subCategories;

	/**
	 * Pairs a menu label with the value sent as "sort".
	 */
	class SortOption {
		private String name;
		private String value;

		public SortOption(final String name, final String value) {
			this.name = name;
			this.value = value;
		}

		public String getName2() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nzks_sort);
		seriesList = new ArrayList<BookSeries>();
		requestQueue = NoHttp.newRequestQueue();
		// 获取大分类id
		category = getIntent().getStringExtra("cat");
		age = getIntent().getStringExtra("age");
		title = getIntent().getStringExtra("title");
		// The caller must supply "sublist"; the list is changed in place so that menu index 0
		// means every sub-category (subcat "0").
		subCategories = (List<BookCategory>) getIntent().getSerializableExtra("sublist");
		BookCategory allCategory = new BookCategory();
		allCategory.setSubcat("0");
		allCategory.setName("全部");
		subCategories.add(0, allCategory);
		apiConfig = new ApiClient();

		adapter = new SeriesAdapter();
		contentContainer = (FrameLayout) findViewById(R.id.nzks_sort_framelayout);
		listView = (IPowerListView) findViewById(R.id.nzks_sort_listview);
		dropDownMenu = (DropDownMenu) findViewById(R.id.nzks_sort_menu);

		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Load-more stays off until a full page proves more data may exist; pull-to-refresh is
		// never enabled, so onRefresh is never reached.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter = new SeriesAdapter());

		// title background color
		topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_color_yellow));
		dropDownMenu.setMenuCount(2); // menu count
		dropDownMenu.setShowCount(10); // show item count
		dropDownMenu.setShowCheck(true); // if show the checkbox
		dropDownMenu.setMenuTitleTextSize(14); // menu title text size
		dropDownMenu.setMenuTitleTextColor(getResources().getColor(R.color.common_text_color_black)); // menu
																										// title
																										// text
																										// color

		dropDownMenu.setMenuListTextSize(14); // list item text size
		dropDownMenu.setMenuListTextColor(getResources().getColor(R.color.common_text_color_black)); // list
																										// item
																										// text
																										// color

		dropDownMenu.setMenuBackColor(getResources().getColor(R.color.white)); // menu
																				// list
																				// background
																				// color
		dropDownMenu.setMenuPressedBackColor(Color.WHITE); // pressed item
															// background color
		dropDownMenu.setCheckIcon(R.drawable.ico_make); // the item checked icon
		dropDownMenu.setUpArrow(R.drawable.icon_dropup_arrow); // the dropdown
																// icon
		dropDownMenu.setDownArrow(R.drawable.icon_dropdown_arrow); // the
																	// shutup
																	// icon

		dropDownMenu.setMenuItems(buildMenuItems());
		dropDownMenu.setMenuSelectedListener(this);

		setTitleText(title);

		// title background color
		topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_color_yellow));

		loadBooks();
	}

	/**
	 * 此处没有从后台获取数据，直接写死的列表项
	 */
	private List<String[]> buildMenuItems() {
		// Returns one label array per menu column, column 0 for sort order and column 1 for
		// sub-category, the same order onMenuItemSelected uses.
		List<String[]> items = new ArrayList<String[]>();
		// Sized for exactly the two options added below.
		String[] sortNames = new String[2];
		int i = 0;

		sortOptions.add(new SortOption("按首字母排序", "0"));
		sortOptions.add(new SortOption("按更新时间排序", "1"));

		for (SortOption sortOption : sortOptions) {
			sortNames[i++] = sortOption.getName2();
		}

		String[] categoryNames = new String[subCategories.size()];
		int j = 0;
		for (BookCategory category : subCategories) {
			categoryNames[j++] = category.getName();
		}

		items.add(sortNames);
		items.add(categoryNames);

		return items;
	}

	@Override
	public void onMenuItemSelected(View parent, int itemIndex, int column) {
		// itemIndex indexes the same lists the menu labels came from, so the label shown and the
		// value sent always correspond.
		if (column == 0) {
			sortOrder = sortOptions.get(itemIndex).getValue();
		} else if (column == 1) {
			subCategory = subCategories.get(itemIndex).getSubcat();
		}
		// Pending requests are cancelled first so a late page for the old filter cannot be
		// appended to the list for the new one.
		requestQueue.cancelAll();
		removeStateView();
		resetList();
		loadBooks();
	}

	private void resetList() {
		// Offset goes back to 0 so the reload starts at the first page; a fresh adapter drops the
		// old rows.
		seriesList.clear();
		adapter = new SeriesAdapter();
		listView.setAdapter(adapter);
		offset = 0;
	}

	/**
	 * 加载图书列表
	 */
	private void loadBooks() {
		listView.startLoading();
		// LinkedHashMap keeps insertion order, so the keys appear in the JSON in this order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("source", "wlnzks");
		map.put("business", "booksCategory");
		// Tags the request with the logged-in user's phone number, so a user must be stored in
		// AppPreferences.
		map.put("mobile", AppPreferences.getInstance().getUser().getPhoneNumber());
		map.put("cat", category);
		map.put("subcat", subCategory);
		map.put("age", age);
		map.put("limit", pageSize);
		map.put("offset", offset);
		map.put("sort", sortOrder);
		String params = gson.toJson(map);

		// 通过这个请求，取到这个图书集合的json
		Request<String> request = NoHttp.createStringRequest(apiConfig.getNeumediasBaseUrl() + "/store/index.php/neumedias/getNeumediasInfo/format/json/booksCategory",
				RequestMethod.POST);
		request.add("params", params);
		// The response comes back to this activity's onSucceed or onFailed under requestCode.
		requestQueue.add(requestCode, request, this);
	}

	@Override
	public void onSucceed(int what, Response<String> response) {
		String responseJson = response.get();

		try {
			switch (what) {
			case requestCode:
				ResponseBookSeries resp = gson.fromJson(responseJson, ResponseBookSeries.class);
				if (resp.getStatuscode() == 0) {
					List<BookSeries> tempSeries = resp.getBooks();

					if (tempSeries != null) {
						// Example with pageSize 12 and offset 0: 12 series returned enables
						// load-more and sets offset to 12; 7 returned disables load-more and
						// leaves offset alone, since no further page will be asked for.
						if (tempSeries.size() == pageSize) { // 如果是最后一页，则数组内不足pageSize条数据
							listView.setPullLoadEnable(true);
							offset += pageSize;
						} else {
							listView.setPullLoadEnable(false);
						}

						seriesList.addAll(tempSeries);
						// 通知刷新的方法
						adapter.notifyDataSetChanged();
					}
				} else if (resp.getStatuscode() == -1) {
					if (seriesList == null || seriesList.size() == 0) {
						seriesList.clear();
						// 通知刷新的方法
						adapter.notifyDataSetChanged();
						showEmptyView();
					} else {
						AppUtils.showShortToast("已经到最后一页了", this);
					}
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
				}
				break;
			}
		} catch (Exception e) {
			listView.showLoadFailed();
		}

	}

	@Override
	public void onDestroy() {
		// Cancels outstanding requests and stops the queue before the activity itself is torn
		// down.
		requestQueue.cancelAll();
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadBooks();
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		listView.showLoadFailed();
		// The empty view is only shown when no page has loaded; rows already shown stay visible
		// after a failed load-more.
		if (seriesList.isEmpty()) {
			showEmptyView();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onStart(int what) {
	}

	@Override
	public void onFinish(int what) {
	}

	/**
	 * Caches the views of one row, which holds a left, middle and right cell.
	 */
	class ViewHolder {

		private ImageView imageLeft;
		private TextView titleLeft;

		private ImageView imageMiddle;
		private TextView titleMiddle;

		private ImageView imageRight;
		private TextView titleRight;

		private LinearLayout attrsLeft;
		private LinearLayout attrsMiddle;
		private LinearLayout attrsRight;

		private LinearLayout layoutLeft;
		private LinearLayout layoutMiddle;
		private LinearLayout layoutRight;

		private ViewHolder() {
		}
	}

	/**
	 * Each list row shows up to three consecutive series from seriesList; attrIcons maps a tag's
	 * text to its background drawable.
	 */
	class SeriesAdapter extends BaseAdapter {

		private Map<String, Integer> attrIcons = new HashMap<String, Integer>();

		public SeriesAdapter() {
			attrIcons.put("视频", R.drawable.attrs_bg_1);
			attrIcons.put("有声", R.drawable.attrs_bg_2);
			attrIcons.put("文本", R.drawable.attrs_bg_3);
			attrIcons.put("注音", R.drawable.attrs_bg_4);
			attrIcons.put("游戏", R.drawable.attrs_bg_5);
			attrIcons.put("原版", R.drawable.attrs_bg_6);
			attrIcons.put("双语", R.drawable.attrs_bg_7);
			attrIcons.put("英语", R.drawable.attrs_bg_8);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getCount() {
			// Rows are the series count divided by three, rounded up: 7 series give 2 rows plus 1
			// for the leftover, so 3.
			int count = 0;
			if (seriesList != null && seriesList.size() != 0) {
				count = seriesList.size() / 3;
				if (seriesList.size() % 3 > 0) {
					count++;
				}
			}
			return count;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(NZKSSortActvity.this, R.layout.list_item_nzks_sort, null);
				holder = new ViewHolder();

                // Every cover gets the full cell width and the shared coverHeight, so covers line
                // up across cells and rows.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight);

				holder.layoutLeft = (LinearLayout) view.findViewById(R.id.item_nzks_sort_lay01);
				holder.layoutMiddle = (LinearLayout) view.findViewById(R.id.item_nzks_sort_lay02);
				holder.layoutRight = (LinearLayout) view.findViewById(R.id.item_nzks_sort_lay03);

				holder.imageLeft = (ImageView) view.findViewById(R.id.item_nzks_sort_image01);
				holder.imageMiddle = (ImageView) view.findViewById(R.id.item_nzks_sort_image02);
				holder.imageRight = (ImageView) view.findViewById(R.id.item_nzks_sort_image03);

				holder.titleLeft = (TextView) view.findViewById(R.id.item_nzks_sort_title01);
				holder.titleMiddle = (TextView) view.findViewById(R.id.item_nzks_sort_title02);
				holder.titleRight = (TextView) view.findViewById(R.id.item_nzks_sort_title03);

				holder.attrsLeft = (LinearLayout) view.findViewById(R.id.item_nzks_sort_attrs01);
				holder.attrsMiddle = (LinearLayout) view.findViewById(R.id.item_nzks_sort_attrs02);
				holder.attrsRight = (LinearLayout) view.findViewById(R.id.item_nzks_sort_attrs03);

                holder.imageLeft.setLayoutParams(layoutParams);
                holder.imageMiddle.setLayoutParams(layoutParams);
                holder.imageRight.setLayoutParams(layoutParams);

				// Only the first row's left image is measured, and only while coverHeight is still
				// 0, so the layout listener is registered once.
				if (0 == position && coverHeight==0) { // 调整封面大小一致
					adjustCoverHeight(holder.imageLeft);
				}

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 左边的布置
			final BookSeries series = seriesList.get(position * 3);
			holder.layoutLeft.setVisibility(View.VISIBLE);
			bindAttrs(holder.attrsLeft, series.getAttrs());
			holder.titleLeft.setText(series.getSeries_name());
			AppUtils.displayImage(series.getCover(), holder.imageLeft, R.drawable.nzks_cover_default);

			holder.layoutLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openSeries(series);
				}
			});

			// 中间的布置
			if (seriesList.size() > position * 3 + 1) {
				final BookSeries series2 = seriesList.get(position * 3 + 1);
				holder.layoutMiddle.setVisibility(View.VISIBLE);
				holder.titleMiddle.setText(series2.getSeries_name());
				AppUtils.displayImage(series2.getCover(), holder.imageMiddle, R.drawable.nzks_cover_default);

				holder.layoutMiddle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openSeries(series2);
					}
				});

				bindAttrs(holder.attrsMiddle, series2.getAttrs());
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's width so a short last row
				// stays aligned; the listener is cleared so a recycled row cannot open a series it
				// no longer shows.
				holder.layoutMiddle.setVisibility(View.INVISIBLE);
				holder.layoutMiddle.setOnClickListener(null);
			}

			// 右边的布置
			if (seriesList.size() > position * 3 + 2) {
				final BookSeries series3 = seriesList.get(position * 3 + 2);
				holder.layoutRight.setVisibility(View.VISIBLE);
				holder.titleRight.setText(series3.getSeries_name());
				AppUtils.displayImage(series3.getCover(), holder.imageRight, R.drawable.nzks_cover_default);

				holder.layoutRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openSeries(series3);
					}
				});

				bindAttrs(holder.attrsRight, series3.getAttrs());
			} else {
				holder.layoutRight.setVisibility(View.INVISIBLE);
				holder.layoutRight.setOnClickListener(null);
			}

			return view;
		}

		/**
		 * 解析并设置系列具备的attr
		 * 
		 * @param attrsLayout
		 * @param attrsStr
		 */
		private void bindAttrs(LinearLayout attrsLayout, String attrsStr) {
			// Shows up to three tags from a comma-separated string, e.g. "视频, 有声" fills two views
			// and hides the third; an empty or null string hides all three. attrsLayout must have
			// at least three TextView children.
			String[] attrs = new String[] {};
			if (!TextUtils.isEmpty(attrsStr)) {
				attrs = attrsStr.split(",");
			}

			for (int i = 0; i < 3; i++) {
				TextView attrTextView = (TextView) attrsLayout.getChildAt(i);
				if (attrs.length >= i + 1) {
					// Tags are matched against the attrIcons keys by their trimmed text; an unknown
					// tag gets no background.
					String attr = attrs[i].trim();
					Integer icon = attrIcons.get(attr);
					// Resource 0 clears any background left by a recycled row when the tag has no
					// icon.
					attrTextView.setBackgroundResource(icon != null ? icon : 0);
					attrTextView.setVisibility(View.VISIBLE);
					attrTextView.setText(attr);
				} else {
					attrTextView.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Opens the series screen with this series' id under "seriesId".
		 */
		private void openSeries(BookSeries series) {
			Intent intent = new Intent(NZKSSortActvity.this, NZKSSeriesActvity.class);
			intent.putExtra("seriesId", series.getSeries_id());
			startActivity(intent);
		}

	}

	/**
	 * 调整封面高度一致
	 * 
	 * @param imageView
	 */
	private void adjustCoverHeight(ImageView imageView) {
		// Width is only known after layout, so the height is computed on the first global layout
		// and the listener removed so it runs once. Example: a width of 300 gives 399. A fresh
		// adapter is then set so rows are built again with that height.
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				coverHeight = (int) ((imageView.getWidth() * 1.33));
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				listView.setAdapter(adapter = new SeriesAdapter());
			}
		});
	}
}

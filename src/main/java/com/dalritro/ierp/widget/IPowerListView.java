/*
 * Adds a header and a footer status line to a ListView and keeps two flags, refreshing and
 * loading, that stop the two callbacks from overlapping. A downward drag of more than 80 dp that
 * starts and ends while the first item is visible calls startRefresh. When scrolling stops with
 * the last position visible, or when the footer is tapped, loadMore runs. It calls onLoadMore only
 * if loading more is enabled and neither flag is set. The host ends either state through
 * stopRefresh, stopLoadMore, resetLoadState or the failed and no-more variants, which all clear
 * both flags first.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新、上拉加载更多的ListView
 * 下拉到顶部松开时回调 onRefresh，滚动到底部或点击底部栏时回调 onLoadMore。
 */
public class IPowerListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新和加载更多的回调 */
	public interface OnXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * In dp, multiplied by the screen density in onTouchEvent: at density 2 the finger must travel
	 * more than 160 px down.
	 */
	private static final int PULL_DISTANCE = 80;

	private OnXListViewListener listener;
	private TextView headerView;
	private TextView footerView;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean isOnMeasure = false;
	private float downY = -1;

	public IPowerListView(Context context) {
		super(context);
		init();
	}

	public IPowerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IPowerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Guarded by headerView so that repeated calls do not add a second header and footer.
	 */
	public void init() {
		if (headerView != null) {
			return;
		}
		headerView = makeStateView();
		footerView = makeStateView();
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Added as non-selectable rows, and counted by getCount, which the scroll check relies on.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	private TextView makeStateView() {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	public void setXListViewListener(OnXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			headerView.setVisibility(View.GONE);
		}
	}

	/** callers set this when a load has ended, so it also ends the refresh/load-more state */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		resetLoadState();
	}

	/** 显示刷新中并回调 onRefresh */
	public void startRefresh() {
		showRefreshing();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** 只显示刷新中 */
	public void showRefreshing() {
		refreshing = true;
		headerView.setText("正在刷新…");
		headerView.setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		showRefreshing();
	}

	public void startLoading() {
		showRefreshing();
	}

	/** 显示加载更多中 */
	public void startLoadMore() {
		loading = true;
		footerView.setText("正在加载…");
		footerView.setVisibility(View.VISIBLE);
	}

	private void loadMore() {
		// Skips the call while a refresh or another load is running, so onLoadMore never overlaps
		// either.
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		startLoadMore();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("加载更多");
		// The footer stays as a tappable prompt only when more data may be loaded.
		footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
	}

	/** 结束刷新和加载更多 */
	public void resetLoadState() {
		stopRefresh();
		stopLoadMore();
	}

	public void stopLoading() {
		resetLoadState();
	}

	public void showLoadFailed() {
		resetLoadState();
		footerView.setText("加载失败，点击重试");
		footerView.setVisibility(View.VISIBLE);
	}

	public void showNoMoreData() {
		resetLoadState();
		footerView.setText("没有更多了");
		footerView.setVisibility(View.VISIBLE);
	}

	/** 正在测量时，适配器可直接返回复用的行 */
	public boolean getIsOnMeasure() {
		return isOnMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The flag is true only while the list measures itself, for example during wrap-content
		// height inside a scroll view, and getIsOnMeasure exposes it to the adapter.
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		isOnMeasure = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// downY of -1 means no down event was recorded for this gesture, so an up without
				// a down never refreshes.
				if (pullRefreshEnable && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0
						&& ev.getY() - downY > PULL_DISTANCE * getResources().getDisplayMetrics().density) {
					startRefresh();
				}
				downY = -1;
				break;
			default:
				break;
		}
		// Always passes the event on, so the list still scrolls normally during the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this is true when the footer row is on
		// screen after scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

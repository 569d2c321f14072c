/*
 * Shows the signed-in user's collected topics in a paged list and lets them delete one row or
 * clear them all. Pages, single deletes and the clear-all call each run on a worker thread, which
 * posts a message code to FragmentHandler, and the handler updates the list on the main thread.
 * collectionItems is the one list shared by the adapter, the loader's offset and the delete path.
 * A swiped row leaves the list before its server delete is sent, and goes back in at the same
 * index if the delete fails.
 */
package com.dalritro.ierp.course.collection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.topic.TopicCollectionData;
import com.dalritro.ierp.bean.topic.TopicCollectionItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.TopicApi;
import unnamed.TopicCollectionAdapter;

public class TopicCollectionFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, IPowerListView.OnXListViewListener,
		LeftDropListView.PositionListener, ConfirmDialog.ConfirmListener {

	/**
	 * Codes for msg.what. A load success carries the new rows, delete results carry the row index
	 * as an Integer, and clear results carry nothing.
	 */
	private static final int MSG_LOAD_SUCCESS = 0;// 成功加载消息
	private static final int MSG_LOAD_FAILED = 1;// 加载失败的消息
	private static final int MSG_DELETE_SUCCESS = 2;// 删除收藏的专题文章
	private static final int MSG_DELETE_FAILED = 3;
	private static final int MSG_CLEAR_SUCCESS = 4;// /清空消息成功
	private static final int MSG_CLEAR_FAILED = 5;// 清空消息失败

	/**
	 * Page size. The server offset is the number of rows held, so page 3 requests offset 20,
	 * limit 10, when no rows were deleted.
	 */
	private static final int PAGE_SIZE = 10;

	private TopicApi collectionApi;
	private TopicCollectionAdapter adapter;

	private Dialog progressDialog;

	private View rootView;
	
	private CollectionActivity activity;
	
	private Handler handler = null;

	/**
	 * This is the same instance the adapter draws, so edits here show only after
	 * notifyDataSetChanged. Its size is also the offset for the next server request.
	 */
	private List<TopicCollectionItem> collectionItems = new ArrayList<TopicCollectionItem>();// 收藏的项数据

	private LeftDropListView listView = null;// ListView组件

	/**
	 * Reset to 1 before a fresh load and raised after each page that returns data. The request
	 * offset is taken from collectionItems, not from this value.
	 */
	private int pageIndex = 1;// 第几页

	/**
	 * Written by the loader thread and read by onLoadFinished to turn pull-to-load on or off.
	 */
	boolean noMoreData = false;// 没有更多的数据
	
	/**
	 * Row taken out by a swipe. deleteItem reads its topic id, and a failed delete puts it back.
	 */
	private TopicCollectionItem pendingItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		collectionApi = new TopicApi();
	
		// 防止内存泄漏
		handler = new FragmentHandler(this);
		// The host must be a CollectionActivity, because updateEmptyView and the clear results
		// toggle its rightButton.
		activity = (CollectionActivity)getActivity();
		adapter = new TopicCollectionAdapter(this, collectionItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_collection, null);
		listView = (LeftDropListView) rootView
				.findViewById(R.id.main_listview);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.collection_framelayout);
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first page is fetched only when nothing is held, so coming back from the player
		// keeps the rows already loaded. A signed-out user gets an emptied list instead.
		if (AppPreferences.getInstance().isLoggedIn()) {
			if (collectionItems.size() == 0) {
				pageIndex = 1;
				loadPage();
			}
		}else {
			pageIndex = 1;
			collectionItems.clear();
			adapter.notifyDataSetChanged();
		}
		updateEmptyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);

		// Both pull gestures stay off until onLoadFinished learns whether more rows exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	/* 显示警告框 */
	public void showDeleteWarning() {
		ConfirmDialog warningDialog = ConfirmDialog.createDialog(
				this.getActivity(), "警告", getString(R.string.collection_delete_toast));
		warningDialog.setConfirmListener(this);
		warningDialog.show();
	}

	/* 加载页面 */
	private void loadPage() {
		listView.showLoading();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(100);
					// 请求云端数据，得到数据结果
					TopicCollectionData result = collectionApi.getCollections(
							collectionItems.size(), PAGE_SIZE);
					if (result != null && result.getCode() == 0) {
						// A success with no data block is treated as the end of the list, and an
						// empty page is delivered.
						if (result.getData() == null) {
							noMoreData = true;
							handler.obtainMessage(MSG_LOAD_SUCCESS,
									new ArrayList<TopicCollectionItem>()).sendToTarget();
						} else {
							// For example, 10 rows held, 10 returned and a total of 25 gives 20 <
							// 25, so more remain. With a total of 20 the test fails and paging
							// stops.
							if ((collectionItems.size() + result.getData()
									.getRows().size()) < result.getData()
									.getTotal()) {
								noMoreData = false;
							} else {
								noMoreData = true;
							}
							pageIndex++;
							handler.obtainMessage(MSG_LOAD_SUCCESS,
									result.getData().getRows()).sendToTarget();
						}
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a null result, a non-zero code, or any exception.
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
		}).start();
	}
	
	/* 显示被收藏的item */
	private void showItems(List<TopicCollectionItem> topicCollectionItems) {
		listView.setVisibility(View.VISIBLE);
		if (topicCollectionItems != null) {
			collectionItems.addAll(topicCollectionItems);
			adapter.notifyDataSetChanged();
		}

		// If nothing is held after appending, a toast is shown and the list is swapped for the
		// empty view.
		if (collectionItems.size() == 0) {
			AppUtils.showShortToast("暂时没有收藏记录!", getActivity());
			listView.setVisibility(View.GONE);// 让ListView不可见
			showEmptyView();// 空view可见
		}
		updateEmptyView();
	}

	/* 删除一个item */
	private void deleteItem(final int position) {
		// A delete or clear already in progress blocks a new one. The handler clears
		// progressDialog on the next message of any code.
		if (progressDialog != null) {
			AppUtils.showShortToast("正在操作，请稍候!", getActivity());// 提示正在操作
			return;
		}
		progressDialog = AppUtils.showLoadingDialog(getActivity());

		AppUtils.runInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					// When the user is signed out, no request is made and the failure path
					// restores the row.
					if (AppPreferences.getInstance().isLoggedIn()) {
						BaseBean result = collectionApi
								.removeCollection(pendingItem.getTopicItem()
										.getId());
						if (result != null && result.getCode() == 0) {
							handler.obtainMessage(MSG_DELETE_SUCCESS, position)
									.sendToTarget();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_DELETE_FAILED, position)
						.sendToTarget();
			}
		});
	}

	/* 清理项 */
	private void clearCollection() {

		if (progressDialog != null) {
			AppUtils.showShortToast("正在操作，请稍候!", getActivity());
			return;
		}
		progressDialog = AppUtils.showLoadingDialog(getActivity());
		AppUtils.runInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					BaseBean result = collectionApi.removeAllCollections();
					if (result != null && result.getCode() == 0) {
						handler.obtainMessage(MSG_CLEAR_SUCCESS).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_CLEAR_FAILED).sendToTarget();
			}
		});
	}

	private void clearItems() {
		collectionItems.clear();
		adapter.notifyDataSetChanged();
		// Passing null runs only the empty-state branch of showItems.
		showItems(null);
	}

	/* 加载完成的事件 */
	public void onLoadFinished() {
		listView.setVisibility(View.VISIBLE);
		// The handler calls this before showItems, so the load-more footer is reset even when the
		// page is empty.
		if (noMoreData) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		listView.resetLoadState();
	}

	/* 加载失败事件 */
	private void onLoadFailed() {
		listView.showLoadFailed();
		// The network state is checked only here. With nothing shown, a retry view appears; with
		// rows on screen, only a toast is shown.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			if (collectionItems.size() == 0) {
				showNetDisableView();
			} else {
				AppUtils.showShortToast(getString(R.string.net_disable), getActivity());
			}
		}

	}

	/* 当网络不可用的点击事件的时候 */
	@Override
	public void onNetDisableClick() {
		// Retrying through startRefresh depends on the list widget calling back into this
		// fragment.
		removeStatusView();
		listView.startRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_retry_layout:// 点击重试按钮
			loadPage();// 加载页面
			break;

		default:
			break;
		}

	}

	@Override
	public void onLoadMore() {
		if (AppPreferences.getInstance().isLoggedIn()) {
			// Pull-to-refresh is turned off while a page is loading.
			listView.setPullRefreshEnable(false);
			loadPage();
		} else {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TopicItem item = ((TopicCollectionItem) parent.getAdapter().getItem(
				position)).getTopicItem();
		item.setIsCollect("1");	
		Intent intent = new Intent(getActivity(),TopicPlayerVideoActivity.class);
		intent.putExtra("data",item); 
		getActivity().startActivity(intent);
	}

	@Override
	public void onConfirm() {
		// Confirming the dialog from showDeleteWarning clears every collected topic on the server.
		clearCollection();
	}

	@Override
	public void onPositionSelected(int position) {
		// The row is removed before the server call, so the list updates at once. For example,
		// swiping index 2 of 5 rows leaves 4, and a failed delete inserts the row back at index 2.
		pendingItem = collectionItems.remove(position);
		adapter.notifyDataSetChanged();
		deleteItem(position);
	}

	static class FragmentHandler extends Handler {
		private WeakReference<TopicCollectionFragment> fragmentRef = null;
		FragmentHandler(TopicCollectionFragment fragment){
			fragmentRef = new WeakReference<TopicCollectionFragment>(fragment);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TopicCollectionFragment fragment = fragmentRef.get();
			// Results that arrive after the fragment is detached or garbage collected are dropped.
			if(fragment == null || !fragment.isAdded()){
				return;
			}
			// The dialog is dismissed first, whatever the message code.
			if (fragment.progressDialog != null) {
				fragment.progressDialog.dismiss();
				fragment.progressDialog = null;
			}
			switch (msg.what) {
			case MSG_LOAD_SUCCESS:// 加载成功
				fragment.onLoadFinished();
				fragment.showItems((List<TopicCollectionItem>) msg.obj);
				break;
			case MSG_LOAD_FAILED:// 加载失败
				fragment.onLoadFailed();
				break;
			case MSG_DELETE_SUCCESS:// 删除成功
				Integer position1 = (Integer) msg.obj;
				AppUtils.showShortToast("删除成功!", fragment.getActivity());
				System.out.println("delete 2");
				// The row is already gone, so only deleting the last one needs the empty-state
				// view.
				if (fragment.collectionItems.size() == 0) {
					fragment.showItems(null);
				}
				
				break;
			case MSG_DELETE_FAILED:// 删除失败
				Integer position2 = (Integer) msg.obj;
				AppUtils.showShortToast("删除失败!", fragment.getActivity());
				// The row is restored at its old index from pendingItem.
				fragment.collectionItems.add(position2, fragment.pendingItem);
				fragment.adapter.notifyDataSetChanged();
				break;
			case MSG_CLEAR_SUCCESS:// 清空成功
				fragment.clearItems();
				// The list is empty now, so the clear button is hidden.
				fragment.activity.rightButton.setVisibility(android.view.View.INVISIBLE); // 清空消息成功，则删除按钮隐藏
				break;
			case MSG_CLEAR_FAILED:// 清空失败
				AppUtils.showShortToast("操作失败!", fragment.getActivity());
				fragment.activity.rightButton.setVisibility(android.view.View.VISIBLE); // 清空消息失败，则删除按钮显示
				break;
			}
		}
	}

	/* 有数据时显示右侧按钮，否则隐藏 */
	private void updateEmptyView() {
		// The activity's right button, which starts the clear-all warning, is shown only while
		// rows are held.
		if (collectionItems.size() > 0) {
			activity.rightButton.setVisibility(android.view.View.VISIBLE);
		} else {
			activity.rightButton.setVisibility(android.view.View.INVISIBLE);
		}
	}
}

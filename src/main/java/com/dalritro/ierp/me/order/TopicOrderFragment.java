/*
 * Lists the topics the user has purchased, page by page, and opens a clicked topic in
 * TopicPlayerVideoActivity. loadTopics shows the refresh indicator and fetches one page from
 * TopicApi.getPurchases on a worker thread, then posts the outcome to OrderHandler. On the UI
 * thread the handler stops loading, and for a successful page showPage appends the items and
 * decides whether load-more stays on. The first page is requested from onActivityCreated and later
 * pages from onLoadMore, each at the current pageOffset.
 */
package com.dalritro.ierp.me.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicCollectionData;
import com.dalritro.ierp.bean.topic.TopicCollectionDataPage;
import com.dalritro.ierp.bean.topic.TopicCollectionItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.TopicApi;
import unnamed.TopicItemAdapter;

public class TopicOrderFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, IPowerListView.OnXListViewListener {

	/**
	 * Message codes for OrderHandler; MSG_LOADED carries the TopicCollectionDataPage as obj.
	 */
	private static final int MSG_LOADED = 3;
	private static final int MSG_LOAD_FAILED = 4;
	
	private TopicItemAdapter adapter;
	private IPowerListView listView;
	private View rootView;

	private TopicApi topicService;
	
	private final int pageSize = 10;
	/**
	 * Start index of the next page to request; showPage advances it only while more rows remain.
	 */
	private int pageOffset = 0;
	
	private OrderHandler handler;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topicService = new TopicApi();
		handler = new OrderHandler(this);
		adapter = new TopicItemAdapter(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.common_pull_list, null);
		listView = (IPowerListView) rootView.findViewById(R.id.common_listview);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		
		// Pull gestures start off; showPage switches load-more on when the server total has not
		// been reached.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		loadTopics();
	}
	
	public void onFirstShow() {

	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		loadTopics();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TopicItem item = (TopicItem) adapterView.getItemAtPosition(position);
		Intent intent;
		intent = new Intent(getActivity(), TopicPlayerVideoActivity.class);
		intent.putExtra("data", item);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 marks the topic whose id came back in the "id" extra as commented, then
		// redraws the list.
		if (resultCode == 100) {
			int topicId = data.getIntExtra("id", -1);
			for (TopicItem item : adapter.getItems()) {
				if (item.getId() == topicId) {
					item.setIsComment("1");
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void showPage(TopicCollectionDataPage tDataPage) {
		List<TopicItem> dataPages = new ArrayList<TopicItem>();
		// A null page or a total of 0 adds nothing; otherwise each collection row is unwrapped to
		// its TopicItem.
		if (null != tDataPage && tDataPage.getTotal() > 0) {
			for (TopicCollectionItem collection : tDataPage.getRows()) {
				dataPages.add(collection.getTopicItem());
			}
		}
		adapter.addItems(dataPages);
		adapter.notifyDataSetChanged();

		// Load-more is switched off once the adapter holds total items. With total 23 and pageSize
		// 10, the counts go 10, 20, 23: the first two pages advance pageOffset to 10 and then 20,
		// and the third stops paging.
		if (null == tDataPage || adapter.getCount() == tDataPage.getTotal()) {
			listView.setPullLoadEnable(false);
		} else {
			pageOffset += pageSize;
			listView.setPullLoadEnable(true);
		}
		
		adapter.getCount();
	}

	@Override
	public void onRetryClick() {
		super.onRetryClick();
		removeStatusView();
	}

	private void loadTopics() {
		listView.showRefreshing();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				TopicCollectionData collectionData = topicService.getPurchases(pageOffset,
						pageSize);
				if (null != collectionData && collectionData.getCode() == 0) {
					handler.obtainMessage(MSG_LOADED, collectionData.getData()).sendToTarget();
				} else {
					handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
				}

			}
		}).start();
	}
	
	/**
	 * 静态内部类实现Handler
	 */
	static class OrderHandler extends Handler {

		/**
		 * The fragment is held weakly so a pending message does not keep it alive; a message that
		 * arrives after the fragment is gone is dropped.
		 */
		private WeakReference<TopicOrderFragment> fragmentRef = null;

		OrderHandler(TopicOrderFragment fragment) {
			fragmentRef = new WeakReference<TopicOrderFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TopicOrderFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			// Every message stops the loading indicator, but only MSG_LOADED leads to showPage.
			fragment.listView.stopLoading();
			switch (msg.what) {
			case MSG_LOADED:
				fragment.showPage((TopicCollectionDataPage) msg.obj);
				break;
			}
		}
	}
	
}

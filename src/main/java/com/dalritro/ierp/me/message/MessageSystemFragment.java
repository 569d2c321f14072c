/*
 * Shows the message center's system messages as a paged list. A worker thread in loadData fetches
 * one page from the inherited messageService at pageOffset and pageSize, then posts success or
 * failure to handler. handleMessage then either appends the rows or reports the failure on the UI
 * thread. The messages list is shared by reference with the adapter, so appending to it and
 * calling notifyDataSetChanged is how the screen updates. The first load starts in onResume while
 * isFirstLoad is set, and onRefresh, onLoadMore and onFirstShow start further loads.
 */
package com.dalritro.ierp.me.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.message.MessageSystem;
import com.dalritro.ierp.bean.message.MessageSystemParam;
import com.dalritro.ierp.bean.message.NetMessageSystemData;
import com.dalritro.ierp.widget.IPowerListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;

/**
 * 消息中心系统消息
 */
public class MessageSystemFragment extends MessageBaseFragment {

	private static final int MSG_LOAD_SUCCESS = 1;
	private static final int MSG_LOAD_FAILED = 2;

	private IPowerListView listView;

	private MessageSystemAdapter adapter;

	private List<MessageSystem> messages;

	private Handler handler;
	
	private View emptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only while isFirstLoad is still set, which is before onResume starts the first
		// load; later calls keep the existing list, handler and adapter.
		if(isFirstLoad){
			messages = new ArrayList<MessageSystem>();
			handler = createHandler();
			adapter = new MessageSystemAdapter(getActivity(), messages);
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is reused when the view is recreated. It is detached from its old
		// parent first, because Android refuses to add a view that still has a parent to the new
		// container.
		if(rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_message_list, null);
			contentLayout = (FrameLayout) rootView.findViewById(R.id.message_content);
			listView = (IPowerListView) rootView.findViewById(R.id.message_listview);
			emptyView = rootView.findViewById(R.id.empty_view);
			// Both pull gestures start off; appendMessages enables them once a page has arrived.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isFirstLoad){
			adapter = new MessageSystemAdapter(getActivity(), messages);
			listView.setAdapter(adapter);
			listView.setXListViewListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isFirstLoad){
			listView.showRefreshing();
			loadData();
			isFirstLoad = false;
		}
	}

	private void loadData() {
		hideEmptyView(emptyView, listView);
		Thread thread = new Thread(){
			public void run() {
				try {
					// The one-second wait runs on this worker thread, not the UI thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NetMessageSystemData data = messageService.getSystemMessages(pageOffset, pageSize);
				if(data != null && data.getCode() == 0) {
					handler.obtainMessage(MSG_LOAD_SUCCESS, data.getData()).sendToTarget();
				} else {
					handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
				}
			};
		};
		thread.start();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_LOAD_SUCCESS:
			appendMessages((MessageSystemParam) msg.obj);
			break;
		case MSG_LOAD_FAILED:
			showNetworkError();
			break;		
		}
	}

	private void showNetworkError() {
		listView.stopLoading();
		// Feedback is given only when the network is unavailable: with an empty list the full
		// net-disabled view is shown, otherwise a short toast keeps the rows visible. With the
		// network up, a failure only stops the loading indicator.
		if(!AppUtils.isNetworkAvailable(getActivity())){
			if(messages.size() == 0){
				showNetDisableView();
			} else {
				AppUtils.showShortToast(getString(R.string.net_disable), getActivity());
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		removeStatusView();
		loadData();
	}

	private void appendMessages(MessageSystemParam param) {
		
		listView.stopRefresh();
		listView.stopLoadMore();
		int total = param.getTotal();		
		List<MessageSystem> rows = param.getRows();
		if(rows != null) {
			messages.addAll(rows);
		}
		if(messages.size() == 0) {
			showEmptyView(emptyView, listView);
		}

		// Load-more stays on while fewer rows are held than the server total. With pageSize 10 and
		// total 25, pages leave 10, 20 and 25 rows, so the third page switches it off; if the
		// count exceeds total, neither branch runs and the setting is unchanged.
		if(messages.size() < total) {
			listView.setPullLoadEnable(true);
		} else if(messages.size() == total) {
			listView.setPullLoadEnable(false);
		}
		
		listView.setPullRefreshEnable(true);
		// The offset advances by a full page even when fewer rows came back.
		pageOffset += pageSize;

		adapter.notifyDataSetChanged();
		// The cast assumes the host is MessageActivity; the null check covers a fragment that is
		// no longer attached.
		MessageActivity activity = (MessageActivity) getActivity();
		if(activity != null) {
			activity.onMessagesLoaded();
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Resetting the offset and clearing the list before loading makes page 0 replace the
		// contents instead of being appended to them.
		listView.setPullLoadEnable(false);
		pageOffset = 0;
		messages.clear();
		loadData();
	}
	
	@Override
	public void onFirstShow() {
		super.onFirstShow();
		listView.setPullRefreshEnable(false);
		loadData();
	}
	
	public class MessageSystemAdapter extends BaseAdapter{
		
		private Context context;
		private List<MessageSystem> messages;
		
		public MessageSystemAdapter(Context context, List<MessageSystem> blogList){
			this.context = context;
			this.messages = blogList;
		}
		
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int index) {
			return messages.get(index);
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View convert, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Each row is inflated once and its TextViews are cached in a ViewHolder tag, so
			// recycled rows skip inflation and findViewById.
			if(convert == null){
				convert = View.inflate(context, R.layout.list_item_message_sys, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convert.findViewById(R.id.message_me_title);	
				holder.dateView = (TextView) convert.findViewById(R.id.message_me_date);	
				convert.setTag(holder);
			} else{
				holder = (ViewHolder) convert.getTag();
			}
			
			MessageSystem ms = (MessageSystem) getItem(index);
			holder.titleView.setText(ms.getContent());
			holder.dateView.setText(ms.getDate());
			
			return convert;
		}
		
		class ViewHolder{
			private TextView titleView;
			private TextView dateView;
		}
		
	}

}

/*
 * Base for the message list pages. It holds the paging fields and the API object, and creates
 * handlers that forward main-thread messages to handleMessage. Subclasses override handleMessage
 * and use the empty-view toggles.
 */
package com.dalritro.ierp.me.message;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;

import unnamed.MessageApi;

/**
 * 消息中心列表页的基类：分页参数、消息接口、主线程 Handler 与空数据视图的切换。
 */
public abstract class MessageBaseFragment extends BaseFragment implements IPowerListView.OnXListViewListener {

    /** True until the first page has been requested. */
    protected boolean isFirstLoad = true;
    protected View rootView;
    protected MessageApi messageService = new MessageApi();
    /**
     * Paging state for subclasses: the start offset and a page size of 10.
     */
    protected int pageOffset = 0;
    protected int pageSize = 10;

    /**
     * A handler on the main looper that passes every message to handleMessage while this fragment
     * is alive; it holds the fragment weakly.
     */
    protected Handler createHandler() {
        return new MessageHandler(this);
    }

    /**
     * Default does nothing; subclasses override it to handle their loaded results.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * Makes exactly one of the two views visible: the empty view or the list.
     */
    protected void showEmptyView(View emptyView, View listView) {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    protected void hideEmptyView(View emptyView, View listView) {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Clears the status view before a reload; subclasses that override this should call super.
        removeStatusView();
    }

    /**
     * Called by the host when this page is shown for the first time.
     */
    public void onFirstShow() {
        isFirstLoad = false;
    }

    static class MessageHandler extends Handler {
        private WeakReference<MessageBaseFragment> fragmentRef;

        MessageHandler(MessageBaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageBaseFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or detached are dropped.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            fragment.handleMessage(msg);
        }
    }
}

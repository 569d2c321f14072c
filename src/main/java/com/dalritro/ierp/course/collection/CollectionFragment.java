/*
 * Lists the user's collected videos in pages. A row chosen through LeftDropListView's position
 * callback is deleted, and a confirm dialog started from the host's right button clears all
 * collections. Each CollectionService call runs off the main thread and reports back by posting a
 * message to MessageHandler. The handler dismisses any progress dialog and then dispatches on the
 * message code. The items list backs CollectionAdapter and is changed in place before each
 * notifyDataSetChanged. page and deletedCount together set where the next page starts, and
 * isLastPage decides whether load-more stays enabled. A non-null progressDialog marks a delete or
 * clear in progress and blocks starting another.
 */
package com.dalritro.ierp.course.collection;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetCollection;
import com.dalritro.ierp.bean.NetCollectionBean;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CollectionAdapter;
import unnamed.CollectionService;
import unnamed.ConfirmDialog;

/**
 * Fragment Collection
 *
 */
public class CollectionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        IPowerListView.OnXListViewListener, LeftDropListView.PositionListener, ConfirmDialog.ConfirmListener {

    /**
     * Message codes that worker threads post to MessageHandler.
     */
    private static final int MSG_LOAD_SUCCESS = 0;
    private static final int MSG_LOAD_FAILED = 1;
    private static final int MSG_DELETE_SUCCESS = 2;
    private static final int MSG_DELETE_FAILED = 3;
    private static final int MSG_CLEAR_SUCCESS = 4;
    private static final int MSG_CLEAR_FAILED = 5;

    /**
     * page is 1-based and start is (page-1)*PAGE_SIZE less the rows deleted since page 1. For
     * example, page 3 requests rows 20 to 29 when nothing was deleted.
     */
    private static final int PAGE_SIZE = 10;

    private View rootView;
    private LeftDropListView listView = null;
    private CollectionAdapter adapter;

    private Dialog progressDialog;
    private CollectionService service = null;
    private Handler handler = null;
    /**
     * Handed to CollectionAdapter. Every change is made on this list and then followed by
     * notifyDataSetChanged.
     */
    private List<NetCollectionBean> items = new ArrayList<>();
    /**
     * One-based page of the next request. loadCollections increments it after each page with data,
     * and refresh or logout resets it to 1.
     */
    private int page = 1;
    /**
     * Rows deleted since page 1. They are subtracted from the start so the next page does not skip
     * rows that moved up. For example, page 3 after 2 deletions starts at 18.
     */
    private int deletedCount = 0;
    /**
     * Written by the load thread before it posts MSG_LOAD_SUCCESS, then read by onLoadSuccess on
     * the main thread.
     */
    boolean isLastPage = false;
    /**
     * Set in onCreate and used to reach the host's public rightButton.
     */
    private CollectionActivity activity;

    /**
     * Row removed by the last position selection. It is kept so the delete request can read its
     * course id and a failed delete can put it back.
     */
    private NetCollectionBean selectedItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new CollectionService();
        handler = new MessageHandler(this);
        // This cast requires the fragment to be hosted by CollectionActivity.
        activity = (CollectionActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_collection, null);
        listView = (LeftDropListView) rootView.findViewById(R.id.main_listview);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.collection_framelayout);
        adapter = new CollectionAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged in, the list loads only if nothing is shown, so returning to the screen
        // keeps the loaded rows. When logged out, all rows and paging counters are dropped.
        if (AppPreferences.getInstance().isLoggedIn()) {
            if (items.size() == 0) {
                page = 1;
                deletedCount = 0;
                loadCollections();
            }
        } else {
            page = 1;
            deletedCount = 0;
            items.clear();
            adapter.notifyDataSetChanged();
        }
        updateClearButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showDeleteDialog() {
        // Confirming calls onConfirm, which starts clearAll.
        ConfirmDialog dialog = ConfirmDialog.createDialog(getActivity(), "警告", getString(R.string.collection_delete_toast));
        dialog.setConfirmListener(this);
        dialog.show();
    }

    private void loadCollections() {
        listView.startLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    // The service call blocks, so it runs on this new thread and hands its result
                    // back through the handler.
                    NetCollection result = service.getCollectList((page-1) * PAGE_SIZE - deletedCount, PAGE_SIZE);
                    if (result != null && result.getCode() == 0) {
                        // A null data block counts as the end of the list. An empty list is still
                        // posted so appendItems can show the empty state.
                        if (result.getData() == null) {
                            isLastPage = true;
                            handler.obtainMessage(MSG_LOAD_SUCCESS, new ArrayList<NetCollectionBean>()).sendToTarget();
                        } else {
                            // Example: 10 rows shown plus 10 returned is 20, against a total of
                            // 25, so more pages remain. With a total of 20, this page would be the
                            // last.
                            if (items.size() + result.getData().getRows().size() < result.getData().getTotal()) {
                                isLastPage = false;
                            } else {
                                isLastPage = true;
                            }
                            page++;
                            handler.obtainMessage(MSG_LOAD_SUCCESS, result.getData().getRows()).sendToTarget();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a null result, a non-zero code or an exception.
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        }).start();
    }

    private void appendItems(List<NetCollectionBean> others) {
        listView.setVisibility(View.VISIBLE);
        if (others != null) {
            // The whole list, old rows included, is rebuilt so that it keeps only items whose
            // getVc is non-null.
            items.addAll(others);
            List<NetCollectionBean> validItems = new ArrayList<>();
            for (NetCollectionBean item : items) {
                if (item.getVc() != null) {
                    validItems.add(item);
                }
            }
            items.clear();
            items.addAll(validItems);
            adapter.notifyDataSetChanged();
        }
        // Also reached with null others, which is how delete and clear-all show the empty state.
        if (items.size() == 0) {
            AppUtils.showShortToast("暂时没有收藏记录!", getActivity());
            listView.setVisibility(View.GONE);
            showEmptyView();
        }
        updateClearButton();
    }

    private void deleteItem(final int position) {
        // An open dialog means a delete or clear is still running. MessageHandler sets this field
        // back to null when the reply arrives.
        if (progressDialog != null) {
            AppUtils.showShortToast("正在操作，请稍候!", getActivity());
            return;
        }
        progressDialog = AppUtils.showLoadingDialog((Context) getActivity());
        AppUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // When logged out, the code falls through to MSG_DELETE_FAILED, which puts the
                    // row back.
                    if (AppPreferences.getInstance().isLoggedIn()) {
                        NetSimpleObject result = service.deleteCollect(selectedItem.getCourseId());
                        if (result != null && result.getCode() == 0) {
                            handler.obtainMessage(MSG_DELETE_SUCCESS, position).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_DELETE_FAILED, position).sendToTarget();
            }
        });
    }

    private void clearAll() {
        if (progressDialog != null) {
            AppUtils.showShortToast("正在操作，请稍候!", getActivity());
            return;
        }
        progressDialog = AppUtils.showLoadingDialog((Context) getActivity());
        AppUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // When logged out, or when the call fails, the code posts MSG_CLEAR_FAILED and
                    // the clear button stays visible.
                    if (AppPreferences.getInstance().isLoggedIn()) {
                        NetSimpleObject result = service.deleteAllCollects();
                        if (result != null && result.getCode() == 0) {
                            handler.obtainMessage(MSG_CLEAR_SUCCESS).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_CLEAR_FAILED).sendToTarget();
            }
        });
    }

    /**
     * appendItems(null) then shows the empty view and hides the clear button.
     */
    private void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
        appendItems(null);
    }

    private void onLoadSuccess() {
        listView.setVisibility(View.VISIBLE);
        // Refresh is enabled in both cases, and load-more only while rows remain.
        if (isLastPage) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
        } else {
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
        }
        listView.stopRefresh();
    }

    private void onLoadFailed() {
        listView.stopLoading();
        // With the network up, a failure only stops the loading indicator.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            if (items.size() == 0) {
                showNetDisableView();
            } else {
                AppUtils.showShortToast(getString(R.string.net_disable), getActivity());
            }
        }
    }

    @Override
    public void onNetDisableClick() {
        removeStatusView();
        // Asks the list to start its refresh once the no-network view is gone.
        listView.startRefresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_retry_layout) {
            loadCollections();
        }
    }

    static class MessageHandler extends Handler {
        /**
         * The reference is weak so a queued message does not keep a closed fragment alive.
         * Messages for a missing or detached fragment are dropped below.
         */
        private WeakReference<CollectionFragment> fragmentRef = null;

        MessageHandler(CollectionFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CollectionFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded())
                return;
            // Any reply ends the operation that showed the dialog, so the busy flag clears here,
            // before dispatch.
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
            switch (msg.what) {
                case CollectionFragment.MSG_LOAD_SUCCESS:
                    // onLoadSuccess runs first so the list is visible and the pull states are set
                    // before the rows are appended.
                    fragment.onLoadSuccess();
                    fragment.appendItems((List<NetCollectionBean>) msg.obj);
                    break;
                case CollectionFragment.MSG_LOAD_FAILED:
                    fragment.onLoadFailed();
                    break;
                case CollectionFragment.MSG_DELETE_SUCCESS:
                    int position = (int) msg.obj;
                    // The row was already removed from items in onPositionSelected. Counting it
                    // moves the start of the next page back by one.
                    fragment.deletedCount++;
                    AppUtils.showShortToast("删除成功!", fragment.getActivity());
                    System.out.println("delete 2");

                    if (fragment.items.size() == 0) {
                        fragment.appendItems(null);
                    }

                    break;
                case CollectionFragment.MSG_DELETE_FAILED:
                    position = (int) msg.obj;
                    AppUtils.showShortToast("删除失败!", fragment.getActivity());
                    // Puts the removed row back at the index it was removed from.
                    fragment.items.add(position, fragment.selectedItem);
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case CollectionFragment.MSG_CLEAR_SUCCESS:
                    fragment.clearItems();
                    // Clear-all leaves nothing to delete, so the button is hidden.
                    fragment.activity.rightButton.setVisibility(View.INVISIBLE);
                    break;
                case CollectionFragment.MSG_CLEAR_FAILED:
                    AppUtils.showShortToast("操作失败!", fragment.getActivity());
                    fragment.activity.rightButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh starts over from page 1 with no deletions counted. When logged out, it only
        // stops the refresh indicator.
        if (AppPreferences.getInstance().isLoggedIn()) {
            page = 1;
            deletedCount = 0;
            items.clear();
            adapter.notifyDataSetChanged();
            loadCollections();
            // Load-more stays off until onLoadSuccess decides from isLastPage.
            listView.setPullLoadEnable(false);
        } else {
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (AppPreferences.getInstance().isLoggedIn()) {
            // Refresh is off while the next page loads, and onLoadSuccess turns it back on.
            listView.setPullRefreshEnable(false);
            loadCollections();
        } else {
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This requires the adapter's getItem to return a NetSpecialVideoCourseInfo. videoParam is
        // the course's original name passed through AppUtils.stripExtension.
        NetSpecialVideoCourseInfo item = (NetSpecialVideoCourseInfo) parent.getAdapter().getItem(position);
        String videoParam = AppUtils.stripExtension(item.getCourseOrginName());
        AppUtils.startActivityWithExtra(getActivity(), PlayerVideoActivity.class, "videoParam", videoParam);
    }

    @Override
    public void onConfirm() {
        // Runs when the clear-all dialog from showDeleteDialog is confirmed.
        clearAll();
    }

    @Override
    public void onPositionSelected(int position) {
        // The row leaves the list at once, before the server answers, and the failure message
        // reinserts it at the same position.
        selectedItem = items.remove(position);
        adapter.notifyDataSetChanged();
        deleteItem(position);
    }

    private void updateClearButton() {
        // The host's clear button is visible only while at least one row is shown.
        if (items.size() > 0) {
            activity.rightButton.setVisibility(View.VISIBLE);
        } else {
            activity.rightButton.setVisibility(View.INVISIBLE);
        }
    }

}

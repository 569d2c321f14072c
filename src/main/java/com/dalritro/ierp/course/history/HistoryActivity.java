/*
 * Shows the user's video play history as a list grouped by date, and lets the user delete one
 * record or clear them all. When logged in, records come from the server a page at a time through
 * loadNetHistory. Otherwise local play progress is read, course details for those ids are fetched,
 * and the two are merged in mergeCourseProgress. Worker threads post each result to
 * ActivityHandler, which closes any loading dialog and calls showHistory, removeItem,
 * mergeCourseProgress or clearDisplay on the main thread. historyBeans holds the flat records and
 * displayItems, shared with the adapter, is rebuilt from it with date header rows.
 */
package com.dalritro.ierp.course.history;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetHistory;
import com.dalritro.ierp.bean.NetHistoryBean;
import com.dalritro.ierp.bean.NetHistoryVideoDetailByLocal;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.VideoPlayProgress;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;
import com.dalritro.ierp.widget.MyLinearnLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.HistoryAdapter;
import unnamed.HistoryRecordApi;
import unnamed.PlayHistoryManager;
import unnamed.SectionListItem;

/**
 * 视频播放历史记录界面，列表展示已播放过的视频信息,列表展示采用分日展示，日期作为分割
 * 1、如果是未登录用户，则获取本地记录，否则，经服务端获取服务器端记录
 * 2、显示列表头部删除按钮，显示提示对话框后删除，两种情况都需要界面进度提示，删除完成后清空数据重新刷新界面（不需要请求服务器端）
 * 3、滑动已播放项，点击条目删除,需要界面进度提示（取决当前用户状态），删除完成后刷新界面（不需要请求服务器端）
 * 4、支持下拉刷新和上拉加载更多
 *
 */
public class HistoryActivity extends BaseChildActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, IPowerListView.OnXListViewListener, LeftDropListView.PositionListener,
        ConfirmDialog.ConfirmListener {
    /**
     * PAGE_SIZE:每页项数
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Message codes that the worker threads post to ActivityHandler; each pair reports the success
     * or failure of one operation.
     */
    private static final int MSG_LOAD_OK = 0;

    private static final int MSG_LOAD_FAILED = 1;

    private static final int MSG_DELETE_OK = 2;

    private static final int MSG_DELETE_FAILED = 3;

    private static final int MSG_DETAIL_OK = 4;

    private static final int MSG_DETAIL_FAILED = 5;

    //清空全部项目成功
    private static final int MSG_CLEAR_OK = 6;

    //清空全部失败
    private static final int MSG_CLEAR_FAILED = 7;


    // listview 布局
    private MyLinearnLayout pageLayout;

    private HistoryRecordApi historyService = null;

    /**
     * Created in onCreate, so its messages are handled on the thread that runs onCreate; every UI
     * change after background work goes through it.
     */
    private Handler handler = null;

    /**
     * Rows given to the adapter: date header rows (bean null) mixed with record rows. List
     * positions from the list view index into this list, not into historyBeans.
     */
    private List<SectionListItem> displayItems = new ArrayList<SectionListItem>();

    /**
     * All records loaded so far, in arrival order; displayItems is regenerated from this list
     * whenever it changes.
     */
    private List<NetHistoryBean> historyBeans = new ArrayList<NetHistoryBean>();

    private HistoryAdapter adapter;

    private LeftDropListView listView = null;

    /**
     * A non-null value means a background operation is still pending; clearAll uses this to refuse
     * a second request, and the handler cancels and nulls it on any message.
     */
    private Dialog progressDialog;

    // 当前分页页码
    private int pageIndex = 1;

    // 是否没有更多数据
    boolean noMoreData = false;

    //是否是获取服务器端数据
    boolean useServer = false;

    //本地播放进度
    private List<VideoPlayProgress> localProgresses = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitleRes(R.string.history_text);
        showRightButton();
        setRightButtonImage(R.drawable.icon_del);

        listView = (LeftDropListView) findViewById(R.id.history_listview);
        pageLayout = (MyLinearnLayout) findViewById(R.id.p_layout);
        historyService = new HistoryRecordApi();
        handler = new ActivityHandler(this);
        adapter = new HistoryAdapter(this, displayItems);
        listView.setAdapter(adapter);
        // Login state is read only once here; delete and clear follow this value, while onRefresh
        // and onLoadMore check the login state again on each call.
        useServer = AppPreferences.getInstance().isLoggedIn();
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Pulling stays off until the first server page arrives, when updateListState enables it
        // according to noMoreData.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        if (useServer) {
            loadNetHistory();
            listView.showRefreshing();
        } else {
            loadLocalHistory();
        }
        pageLayout.setListView(listView);
        PlayHistoryManager.getInstance().initDates();
    }

    /**
     * 获取本地数据
     */
    private void loadLocalHistory() {
        localProgresses = PlayHistoryManager.getInstance().loadPlayProgress();
        // With no local progress stored, the empty view is shown at once and no thread is started.
        if (localProgresses == null || localProgresses.size() == 0) {
            showHistory((List<NetHistoryBean>) null);
            return;
        }
        progressDialog = AppUtils.showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ids = PlayHistoryManager.getInstance().joinCourseIds(localProgresses);
                    if (TextUtils.isEmpty(ids)) {
                        // An empty id string reaches the handler as MSG_DETAIL_OK with null data,
                        // which mergeCourseProgress treats as an empty history.
                        handler.obtainMessage(MSG_DETAIL_OK, null).sendToTarget();
                        return;
                    } else {
                        NetHistoryVideoDetailByLocal result = historyService.getVideo(ids);
                        // Only code 0 counts as success; any other code, a null result or an
                        // exception falls through to MSG_DETAIL_FAILED.
                        if (result != null && result.getCode() == 0) {
                            handler.obtainMessage(MSG_DETAIL_OK, result.getData()).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_DETAIL_FAILED);
            }
        }).start();
    }

    /**
     * 顶部右边删除按钮点击事件，弹出对话框，确定删除
     */
    @Override
    public void onRightButtonClick() {
        ConfirmDialog dialog = ConfirmDialog.createDialog(this, getString(R.string.warm_tip_text),
                getString(R.string.history_delete_toast));
        dialog.setConfirmListener(this);
        dialog.show();
    }

    /**
     * 获取服务器数据
     */
    private void loadNetHistory() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Every request waits 500 ms first, including retries and load-more.
                    Thread.sleep(500);
                    // Converts the 1-based page to an offset: page 1 gives offset 0, page 3 gives
                    // offset 20, each asking for 10 rows.
                    NetHistory result = historyService.getPlayedRecords((pageIndex - 1) * PAGE_SIZE, PAGE_SIZE);
                    if (result != null && result.getCode() == 0) {
                        // Null data is treated as the end of the list and an empty page is shown.
                        if (result.getData() == null) {
                            noMoreData = true;
                            handler.obtainMessage(MSG_LOAD_OK, new ArrayList<NetHistoryBean>()).sendToTarget();
                        } else {
                            // Example: 20 records already held plus 10 new rows against a total of
                            // 35 gives 30 < 35, so more remain; against a total of 30 there is no
                            // more. historyBeans does not yet hold the new rows here, since
                            // showHistory adds them later.
                            if ((historyBeans.size() + result.getData().getRows().size()) < result.getData().getTotal()) {
                                noMoreData = false;
                            } else {
                                noMoreData = true;
                            }
                            // The page index advances only after a successful page with data.
                            pageIndex++;
                            handler.obtainMessage(MSG_LOAD_OK, result.getData().getRows()).sendToTarget();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        }).start();
    }

    /**
     * 分组显示
     */
    private List<SectionListItem> buildDisplayItems(List<NetHistoryBean> list) {
        // Emits a header row whenever a record's described date differs from the previous
        // record's. Example: dates A, A, B give header A, record, record, header B, record (5
        // rows). Same-day records share a header only when they are adjacent.
        List<SectionListItem> items = new ArrayList<SectionListItem>(list.size());
        String lastSection = null;
        String describeDate;
        for (NetHistoryBean item : list) {
            describeDate = PlayHistoryManager.getInstance().describeDate(item.getPlayDate());
            if (lastSection == null || !describeDate.equals(lastSection)) {
                items.add(new SectionListItem(null, describeDate));
            }
            items.add(new SectionListItem(item, null));
            lastSection = describeDate;
        }
        return items;
    }

    /**
     * 删除单项
     */
    public void removeItem(Integer position) {
        // position counts header rows, so the bean is taken from displayItems and removed from
        // historyBeans by equality. Rebuilding afterwards drops a header whose date has no records
        // left.
        historyBeans.remove(displayItems.get(position).bean);
        displayItems.clear();
        displayItems.addAll(buildDisplayItems(historyBeans));
        adapter.notifyDataSetChanged();
        // Null adds nothing; it only runs the empty-list check.
        showHistory((List<NetHistoryBean>) null);
    }

    /**
     * 界面展示加载到的数据
     */
    private void showHistory(List<NetHistoryBean> displays) {
        listView.setVisibility(View.VISIBLE);
        // A non-null list is appended to the loaded records and every display row is rebuilt; null
        // skips straight to the empty check.
        if (displays != null) {
            historyBeans.addAll(displays);
            displayItems.clear();
            displayItems.addAll(buildDisplayItems(historyBeans));
            adapter.notifyDataSetChanged();
        }
        // With no rows left, a toast is shown and the list is swapped for the empty view.
        if (displayItems.size() == 0) {
            AppUtils.showShortToast("暂时没有播放记录!", this);
            showEmptyView();
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 展示列表项,处理远端服务器返回的对象信息数据
     */
    private void mergeCourseProgress(List<NetSpecialVideoCourseInfo> results) {
        listView.setVisibility(View.VISIBLE);
        // Null details from the empty-id case end in the empty view.
        if (results == null) {
            showHistory((List<NetHistoryBean>) null);
            return;
        }
        List<NetHistoryBean> merged = new ArrayList<NetHistoryBean>(results.size());
        NetHistoryBean bean;
        for (NetSpecialVideoCourseInfo info : results) {
            bean = new NetHistoryBean();
            // The id is turned into a String so findProgress can compare it with the local
            // progress ids.
            bean.setCourseId("" + info.getCourseId());
            bean.setVc(info);
            //本地数据查找指定项
            VideoPlayProgress progress = findProgress(bean.getCourseId());
            // Server entries that have no matching local progress are logged and left out.
            if (progress == null) {
                Log.w("历史", "警告：发现本地无该数据：");
                continue;
            }
            // Play date and played seconds come from local progress, so grouping and resume
            // position follow the device's record.
            bean.setPlayDate(progress.getPlayDate());
            bean.setPlayedSeconds(progress.getPlayedSeconds());
            merged.add(bean);
        }
        showHistory(merged);
    }

    //清空界面项
    private void clearDisplay() {
        displayItems.clear();
        historyBeans.clear();
        adapter.notifyDataSetChanged();
        showHistory((List<NetHistoryBean>) null);
    }

    //查找指定的本地播放进度信息
    private VideoPlayProgress findProgress(String courseId) {
        if (localProgresses == null) {
            return null;
        }
        // Linear search; the first progress with an equal course id wins, and null is returned
        // when none matches.
        for (VideoPlayProgress progress : localProgresses) {
            if (progress.getCourseId().equals(courseId)) {
                return progress;
            }
        }
        return null;
    }

    /**
     * 删除单项播放记录
     */
    private void deleteItem(final int position) {
        progressDialog = AppUtils.showLoadingDialog(this);
        AppUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (useServer) {
                        NetSimpleObject result = historyService.deleteRecords(""
                                + displayItems.get(position).bean.getCourseId());
                        if (result != null && result.getCode() == 0) {
                            handler.obtainMessage(MSG_DELETE_OK, position).sendToTarget();
                            return;
                        }
                    } else {
                        // Local delete succeeds only when removeRecord returns true; false falls
                        // through to MSG_DELETE_FAILED.
                        boolean result = PlayHistoryManager.getInstance().removeRecord("" + displayItems.get(position).bean.getCourseId());
                        if (result) {
                            handler.obtainMessage(MSG_DELETE_OK, position).sendToTarget();
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_DELETE_FAILED).sendToTarget();
            }
        });
    }

    /**
     * 清空所有播放记录
     */
    private void clearAll() {
        // A pending operation blocks clearing; the user gets a wait toast instead.
        if (progressDialog != null) {
            AppUtils.showShortToast("正在操作，请稍候!", this);
            return;
        }
        progressDialog = AppUtils.showLoadingDialog(this);
        AppUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    // Local clearing reports success unless clearHistory throws.
                    if (!useServer) {
                        PlayHistoryManager.getInstance().clearHistory();
                        handler.obtainMessage(MSG_CLEAR_OK).sendToTarget();
                        return;
                    }
                    NetSimpleObject result = historyService.deleteAllRecords();
                    if (result != null && result.getCode() == 0) {
                        handler.obtainMessage(MSG_CLEAR_OK).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_CLEAR_FAILED).sendToTarget();
            }
        });
    }

    /**
     * 更新列表状态
     */
    private void updateListState() {
        // Pull-to-refresh stays on in both cases; only load-more depends on noMoreData.
        // stopRefresh ends any refresh animation.
        if (noMoreData) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
        } else {
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
        }
        listView.stopRefresh();
    }

    @Override
    public void onClick(View v) {
        // 重新加载
        if (v.getId() == R.id.common_retry_layout) {
            // Retry simply reloads the current page index from the server.
            loadNetHistory();
        }
    }

    /**
     * 异常处理
     */
    private void handleLoadError() {
        // Resets the list's loading state; the no-network view or toast appears only when no
        // network is available, so other failures show nothing more.
        listView.resetLoadState();
        // 无网络时：列表为空则显示无网络界面，否则提示
        if (!AppUtils.isNetworkAvailable(HistoryActivity.this)) {
            if (displayItems.size() == 0) {
                showNetDisableView();
            } else {
                AppUtils.showShortToast(getString(R.string.net_disable), HistoryActivity.this);
            }
        }
    }

    @Override
    public void onNetDisableClick() {
        showLoadingView();
        listView.startRefresh();
    }

    @Override
    public void onRefresh() {
        // Login is checked again here; a logged-in refresh goes back to page 1 and empties both
        // lists before loading.
        if (AppPreferences.getInstance().isLoggedIn())
        {
            listView.setPullLoadEnable(false);
            pageIndex = 1;
            displayItems.clear();
            historyBeans.clear();
            adapter.notifyDataSetChanged();
            loadNetHistory();
        } else {
            listView.stopRefresh();
        }

    }

    @Override
    public void onLoadMore() {
        // Refresh is turned off while more rows load; updateListState turns it back on when the
        // page arrives.
        if (AppPreferences.getInstance().isLoggedIn())
        {
            loadNetHistory();
            listView.setPullRefreshEnable(false);
        } else {
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows carry no bean and are ignored.
        SectionListItem item = (SectionListItem) parent.getItemAtPosition(position);
        if (item == null || item.bean == null) {
            return;
        }
        // 从上次播放位置前20秒开始播放
        Integer lastProgress = item.bean.getPlayedSeconds();
        // Example: 95 seconds played resumes at 75; 15 seconds or null starts at 20.
        Integer toProgress = lastProgress != null && lastProgress > 20
                ? lastProgress - 20 : 20;

        // Passes the video name without its extension as "videoParam" and the start second as
        // "videoProgress".
        AppUtils.startActivityWithExtras(this, PlayerVideoActivity.class,
                "videoParam",
                AppUtils.stripExtension(item.bean.getVc().getCourseOrginName()),//视频名称
                "videoProgress", toProgress);
    }

    @Override
    public void onConfirm() {
        clearAll();
    }

    @Override
    public void onPositionSelected(int position) {
        // Swipes on header rows are ignored; only record rows start a delete.
        if (displayItems.get(position).bean != null) {
            deleteItem(position);
        }
    }

    /**
     * Holds the activity weakly, so messages that arrive after it has been collected are dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<HistoryActivity> activityRef = null;

        ActivityHandler(HistoryActivity activity) {
            activityRef = new WeakReference<HistoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            HistoryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every result message first closes the loading dialog, which also releases the guard
            // in clearAll.
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
                activity.progressDialog = null;
            }
            switch (message.what) {
                case MSG_LOAD_OK:
                    // List state is updated before the rows are shown, so pull and load-more match
                    // noMoreData.
                    activity.updateListState();
                    activity.showHistory((List<NetHistoryBean>) message.obj);
                    break;

                case MSG_LOAD_FAILED:
                    activity.handleLoadError();
                    break;

                case MSG_DELETE_OK:
                    Integer position = (Integer) message.obj;
                    AppUtils.showShortToast("删除成功!", activity);
                    activity.removeItem(position);
                    break;

                case MSG_DELETE_FAILED:
                    AppUtils.showShortToast("删除失败!", activity);
                    // Redraws the list without changing its data.
                    activity.adapter.notifyDataSetChanged();
                    break;

                case MSG_DETAIL_OK:
                    activity.mergeCourseProgress((List<NetSpecialVideoCourseInfo>) message.obj);
                    break;

                case MSG_DETAIL_FAILED:
                    AppUtils.showShortToast("视频数据请求失败！", activity);
                    break;

                case MSG_CLEAR_OK:
                    // Clearing updates the screen locally with no new server request.
                    activity.clearDisplay();
                    break;
                case MSG_CLEAR_FAILED:
                    AppUtils.showShortToast("操作失败!", activity);
                    break;
                default:
                    break;
            }
        }
    }
}

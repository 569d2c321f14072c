/*
 * Shows a paged list of topics that can be narrowed by a category chosen from a popup and by a
 * filter radio group. Startup loads the categories first on a worker thread, and topics are
 * requested only after they arrive with an 'all topics' entry prepended. Each topic request runs
 * on its own thread with the category, filter and offset captured at call time. It posts its
 * result back with a request id so the handler can drop replies made stale by a later request.
 * Changing the category or filter clears the list and restarts at offset 0, and load-more asks for
 * the next page.
 */
package com.dalritro.ierp.course.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicClassify;
import com.dalritro.ierp.bean.topic.TopicClassifyItem;
import com.dalritro.ierp.bean.topic.TopicData;
import com.dalritro.ierp.bean.topic.TopicDataPage;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.ClassifyPopup;
import unnamed.TopicItemAdapter;
import unnamed.TopicApi;

/**
 * 课程－专题类－专题列表Fragment
 *
 */
public class TopicFragment extends BaseContentFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, IPowerListView.OnXListViewListener {
    /**
     * Layout with the list and filter bar; it is attached through addContentView in
     * onActivityCreated, while onCreateView returns the base class view.
     */
    private View rootView4;

    private RadioGroup filterGroup;
    private IPowerListView listView;

    // 分类按钮
    private TextView classifyButton;
    private View classifyGuide;
    private View filterBar;
    // 分类列表
    private List<TopicClassifyItem> classifyItems;

    private TopicApi topicApi;
    private TopicFragmentHandler handler;

    private TopicItemAdapter adapter;

    /**
     * Message codes sent from the worker threads to TopicFragmentHandler.
     */
    private final static int classifyLoadedWhat = 1;
    private final static int classifyFailedWhat = 2;
    private final static int topicsLoadedWhat = 3;
    private final static int topicsFailedWhat = 4;

    // 分页：刷新 或 加载更多的偏移量，第一次为0
    private final int pageSize = 10;
    /**
     * Offset of the next page to request; appendTopics advances it by pageSize after each page
     * that leaves items still to load.
     */
    private int offset = 0;
    /**
     * Taken from the tag of the checked radio button; empty until one is checked.
     */
    private String filterType = "";
    // Id of the latest topics request; responses carrying another id are dropped.
    private int topicsRequestId = 0;
    /**
     * Value of the selected category; the empty value belongs to the 'all topics' entry.
     */
    private String classifyValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topicApi = new TopicApi();
        handler = new TopicFragmentHandler(this);
        adapter = new TopicItemAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView4 = inflater.inflate(R.layout.fragment_topic, null);
        filterGroup = (RadioGroup) rootView4.findViewById(R.id.topic_filter);
        listView = (IPowerListView) rootView4.findViewById(R.id.topic_listview);
        classifyButton = (TextView) rootView4.findViewById(R.id.topic_classify_btn);
        filterBar = rootView4.findViewById(R.id.topic_filter_bar);
        classifyGuide = rootView4.findViewById(R.id.topic_classify_guide);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addContentView(rootView4);

        this.setTitle("专题");
        listView.setAdapter(adapter);

        classifyButton.setOnClickListener(this);
        filterGroup.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Both pull gestures stay off until appendTopics finds more items to load.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        showBackButton();
        // Topics are not requested here; setClassifies does that once categories have loaded.
        loadClassifies();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // The list is cleared before the new filter is read, so the next request starts at offset
        // 0 with an empty adapter.
        resetList();
        filterType = group.findViewById(id).getTag().toString();
        loadTopics();
    }

    private void resetList() {
        offset = 0;
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        // Stops the refresh indicator and disables pulling, so no load-more can fire for the old
        // list before the new first page arrives.
        listView.stopRefresh();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if(view.getId() == R.id.topic_classify_btn) {
            // The arrow points up while the popup is open and is turned back down by the dismiss
            // listener.
            classifyGuide.setBackgroundResource(R.drawable.icon_forward_up);

            showClassifyPopup();
        }
    }

    // 显示分类下拉框
    private void showClassifyPopup() {
        ClassifyPopup.showAtAnchor(activity, classifyItems, filterBar, new ClassifyPopup.ClassifyItemListener() {
            @Override
            public void onItemSelected(TopicClassifyItem item) {
                // A selection updates the label and category, then restarts paging from the first
                // page.
                classifyButton.setText(item.getText());
                classifyValue = item.getValue();
                resetList();
                loadTopics();
            }
        }).setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                classifyGuide.setBackgroundResource(R.drawable.icon_forward_down);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(adapterView.getId() == R.id.topic_listview) {
            TopicItem item = (TopicItem) adapterView.getItemAtPosition(position);

            // The tapped topic goes to the video player activity under the "data" extra.
            Intent intent = new Intent(activity, TopicPlayerVideoActivity.class);
            intent.putExtra("data", item);
            activity.startActivity(intent);
        }
    }

    // 初始化分类
    private void setClassifies(List<TopicClassifyItem> items) {
        // Prepends an entry with an empty value labelled '全部专题', which becomes the popup's first
        // choice.
        TopicClassifyItem item = new TopicClassifyItem();
        item.setValue("");
        item.setText("全部专题");
        items.add(0, item);
        this.classifyItems = items;
        // Removes the loading view shown by loadClassifies before the first topic page is
        // requested.
        resetClassify();

        loadTopics();
    }

    // 分类回到"全部专题"，移除加载/重试视图
    private void resetClassify() {
        classifyValue = "";
        classifyButton.setText("全部专题");
        removeStatusView();
    }

    // 追加显示数据，如果是加载更多则追加在原有列表
    private void appendTopics(TopicDataPage dataPage) {
        List<TopicItem> items = dataPage.getRows();
        if(items != null) {
            adapter.addItems(items);
            adapter.notifyDataSetChanged();

            // With pageSize 10 and a total of 25, counts of 10 and 20 advance offset to 10 and 20
            // and enable load-more; the third page brings the count to 25, equal to the total, so
            // load-more is turned off.
            if(adapter.getCount() == dataPage.getTotal())
                listView.setPullLoadEnable(false);
            else {
                offset += pageSize;
                listView.setPullLoadEnable(true);
            }
        }

        if (adapter.getCount() == 0) {
        }
    }

    @Override
    public void onRetryClick() {
        super.onRetryClick();

        // Retry restarts from categories, since topics are only requested after they load.
        resetClassify();
        loadClassifies();
    }

    private void loadTopics() {
        listView.stopRefresh();
        // Each call takes a new id; if request 3 is pending when the filter changes, request 4 is
        // made and the reply tagged 3 is dropped by the handler.
        final int requestId = ++topicsRequestId;
        final String requestClassify = classifyValue;
        final String requestFilter = filterType;
        final int requestOffset = offset;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 200 ms before fetching; an interrupt is only logged and the request
                    // still goes ahead.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // classifyValue, filterType and offset are captured on the UI thread when the
                // request is made.
                TopicData topicData = topicApi.getTopics(requestClassify, requestFilter, requestOffset, pageSize);
                if(topicData == null || topicData.getCode() != 0) {
                    // 加载失败
                    handler.obtainMessage(topicsFailedWhat).sendToTarget();
                }
                else {
                    // 加载专题成功，通知ui handler显示专题列表
                    handler.obtainMessage(topicsLoadedWhat, requestId, 0, topicData.getData()).sendToTarget();
                }
            }
        }).start();
    }

    private void loadClassifies() {
        // The loading view stays until setClassifies removes it or a failure shows the retry view.
        showLoadingView();

        new Thread(new Runnable() {
            @Override
            public void run() {
                TopicClassify classify = topicApi.getTopicClassify();
                if(classify == null || classify.getCode() != 0) {
                    // 加载失败
                    handler.obtainMessage(classifyFailedWhat).sendToTarget();
                }
                else {
                    // 加载分类成功、显示已加载分类列表通知ui hander
                    handler.obtainMessage(classifyLoadedWhat, classify.getData()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread, where onCreate builds it, and holds the fragment only weakly, so
     * queued messages do not keep it reachable.
     */
    static class TopicFragmentHandler extends Handler {
        // 持有弱引用TopicFragment,GC回收时会被回收掉
        private WeakReference<TopicFragment> fragmentRef = null;

        TopicFragmentHandler(TopicFragment topicFragment) {
            fragmentRef = new WeakReference<>(topicFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicFragment topicFragment = fragmentRef.get();

            switch (msg.what) {
                case classifyLoadedWhat:
                    topicFragment.setClassifies((List<TopicClassifyItem>) msg.obj);
                    break;
                case classifyFailedWhat:
                    topicFragment.showRetryView();
                    break;
                case topicsLoadedWhat:
                    // Only the reply to the most recent loadTopics call is shown; arg1 carries the
                    // id captured when that request started.
                    if (msg.arg1 == topicFragment.topicsRequestId)
                        topicFragment.appendTopics((TopicDataPage) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Uses the offset already advanced by appendTopics, so the next page comes with the same
        // category and filter.
        loadTopics();
    }
}

/*
 * Shows the whole topic catalogue as a paged list that the radio filter can re-sort. loadTopics
 * sends a GET with fieldOrder, start and length to this fragment's NoHttp queue. The fragment is
 * the listener: onSucceed parses each reply and hands it to showTopicPage, which appends the rows
 * and advances offset. Changing the filter cancels queued requests, empties the list and starts
 * again at offset 0, using the sort named by the checked button's tag. Rows open
 * AudioTopicDetailActivity with the play URL plus the token. The title-bar right button opens the
 * bought-topics screen.
 */
package com.dalritro.ierp.course.audioTopic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicData;
import com.dalritro.ierp.bean.topic.TopicDataPage;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import unnamed.TopicApi;
import unnamed.TopicItemAdapter;

/**
 *@desc 小课
 */
public class AudioTopicFragment extends BaseContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, IPowerListView.OnXListViewListener, OnResponseListener<String> {
    private View rootView3;
    private IPowerListView listView;
    private TopicItemAdapter adapter;
    private RadioGroup filterGroup;

    private TopicApi apiConfig;

    private RequestQueue requestQueue;
    /**
     * Rows per request, and the amount offset grows by after each page that leaves rows remaining.
     */
    private final int pageSize = 20;
    /**
     * Start index sent with the next request. resetList sets it back to 0 when the sort changes.
     */
    private int offset = 0;
    /**
     * Sort key sent as fieldOrder. It is set to hottest before the first load and afterwards taken
     * from the checked filter button's tag.
     */
    private String orderField = "";

    public AudioTopicFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiConfig = new TopicApi();
        adapter = new TopicItemAdapter(this);

        // The queue belongs to this fragment and is cancelled and stopped in onDestroy.
        requestQueue = NoHttp.newRequestQueue();
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps late replies from reaching a destroyed fragment.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is kept for onActivityCreated, which adds it to the base content area. The base
        // class's view is returned here.
        rootView3 = inflater.inflate(R.layout.fragment_audio_topic, null);
        filterGroup = (RadioGroup) rootView3.findViewById(R.id.topic_filter);
        listView = (IPowerListView) rootView3.findViewById(R.id.topic_listview);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addContentView(rootView3);
        setTitle("我乐小课");

        listView.setAdapter(adapter);
        filterGroup.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Load-more starts off. showTopicPage enables it once the adapter holds fewer rows than
        // the reported total.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        showBackButton();

        // orderField must be set before loadTopics, which copies it into the request.
        orderField = "hottest";
        loadTopics();

        // rightButton is inherited, not declared here. On this screen it leads to
        // AudioTopicBuyActivity.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_pay_audio);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AudioTopicBuyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // do nothing for dummy
    }

    @Override
    public void onLoadMore() {
        loadTopics();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // The reset runs first so offset is 0 and the old rows are gone before the first page of
        // the new sort is requested. Any page still pending for the old sort is cancelled.
        requestQueue.cancelAll();
        resetList();
        View checkedView = group.findViewById(checkId);
        // Every filter button needs a tag, because its text becomes the new sort key. A button
        // without a tag would throw a NullPointerException here.
        orderField = checkedView.getTag().toString();
        loadTopics();
    }

    private void resetList() {
        offset = 0;

        // The adapter's own list is cleared in place so the first page of the new sort is not
        // appended after the old rows.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();

        // Shows the loading state and locks both pull gestures until the new first page decides
        // whether load-more returns.
        listView.startLoading();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.topic_listview) {
            TopicItem topicItem = (TopicItem) parent.getItemAtPosition(position);
            String aurl = topicItem.getAudioPlayUrl();

            // The play URL must already contain a query string, since the token is appended after
            // an ampersand.
            String url = aurl+"&token="+apiConfig.getToken2();
            Intent intent = new Intent(activity, AudioTopicDetailActivity.class);
            intent.putExtra("title", "我乐小课");
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        // json
        String json = response.get();
        try {
            // A parse exception or a non-zero code ends at the retry view.
            TopicData topicData = gson.fromJson(json, TopicData.class);
            if (topicData.getCode() == 0) {
                showTopicPage(topicData.getData());
                return;
            }
        } catch (Exception e) {

        }
        showRetryView();
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        showRetryView();
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onRetryClick() {
        super.onRetryClick();
        // Clearing the status view and reloading keeps the current offset and sort, so the same
        // page is requested again.
        removeStatusView();
        loadTopics();
    }

    private void showTopicPage(TopicDataPage topics) {
        List<TopicItem> items = topics.getRows();
        if (items != null) {
            adapter.addItems(items);
            adapter.notifyDataSetChanged();

            // Example: with total 30, the first page gives count 20, which is not 30, so offset
            // becomes 20 and load-more is on. The second page brings the count to 30 and turns
            // load-more off.
            if (adapter.getCount() == topics.getTotal()) {
                listView.setPullLoadEnable(false);
            } else {
                offset += pageSize;
                listView.setPullLoadEnable(true);
            }
        }

        adapter.getCount();
    }

    private void loadTopics() {
        listView.startLoading();

        // Unlike the bought list, this request carries no token.
        Request<String> request = NoHttp.createStringRequest(apiConfig.getPrimaryBaseUrl() + "/phone/audiotopical/getTopical.json?", RequestMethod.GET);
        request.add("fieldOrder", orderField);
        request.add("start", offset);
        request.add("length", pageSize);
        requestQueue.add(1, request, this);
    }
}

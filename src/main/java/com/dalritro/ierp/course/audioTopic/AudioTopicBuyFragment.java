/*
 * Shows the topics the user has bought as a paged list, reusing the topic list layout with its
 * sort filter hidden. loadData sends a GET with start, length and the TopicApi token to this
 * fragment's NoHttp queue. The fragment is also the response listener: onSucceed parses the JSON
 * into TopicData, and showTopicPage appends the rows and moves offset forward. Load-more calls
 * loadData again with the new offset. A failed or unreadable reply shows the retry view, and
 * tapping it reloads the same page. Tapping a row opens AudioTopicDetailActivity on that item's
 * play URL.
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

import unnamed.AppUtils;
import unnamed.TopicApi;
import unnamed.TopicItemAdapter;

/**
 *@desc 我已购买的专题界面fragment
 */
public class AudioTopicBuyFragment extends BaseContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, IPowerListView.OnXListViewListener, OnResponseListener<String> {
    private View rootView2;
    private IPowerListView listView;
    private TopicItemAdapter adapter;
    private RadioGroup filterGroup;

    private TopicApi apiConfig;

    private RequestQueue requestQueue;
    /**
     * Rows asked for in each request. It is also the step by which offset grows.
     */
    private final int pageSize = 20;
    /**
     * Index of the first row of the next request. Only showTopicPage advances it, and only when
     * more rows remain.
     */
    private int offset = 0;

    public AudioTopicBuyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiConfig = new TopicApi();
        adapter = new TopicItemAdapter(this);

        // Each fragment owns its own queue, which onDestroy cancels and stops.
        requestQueue = NoHttp.newRequestQueue();
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before the queue stops, so none of them calls back into
        // this fragment once it is destroyed.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is only kept here. onActivityCreated places it into the base content
        // area with addContentView, and the base class's view is what gets returned.
        rootView2 = inflater.inflate(R.layout.fragment_audio_topic, null);
        filterGroup = (RadioGroup) rootView2.findViewById(R.id.topic_filter);
        listView = (IPowerListView) rootView2.findViewById(R.id.topic_listview);

        // Bought topics offer no sort choice, so the filter row is hidden.
        filterGroup.setVisibility(View.GONE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addContentView(rootView2);
        setTitle("已购买");

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Both pull gestures start off. showTopicPage turns load-more on once it sees that more
        // rows remain.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        showBackButton();

        loadData();
    }

    private void loadData() {
        listView.startLoading();

        Request<String> request = NoHttp.createStringRequest(apiConfig.getPrimaryBaseUrl() + "/phone/audiotopical/getTopicalByBuy.json", RequestMethod.GET);
        request.add("start", offset);
        request.add("length", pageSize);
        request.add("token", apiConfig.getToken2());
        // The callbacks never check the what value 1 and handle every reply the same way.
        requestQueue.add(1, request, this);
    }

    @Override
    public void onRefresh() {
        // do nothing for dummy
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.topic_listview) {
            TopicItem topicItem = (TopicItem) parent.getItemAtPosition(position);
            String aurl = topicItem.getAudioPlayUrl();

            // The play URL must already carry a query string, because the token is joined with an
            // ampersand.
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
            // A parse exception or a non-zero code falls through to the retry view.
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
        // The status view is removed before reloading so the list shows again. Offset is
        // unchanged, so the same page is requested.
        removeStatusView();
        loadData();
    }

    private void showTopicPage(TopicDataPage topics) {
        List<TopicItem> items = topics.getRows();
        if (items != null) {
            adapter.addItems(items);
            adapter.notifyDataSetChanged();

            // Example: with total 45 and pages of 20, the counts go 20 and then 40, each moving
            // offset by 20. The next page brings the count to 45, which equals the total and
            // disables load-more.
            if (adapter.getCount() == topics.getTotal()) {
                listView.setPullLoadEnable(false);
            } else {
                offset += pageSize;
                listView.setPullLoadEnable(true);
            }

            // With no rows at all, the empty view and a toast replace the list. A null rows list
            // skips this whole block.
            if (adapter.getCount() == 0) {
                showEmptyView();
                AppUtils.showShortToast("无数据", activity);
            }
        }
    }
}

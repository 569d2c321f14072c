/*
 * Shows topics filtered by two radio groups and a grid of classify entries, with a switch to
 * course selection and a list whose rows open a video player. After the view is created,
 * refreshTopics shows a loading view and starts TopicRefreshTask on its own thread. Helper classes
 * given the fragment use the static methods below to read its state and call back into it.
 * deliverClassifies fills the grid and queues a ClassifyLoadTask, while deliverTopics fills the
 * list. Filter changes and grid clicks clear the list and paging through resetState before
 * queueing a new load.
 */
package com.dalritro.ierp.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicClassifyItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.courseselect.CourseSelectFragment;
import com.dalritro.ierp.course.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.IPowerListView.OnXListViewListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ClassifyLoadTask;
import unnamed.TopicDataSource;
import unnamed.TopicGridAdapter;
import unnamed.TopicListAdapter;
import unnamed.TopicLoader;
import unnamed.TopicRefreshTask;

public class SpecialTopicFragment extends BaseFragment implements OnXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * 切换到选课页面的按钮
     */
    private View switchView;
    /**
     * IERP activity实例
     */
    private IERPActivity hostActivity;
    /**
     * 分类1选项分组
     */
    private RadioGroup orderGroup;
    /**
     * 分类2选项分组
     */
    private RadioGroup chargeTypeGroup;
    /**
     * 专题列表
     */
    private IPowerListView listView;
    /**
     * 专题列表adapter
     */
    private TopicListAdapter listAdapter;

    private GridView gridView;
    private TopicGridAdapter gridAdapter;
    private FrameLayout frameLayout;

    private TopicDataSource dataSource;

    private final int pageSize = 10;
    private int pageIndex = 0;

    private TopicLoader topicLoader;

    /**
     * A single worker thread owned by this fragment; once onDestroy shuts it down, any further
     * execute call throws RejectedExecutionException.
     */
    private final ExecutorService topicExecutor = Executors.newSingleThreadExecutor();

    /**
     * These static methods give classes outside the fragment access to its private fields and
     * methods. The deliver and finish methods touch views and adapters, so Android requires them
     * to run on the main thread.
     */
    public static void finishLoading(SpecialTopicFragment fragment) {
        fragment.removeStatusView();
    }

    public static void deliverClassifies(SpecialTopicFragment fragment, List list) {
        fragment.applyClassifies(list);
    }

    public static RadioGroup getChargeTypeGroup(SpecialTopicFragment fragment) {
        return fragment.chargeTypeGroup;
    }

    public static void deliverTopics(SpecialTopicFragment fragment, List list) {
        fragment.applyTopics(list);
    }

    public static RadioGroup getOrderGroup(SpecialTopicFragment fragment) {
        return fragment.orderGroup;
    }

    public static TopicGridAdapter getGridAdapter(SpecialTopicFragment fragment) {
        return fragment.gridAdapter;
    }

    public static int getPageIndex(SpecialTopicFragment fragment) {
        return fragment.pageIndex;
    }

    public static TopicDataSource getDataSource(SpecialTopicFragment fragment) {
        return fragment.dataSource;
    }

    public static TopicLoader getTopicLoader(SpecialTopicFragment fragment) {
        return fragment.topicLoader;
    }

    public static IERPActivity getHostActivity(SpecialTopicFragment fragment) {
        return fragment.hostActivity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        dataSource = new TopicDataSource();
        // The host activity must be an IERPActivity, or this cast throws ClassCastException. The
        // adapters are built here, before any view exists, and the grid adapter starts with no
        // data.
        hostActivity = (IERPActivity) getActivity();
        topicLoader = new TopicLoader(this);
        listAdapter = new TopicListAdapter(this);
        gridAdapter = new TopicGridAdapter(this, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes in the XML are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_topic, null);
        gridView = (GridView) view.findViewById(R.id.topic_gridview);
        frameLayout = (FrameLayout)view.findViewById(R.id.topic_framelayout);
        orderGroup = (RadioGroup) view.findViewById(R.id.topic_filter01);
        chargeTypeGroup = (RadioGroup) view.findViewById(R.id.topic_filter02);
        listView = (IPowerListView) view.findViewById(R.id.topic_listview);
        switchView = view.findViewById(R.id.topic_switch);
        // The inherited contentLayout points at the frame layout, not at the whole inflated view.
        contentLayout = frameLayout;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderGroup.setOnCheckedChangeListener(this);
        chargeTypeGroup.setOnCheckedChangeListener(this);
        switchView.setOnClickListener(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        gridView.setOnItemClickListener(this);
        // The first refresh starts before the pull listener is set. Pull-to-refresh and load-more
        // are disabled here and again in every resetState.
        refreshTopics();
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both filter groups take the same path: the list is cleared first so old rows do not stay
        // visible while the new load is queued. A group with any other id is only reset.
        resetState();
        switch (group.getId()) {
            case R.id.topic_filter01:
                loadTopics();
                break;
            case R.id.topic_filter02:
                loadTopics();
                break;
        }
    }

    /**
     * 重置列表状态
     */
    private void resetState() {
        // Page index 0 is the value helpers read through getPageIndex for the next load.
        pageIndex = 0;
        listAdapter.setData(null);
        listAdapter.notifyDataSetChanged();
        listView.resetLoadState();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_switch:
                hostActivity.switchFragment(CourseSelectFragment.class.getName());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.topic_gridview:
                // The selection is stored straight in the adapter field and redrawn, then the
                // topic list is reset and reloaded for the newly chosen entry.
                gridAdapter.selectedPosition = position;
                gridAdapter.notifyDataSetChanged();
                resetState();
                loadTopics();
                break;
            case R.id.topic_listview:
                // Reading through the parent keeps the position in the parent's own numbering,
                // which for a ListView includes header rows. putExtra accepts a TopicItem only
                // because it is Serializable or Parcelable.
                TopicItem topicItem = (TopicItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(hostActivity, TopicPlayerVideoActivity.class);
                intent.putExtra("data", topicItem);
                hostActivity.startActivity(intent);
                break;
        }
    }

    private void applyClassifies(List<TopicClassifyItem> list) {
        // The list is changed in place, so the caller must pass a modifiable list. An "all topics"
        // entry with an empty value goes to index 0, so three loaded classifies give a grid of
        // four, with "all" first and selected after resetGrid.
        TopicClassifyItem item = new TopicClassifyItem();
        item.setValue("");
        item.setText("全部专题");
        list.add(0, item);
        resetGrid();
        gridView.setAdapter(gridAdapter);

        gridAdapter.setData(list);
        // 当所有Classify加载完成后调用加载Topic
        loadTopics();
    }

    private void resetGrid() {
        // Selection returns to position 0, which is the "all topics" entry once classifies are
        // loaded.
        gridAdapter.selectedPosition = 0;
        gridAdapter.setData(null);
        gridAdapter.notifyDataSetChanged();
    }

    private void applyTopics(List<TopicItem> list) {
        // The new list replaces the old rows rather than being appended to them.
        listAdapter.setData(list);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    // 重新加载分类数据
    @Override
    protected void onRetryClick() {
        // Retry clears the grid and repeats the first load, showing the loading view again.
        super.onRetryClick();
        resetGrid();
        refreshTopics();
    }

    private void loadTopics() {
        // Loads run one at a time in call order, so the latest request finishes last.
        topicExecutor.execute(new ClassifyLoadTask(this));
    }

    @Override
    public void onDestroy() {
        // shutdown lets an already queued ClassifyLoadTask finish but refuses new ones.
        topicExecutor.shutdown();
        super.onDestroy();
    }

    private void refreshTopics() {
        // The loading view stays up until a helper calls finishLoading. This task runs on a new
        // plain thread outside topicExecutor, so it is not ordered with the queued loads.
        showLoadingView();
        Thread th = new Thread(new TopicRefreshTask(this));
        th.start();
    }
}

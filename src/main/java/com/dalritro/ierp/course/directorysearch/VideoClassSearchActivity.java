/*
 * Lists video courses that match a keyword or a class type, ten at a time, with pull-to-load
 * paging. The launch extras choose the mode. With a typeId, class types load after a 500 ms delay
 * into a horizontal select bar, and results load when the bar reports a choice through
 * onSelectionChanged. Without a typeId, a global search starts at once. Worker threads call
 * ClassTypeApi and post to ClassSearchHandler, which updates pageIndex, noMoreData and the results
 * list on the main thread. searchGeneration tags every search so that replies for a category the
 * user has already left are discarded.
 */
package com.dalritro.ierp.course.directorysearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeBean;
import com.dalritro.ierp.bean.NetClassType;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.VideoClassHorSelectBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ClassTypeApi;
import unnamed.SpecialVideoCourseAdapter;

public class VideoClassSearchActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, IPowerListView.OnXListViewListener,
        VideoClassHorSelectBar.SelectionListener {

    /**
     * Intent extra keys; VideoSearchHistoryActivity sets KEY_EXTRA when it opens this screen.
     */
    public static final String TYPE_ID_EXTRA = "typeId";
    public static final String KEY_EXTRA = "key";

    /**
     * Rows per request; a page with fewer rows than this is treated as the last page.
     */
    private static final int PAGE_SIZE = 10;

    private static final int MSG_CLASS_TYPES_LOADED = 0;
    private static final int MSG_CLASS_TYPES_FAILED = 1;

    private static final int MSG_SEARCH_RESULTS = 2;
    private static final int MSG_SEARCH_FAILED = 3;

    private static final int MSG_LOAD_CLASS_TYPES = 4;

    private static AlphaAnimation showAnimation;
    private static AlphaAnimation hideAnimation;

    private String typeId;
    private String keyword;

    private ClassTypeApi searchApi = null;

    private List<ClassTypeBean> classTypes = null;
    private List<NetSpecialVideoCourseInfo> results;

    private Handler handler = null;

    // 视频列表控件
    private IPowerListView listView = null;

    // 搜索结果数据适配器
    private SpecialVideoCourseAdapter resultAdapter;

    private VideoClassHorSelectBar selectBar;


    private View backButton = null;
    private View selectButton = null;
    private TextView searchEdit = null;

    /**
     * Set from the last-page flag of an accepted reply; updateLoadMore reads it to turn
     * pull-to-load off.
     */
    boolean noMoreData = false;
    // 分页加载的当前页
    private int pageIndex = 1;
    // 当前分类的请求批次，切换分类时递增
    private int searchGeneration = 0;

    private View progressView;
    private View retryLayout = null;
    private TextView retryText;

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_class_search_layout);
        typeId = getIntent().getStringExtra(TYPE_ID_EXTRA);
        keyword = getIntent().getStringExtra(KEY_EXTRA);

        backButton = findViewById(R.id.topbar_back_btn);
        selectButton = findViewById(R.id.top_bar_select_btn);
        selectBar = (VideoClassHorSelectBar) findViewById(R.id.video_class_selectbar);
        listView = (IPowerListView) findViewById(R.id.video_listview);
        searchEdit = (TextView) findViewById(R.id.video_search_edit);
        retryLayout = findViewById(R.id.common_retry_layout);
        retryText = (TextView) retryLayout.findViewById(R.id.common_retry_layout_text);




        contentView = findViewById(R.id.video_content_lay);

        progressView = findViewById(R.id.common_progress_layout);
        // The progress view starts visible. showClassTypes hides it, and so does the global-search
        // branch below.
        progressView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);


        retryLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);

        // 初始化Handler
        handler = new ClassSearchHandler(this);
        // 初始化视频分类API
        searchApi = new ClassTypeApi();

        results = new ArrayList<NetSpecialVideoCourseInfo>();

        // 初始化专题视频课程列表
        resultAdapter = new SpecialVideoCourseAdapter(this);
        resultAdapter.addItems(results);
        listView.setAdapter(resultAdapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // Both pull gestures start disabled; updateLoadMore turns load-more on once the first
        // reply arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);


        // 当前是有关键词搜索
        if (keyword != null) {
            selectBar.setVisibility(View.GONE);
            searchEdit.setText(keyword);
        }

        // 指定了分类
        if (typeId != null) {
            contentView.setVisibility(View.GONE);
            selectBar.setVisibility(View.VISIBLE);
            // 延迟加载视频分类
            handler.sendEmptyMessageDelayed(MSG_LOAD_CLASS_TYPES, 500);
        } else {
        	// 未指定分类,全局搜索
            selectBar.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            loadSearchResults(false);
        }

    }

    /**
     * A null list only reveals the content area; any earlier classTypes and the bar's data are
     * kept.
     */
    private void showClassTypes(List<ClassTypeBean> classTypes) {
        contentView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        if (classTypes != null) {
            this.classTypes = classTypes;
            selectBar.setDataSource(classTypes, typeId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 显示重试加载视图
    private void showRetryView2() {
        retryLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        if (AppUtils.isNetworkAvailable(this)) {
            retryText.setText(R.string.retry);
        } else {
            retryText.setText(R.string.net_disable);
        }
    }

    // 显示加载结果列表
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Requests the class types with an empty argument. Rows are posted only for code 0; any other
     * reply, a null reply or an exception posts MSG_CLASS_TYPES_FAILED.
     */
    private void loadClassTypes() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetClassType data = searchApi.fetchClassType("");
                    if (data != null && data.getCode() == 0) {
                        handler.obtainMessage(MSG_CLASS_TYPES_LOADED, data.getData().getRows()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_CLASS_TYPES_FAILED);
            }
        });
        thread.start();
    }

    /**
     * Captures searchGeneration on the calling thread, then queries at offset (pageIndex - 1) *
     * PAGE_SIZE. Example: pageIndex 3 gives offset 20 and limit 10. The reply carries the
     * generation in arg1, a last-page flag in arg2 and the rows in obj.
     */
    private void loadSearchResults(final boolean isVideoClassChanged) {

        listView.resetLoadState();
        final int generation = searchGeneration;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String typeId = VideoClassSearchActivity.this.typeId == null ? ""
                            : VideoClassSearchActivity.this.typeId;
                    final String searchKey = searchEdit.getText().toString();

                    // When both a type and a keyword are set but the select bar is hidden, the
                    // type is dropped so the keyword search covers all types.
                    if (!TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(searchKey) && selectBar.getVisibility() != View.VISIBLE) {
                        typeId = "";
                    }

                    NetVideoSearch data = searchApi.fetchConditionVideos(typeId,
                            searchKey, (pageIndex - 1) * PAGE_SIZE, PAGE_SIZE);
                    if (data != null && data.getCode() == 0) {

                        // Missing data, missing rows or a short page all mark the last page.
                        // Example: 7 rows against PAGE_SIZE 10 gives lastPage true, so arg2 is 1.
                        final boolean lastPage = data.getData() == null 
                                || data.getData().getRows() == null
                                || (data.getData().getRows().size() < PAGE_SIZE);

                        handler.obtainMessage(MSG_SEARCH_RESULTS, generation, lastPage ? 1 : 0,
                                data.getData() == null ? null
                                : data.getData().getRows()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failures carry no generation, so the handler acts on them whichever category is
                // current.
                handler.sendEmptyMessage(MSG_SEARCH_FAILED);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.topbar_back_btn:
            finish();
            break;
        case R.id.top_bar_select_btn:
            if (selectBar.getVisibility() == View.VISIBLE) {
                selectBar.setVisibility(View.GONE);
            } else {
                selectBar.setVisibility(View.VISIBLE);
            }
            break;
        // Retry reloads the class types, not the search results.
        case R.id.common_retry_layout:
        	showListView();
            progressView.setVisibility(View.VISIBLE);
            // 重新加载视频分类选项
            loadClassTypes();
            break;
        // Tapping the search field opens the history screen and closes this one.
        case R.id.video_search_edit:
            startActivity(new Intent(this, VideoSearchHistoryActivity.class));
            finish();
            break;
        }
    }

    /**
     * Static handler with a weak reference, so pending messages do not keep the activity alive.
     * Messages are ignored once it has been collected.
     */
    static class ClassSearchHandler extends Handler {

        private WeakReference<VideoClassSearchActivity> activityRef;

        public ClassSearchHandler(final VideoClassSearchActivity activity) {
            activityRef = new WeakReference<VideoClassSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            VideoClassSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
            case MSG_SEARCH_RESULTS:
                // Drops a reply from an earlier category. Example: page 1 of type A is loading
                // when the user picks type B, so searchGeneration goes from 0 to 1. A's reply
                // arrives with arg1 0 and is skipped, leaving pageIndex and the list untouched.
                if (msg.arg1 != activity.searchGeneration) {
                    break;
                }
                activity.noMoreData = msg.arg2 == 1;
                // pageIndex advances only on an accepted success, so after a failure the next
                // onLoadMore asks for the same page again.
                activity.pageIndex++;

                activity.updateLoadMore();

                activity.showSearchResults((List<NetSpecialVideoCourseInfo>) msg.obj);
                break;
            case MSG_SEARCH_FAILED:
                AppUtils.showShortToast("数据加载失败！", activity);
                activity.updateLoadMore();
                break;
            case MSG_CLASS_TYPES_LOADED:
                activity.showClassTypes((List<ClassTypeBean>) msg.obj);
                break;
            case MSG_CLASS_TYPES_FAILED:
                activity.showRetryView2();
                AppUtils.showShortToast("数据加载失败！", activity);
                break;
            case MSG_LOAD_CLASS_TYPES:
                activity.loadClassTypes();
                break;

            default:
                break;
            }

        }
    }


    /**
     * Once the last page has arrived, both gestures are disabled. Otherwise only load-more is
     * enabled; refresh is never turned on here.
     */
    private void updateLoadMore() {
        if (noMoreData) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * A new category restarts paging from page 1 with an empty list. Bumping the generation makes
     * any reply still in flight stale.
     */
    @Override
    public void onSelectionChanged(String typeId) {
        this.typeId = typeId;
        searchGeneration++;
        pageIndex = 1;
        this.results.clear();
        resultAdapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        loadSearchResults(true);
    }

    /**
     * Appends a page to the accumulated results. The list is hidden only when the total stays
     * empty, for example when the first page has no rows.
     */
    private void showSearchResults(List<NetSpecialVideoCourseInfo> infos) {
        if (infos != null) {
            this.results.addAll(infos);
            resultAdapter.notifyDataSetChanged();
        }
        if (this.results.size() == 0) {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        // Fetches the page that pageIndex currently points to; the handler advances it on success.
        this.loadSearchResults(false);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NetSpecialVideoCourseInfo courseInfo = (NetSpecialVideoCourseInfo) parent.getItemAtPosition(position);

        // Passes the course's original name, with its extension stripped by AppUtils, as the
        // "videoParam" extra.
        AppUtils.startActivityWithExtra(this, PlayerVideoActivity.class,
                "videoParam", AppUtils.stripExtension(courseInfo.getCourseOrginName()));
    }

	@Override
	public void onDismissed() {
		
	}

	@Override
	public void onReset() {
		
	}
}

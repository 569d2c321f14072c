/*
 * Shows a paged list of articles for either a fixed category or a search keyword, and opens the
 * detail screen for a tapped item. loadData fetches one page of pageSize rows on a background
 * thread, using category if it is set and keyword otherwise, and posts the result to
 * ArticleHandler tagged with the current generation. The handler runs on the main thread and drops
 * results meant for a detached fragment or an older generation. It then calls showPage, which
 * appends rows and advances offset, or showLoadError. search resets the list, offset and
 * generation before loading, so a late reply to an earlier query cannot mix into the new one.
 */
package com.dalritro.ierp.box.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.article.ArticleData;
import com.dalritro.ierp.bean.article.ArticleItem;
import com.dalritro.ierp.bean.article.ArticlePage;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.CrazyEnglishManager;

/**
 * 功能：美文欣赏列表Fragment
 */

public class ArticleListFragment extends BaseFragment implements AdapterView.OnItemClickListener, IPowerListView.OnXListViewListener {

    public static final int MSG_DATA_LOADED = 1;
    public static final int MSG_LOAD_FAILED = 2;
    /**
     * Rows per request, and also the step by which offset advances after a page that does not
     * complete the list.
     */
    private final int pageSize = 10;
    private Activity activity;
    private IPowerListView listView;
    private ArticleAdapter adapter;
    private ArticleHandler handler;
    private CrazyEnglishManager dataService;
    private String category;
    private String keyword;
    /**
     * Start row of the next request. Only showPage moves it forward and only search resets it, so
     * a failed or retried load asks for the same page again.
     */
    private int offset;
    /**
     * Bumped by search(); results posted for an older value are dropped.
     */
    private int generation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null) {
            // Stays null when the fragment is created without arguments, as in the search screen;
            // then only a keyword can start a load.
            category = getArguments().getString("category", null);
        }
        adapter = new ArticleAdapter();
        handler = new ArticleHandler(this);
        dataService = new CrazyEnglishManager();
        statEnabled = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, null);
        listView = (IPowerListView) rootView.findViewById(R.id.article_listview);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.article_framelayout);
        return rootView;
    }

    @Override
    public void onLoadFinished() { }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-load starts off, and showPage turns it on only when more rows remain, so no
        // second page is requested before the first arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        loadData();
    }

    public void search(String key) {
        this.keyword = key;
        // Bumping the generation before clearing makes any reply still in flight for the previous
        // keyword fail the handler's check and be ignored.
        generation++;
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        offset = 0; // 重置数据偏移量
        removeStatusView();
        loadData();
    }

    /** 加载数据 */
    private void loadData() {
        // Category wins when both are set. With neither there is nothing to query, so no thread
        // starts and the loading indicator is not shown.
        if (category == null
                && keyword == null) return;
        listView.startLoading();
        // The generation is captured on the main thread now, so the reply is tagged with the query
        // that started it even if search runs before the thread finishes.
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArticleData data = null;
                if (category != null) {
                    data = dataService.getArticlesByCategory(category, offset, pageSize);
                } else {
                    data = dataService.searchArticles(keyword, offset, pageSize);
                }
                // A null result or a nonzero code counts as failure; only code 0 passes the page
                // object to the handler.
                if (data != null && data.getCode() == 0) {
                    handler.obtainMessage(MSG_DATA_LOADED, gen, 0, data.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LOAD_FAILED, gen, 0).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ArticleItem item = (ArticleItem) adapterView.getItemAtPosition(position);
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        // The detail address is the item's view URL, then the reading detail path, then the item
        // id as the id parameter; for example id 42 ends in id=42.
        String web = item.getViewUrl() + "/enjoyreading/appEnjoyReadingDetail.view?id=" + item.getId();
        intent.putExtra(ArticleDetailActivity.EXTRA_WEB, web);
        intent.putExtra(ArticleDetailActivity.EXTRA_TITLE, "美文欣赏");
        intent.putExtra(ArticleDetailActivity.EXTRA_SHARE_TITLE, item.getTitle());
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /** 显示文章列表 */
    private void showPage(ArticlePage data) {
        List<ArticleItem> rows = data.getRows();
        if (rows != null) {
            adapter.addItems(rows);
            adapter.notifyDataSetChanged();
            // The list is complete when the shown count equals the server total. With total 25,
            // pages of 10 and 10 leave 20 shown and offset at 20. A last page of 5 brings the
            // count to 25, which switches pull-to-load off and leaves offset where it is.
            if (adapter.getCount() == data.getTotal()) {
                listView.setPullLoadEnable(false);
            } else {
                offset += pageSize;
                listView.setPullLoadEnable(true);
            }
        }
        // This check runs even when rows is null, so a first page with no rows shows the empty
        // view rather than a blank list.
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onEmptyClick() {
        super.onEmptyClick();
        removeStatusView();
        loadData();
    }

    /**
     * 文章列表适配器
     */
    class ArticleAdapter extends BaseAdapter {

        public List<ArticleItem> items;

        public ArticleAdapter() {
            items = new ArrayList<>();
        }

        public void addItems(List<ArticleItem> items) {
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ArticleViewHolder holder = null;
            if (view == null) {
                holder = new ArticleViewHolder();
                view = View.inflate(activity, R.layout.list_item_article_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.article_item_title);
                holder.introView = (TextView) view.findViewById(R.id.article_item_introduction);
                holder.imageView = (ImageView) view.findViewById(R.id.article_item_img);
                view.setTag(holder);
            } else {
                holder = (ArticleViewHolder) view.getTag();
            }
            ArticleItem item = items.get(i);
            holder.titleView.setText(item.getTitle());
            holder.introView.setText(item.getIntro());
            // The image address joins the item's server URL and image path with File.separator,
            // which is a slash on Android; the default drawable is passed with it.
            AppUtils.displayImage(item.getServerUrl() + File.separator + item.getImgUrl(), holder.imageView, R.drawable.article_default);
            return view;
        }
    }

    /**
     * 复用文章列表holder
     */
    class ArticleViewHolder {
        private TextView titleView;
        private TextView introView;
        private ImageView imageView;
    }

    /**
     * 预防handler持有外部界面的引用引起的内存泄漏
     */
    static class ArticleHandler extends Handler {
        private WeakReference<ArticleListFragment> fragmentRef = null;

        public ArticleHandler(ArticleListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArticleListFragment fragment = fragmentRef.get();
            // isAdded stops the handler from touching views after the fragment is detached, and
            // the arg1 check drops replies from a query older than the latest search.
            if (fragment != null
                    && fragment.isAdded()
                    && msg.arg1 == fragment.generation) {
                switch (msg.what) {
                    case MSG_DATA_LOADED:
                        fragment.showPage((ArticlePage) msg.obj);
                        break;
                    case MSG_LOAD_FAILED:
                        fragment.showLoadError();
                        break;
                }
            }
        }
    }

    /** 显示错误信息 */
    private void showLoadError() {
        // Turning pull-to-load back on lets the user retry; offset was not advanced, so the retry
        // asks for the same page.
        listView.setPullLoadEnable(true);
        AppUtils.showShortToast("获取数据失败", getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics use the category as the page name, so the search screen's fragment
        // reports under a null name.
        StatService.onPageStart(activity, category);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, category);
    }
}

/*
 * Shows one tag's exam news: a banner carousel in the list header and a paged list of news items
 * below it. Banner data and list data are each fetched on their own worker thread through the host
 * activity's eventsService and handed to EventsListHandler on the main thread, which ignores
 * messages once the fragment is detached. page holds the offset of the next request and advances
 * by pageSize after each partial page; pull-up loading is enabled only while more items remain.
 * Tapping an item or a banner opens ArticleDetailActivity with a web address built from that
 * entry.
 */
package com.dalritro.ierp.box.event;

import android.content.Context;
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
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.bean.box.EventADData;
import com.dalritro.ierp.bean.box.EventData;
import com.dalritro.ierp.bean.box.EventItem;
import com.dalritro.ierp.bean.box.EventPage;
import com.dalritro.ierp.box.article.ArticleDetailActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.youth.banner.Banner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BannerImageLoader;
import unnamed.BannerPageListener;

/**
 * 中考时事Fragment
 */
public class EventsListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        IPowerListView.OnXListViewListener {
    private static final int MSG_LIST_LOADED = 1;
    private static final int MSG_LIST_FAILED = 2;
    private static final int MSG_BANNER_LOADED = 3;
    private static final int MSG_BANNER_FAILED = 4;

    // 列表起始位置
    private int page;
    // banner图片
    private Banner banner;
    //banner数据
    private List<MainPageAd> ads;
    // 列表控件
    private IPowerListView listView;
    // 列表绑定adapter
    private EventsAdapter adapter;
    // 线程间通讯对象
    private EventsListHandler handler;
    // activity 对象
    private EventsActivity activity;
    // 数据栏目ID
    private String tagId;
    // 加载条目数
    private final int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be EventsActivity, because the loaders read its eventsService; the tag id
        // comes from the "id" argument set when the tab was built.
        activity = (EventsActivity) getActivity();
        tagId = getArguments().getString("id");

        adapter = new EventsAdapter();
        handler = new EventsListHandler(this);

        // This fragment reports page timing itself in onResume and onPause, keyed by the tag id.
        statEnabled = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, null);

        listView = (IPowerListView) rootView.findViewById(R.id.article_listview);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.article_framelayout);

        // The banner is inflated as a list header, so it scrolls together with the news items.
        View headerView = inflater.inflate(R.layout.carousel_banner, null);
        banner = (Banner) headerView.findViewById(R.id.banner);
        listView.addHeaderView(headerView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-up loading stays off until the first page shows that more rows remain; pull-down
        // refresh is not used here.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);

        // Both requests start together and may finish in either order, since each posts its own
        // message.
        loadBanners();
        loadEvents();
    }

    /**
     * 加载 banner 数据
     */
    private void loadBanners() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tagId selects the banners for this tab; a null response or a non-zero code
                // reports failure.
                EventADData response = activity.eventsService.getEventBanner(tagId);
                if (response == null || response.getCode() != 0) {
                    handler.obtainMessage(MSG_BANNER_FAILED).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_BANNER_LOADED, response.getData()).sendToTarget();

                }
            }
        }).start();
    }

    /**
     * 加载列表数据
     */
    private void loadEvents() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page is an offset, not a page number: the first call asks for rows starting at
                // 0, and showEvents moves it forward by pageSize.
                EventData response = activity.eventsService.getEventPage(tagId, page, pageSize);
                if (response == null || response.getCode() != 0) {
                    handler.obtainMessage(MSG_LIST_FAILED).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LIST_LOADED, response.getData()).sendToTarget();
                }
            }
        }).start();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored, so a tap that does not map to an EventItem does nothing.
        EventItem item = (EventItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String url = item.getViewUrl();
        // The detail address is the item's base URL plus a fixed path and the item id; for base
        // "B" and id 42 it becomes B/examnews/examNewsDetail.view?id=42.
        String lastUrl = url + "/examnews/examNewsDetail.view?id=" + item.getId();
        Intent intent = new Intent(activity, ArticleDetailActivity.class);
        intent.putExtra("title", "中考时事");
        intent.putExtra("WEB", lastUrl);
        intent.putExtra("share_title", item.getTitle());
        startActivity(intent);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Requests the next slice at the current offset; the offset only moves forward after a
        // successful partial page.
        loadEvents();
    }

    /**
     * 下拉刷新，现无用
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Each ad's image path is rewritten in place by joining serverUrl and imgUrl with the file
     * separator, so "S" and "a.png" become "S/a.png"; the image loader below then reads that
     * joined path.
     */
    private void showBanners(final List<MainPageAd> bannerList) {
        ads = bannerList;
        for (MainPageAd ad : ads) {
            ad.setImgUrl(ad.getServerUrl() + File.separator + ad.getImgUrl());
        }

        banner.setImages(ads)
                .setImageLoader(new BannerImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // The banner receives the MainPageAd objects themselves, so each path
                        // argument is cast back to an ad.
                        MainPageAd image = (MainPageAd) path;
                        AppUtils.displayImage(image.getImgUrl(), imageView);
                    }
                })
                .setOnBannerListener(new BannerPageListener() {
                    @Override
                    public void onPageClick(int position) {
                        // String.valueOf turns a null link into the text "null" instead of
                        // throwing.
                        String url = String.valueOf(bannerList.get(position).getLinkUrl());
                        Intent intent = new Intent(activity, ArticleDetailActivity.class);
                        intent.putExtra("WEB", url);
                        intent.putExtra("title", "中考时事");
                        activity.startActivity(intent);
                    }
                })
                .start();
    }

    /**
     * 展示列表数据
     *
     * @param data
     */
    private void showEvents(EventPage data) {
        // Rows are appended, then the total decides paging. With a total of 25 and pages of 10,
        // the first two pages give counts 10 and 20, move page to 10 and then 20, and keep loading
        // on; the third brings the count to 25, equal to the total, so loading turns off. A null
        // rows list changes nothing.
        List<EventItem> eventItems = data.getRows();
        if (eventItems != null) {
            adapter.addItems(eventItems);
            adapter.notifyDataSetChanged();

            if (adapter.getCount() == data.getTotal()) {
                listView.setPullLoadEnable(false);
            } else {
                page += pageSize;
                listView.setPullLoadEnable(true);
            }
        }

        // The empty view appears only when no rows have been added at all.
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }


    @Override
    public void onEmptyClick() {
        super.onEmptyClick();
        removeStatusView();
    }

    /**
     * 列表加载失败
     */
    private void showLoadFailure() {
        // Pull-up loading is turned back on so the user can retry from the same offset.
        listView.setPullLoadEnable(true);
        AppUtils.showShortToast("获取数据失败", getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page timing is keyed by the tag id, so each tab is counted separately.
        StatService.onPageStart(activity, tagId);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, tagId);
    }

    /**
     * 列表项视图缓存
     */
    class ItemViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
    }

    /**
     * Holds every loaded row in order; new pages are appended to the end and never replace earlier
     * ones.
     */
    class EventsAdapter extends BaseAdapter {

        // 列表数据
        public List<EventItem> items = new ArrayList<>();

        public void addItems(List<EventItem> eventItems) {
            items.addAll(eventItems);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder = null;
            View child = null;

            // A row is inflated only when there is no view to recycle, and its text views are
            // cached in the holder stored as the view tag; recycled views reuse that holder.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                child = View.inflate(activity, R.layout.list_item_events_item, null);
                viewHolder.titleView = (TextView) child.findViewById(R.id.events_item_title);
                viewHolder.contentView = (TextView) child.findViewById(R.id.events_item_content);
                viewHolder.timeView = (TextView) child.findViewById(R.id.events_item_time);

                child.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
                child = convertView;
            }

            EventItem item = items.get(position);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.contentView.setText(item.getIntro());
            // Only the first 11 characters of the publish date are shown, so the date string must
            // be at least 11 characters long or substring throws.
            viewHolder.timeView.setText(item.getPublishDate().substring(0, 11));
            return child;
        }
    }

    /**
     * 弱引用持有fragment，避免泄漏
     */
    static class EventsListHandler extends Handler {
        private WeakReference<EventsListFragment> fragmentRef = null;

        public EventsListHandler(EventsListFragment fragment) {
            this.fragmentRef = new WeakReference<EventsListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EventsListFragment fragment = this.fragmentRef.get();
            // Messages that arrive after the fragment has been collected or detached are dropped,
            // since the views they would touch may no longer exist.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            switch (msg.what) {
                case MSG_LIST_LOADED:
                    fragment.showEvents((EventPage) msg.obj);
                    break;
                case MSG_LIST_FAILED:
                    fragment.showLoadFailure();
                    break;
                case MSG_BANNER_LOADED:
                    fragment.showBanners((List<MainPageAd>) msg.obj);
                    break;
            }
        }
    }
}

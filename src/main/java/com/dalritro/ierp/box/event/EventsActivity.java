/*
 * Hosts the exam-news screen. It fetches the list of news tags on a worker thread, then builds one
 * tab and one EventsListFragment for each tag. The worker posts either the tag list or a failure
 * code to EventsHandler, which runs on the main thread, clears the loading view and then either
 * builds the tabs or shows the retry view. The tab bar and the ViewPager are kept in step by a
 * listener on each side. eventsService is public because each list fragment reads it from this
 * activity to make its own requests, so it must be set before any fragment loads.
 */
package com.dalritro.ierp.box.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.flyco.tablayout.CommonTabLayout;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.bean.box.EventsTag;
import com.dalritro.ierp.bean.box.EventsTagData;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.EventApi;
import unnamed.OnTabSelectListener;
import unnamed.TabItem;

/**
 * 中考时事主界面
 */
public class EventsActivity extends BaseChildActivity {
    /**
     * Message codes posted by the worker thread in loadData and switched on in EventsHandler.
     */
    private static final int MSG_LOAD_TAGS = 1;
    private static final int MSG_LOAD_FAILED = 2;

    // 导航条
    private CommonTabLayout tabLayout;
    // 每个栏目对应的页面
    private ViewPager viewPager;
    // 线程间通讯
    private EventsHandler handler;
    public EventApi eventsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        contentContainer = (FrameLayout) findViewById(R.id.events_framelayout);
        // The handler is created on the main thread in onCreate, so messages posted from worker
        // threads are handled on the UI thread.
        handler = new EventsHandler(this);
        eventsService = new EventApi();

        setTitleText("中考时事");

        tabLayout = (CommonTabLayout) findViewById(R.id.events_bar);
        viewPager = (ViewPager) findViewById(R.id.events_viewpager);

        loadData();
    }

    @SuppressWarnings("unchecked")
    private void setupTabs(final List<EventsTag> tags) {
        List<Fragment> fragments = new ArrayList<>();
        ArrayList<TabItem> items = new ArrayList<>();

        // Tab i and page i come from the same tag, so positions match one to one; each fragment
        // receives the tag value as the string argument "id", so a value of 3 becomes "3".
        for (EventsTag tag : tags) {
            // 添加导航按钮
            TabItem item = new TabEntity(tag.getText(), 0, 0);
            items.add(item);

            // 添加对应的fragment
            EventsListFragment fragment = new EventsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(tag.getValue()));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        tabLayout.setTabData(items);
        // Selecting a tab moves the pager, and the page change listener below moves the tab back,
        // so either control drives the other.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                tabLayout.setCurrentTab(position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                // 不用处理
            }
        });
        tabLayout.setCurrentTab(0);


        // 初始化pagerAdapter
        viewPager.setOffscreenPageLimit(tags.size());
        // The offscreen limit set just above equals the tag count, so every tag's page is kept
        // once created and its loaded list is not rebuilt when swiping back.
        PagerAdapter pagerAdapter = new EventsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 加载tags
     */
    private void loadData() {
        // Any earlier retry or error view is removed before the loading view appears, so a retry
        // starts from the same state as the first load.
        removeStateView();
        showLoadingView();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; a null response or any non-zero code
                // counts as failure.
                EventsTagData response = eventsService.getEventTags();
                if (response == null || response.getCode() != 0) {
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LOAD_TAGS, response.getData()).sendToTarget();
                }
            }
        }).start();
    }

    private void showError() {
        showRetryView();
    }

    @Override
    public void onRetryClick() {
        super.onRetryClick();
        // A retry repeats the whole tag load.
        loadData();
    }

    /**
     * Serves the fragments built in setupTabs by position; the page count is the size of the
     * fragment list.
     */
    public class EventsPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public EventsPagerAdapter(FragmentManager fmg, List<Fragment> fragments) {
            super(fmg);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 弱引用持有activity，避免泄漏
     */
    static class EventsHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep a finished activity alive; if the
         * activity has been collected, the message is dropped.
         */
        private WeakReference<EventsActivity> activityRef = null;

        public EventsHandler(EventsActivity activity) {
            this.activityRef = new WeakReference<EventsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventsActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            // The loading view is cleared for both outcomes before the result is shown.
            activity.removeStateView();
            switch (msg.what) {
                case MSG_LOAD_FAILED:
                    activity.showError();
                    break;
                case MSG_LOAD_TAGS:
                    activity.setupTabs((List<EventsTag>) msg.obj);
            }
        }
    }
}

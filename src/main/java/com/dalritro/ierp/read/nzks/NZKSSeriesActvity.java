/*
 * Shows one book series: a header with its cover, publisher, volume count and age range, and two
 * tabs with the series' book list and its description. Two requests, one for the series details
 * and one for its books, are sent together. onSucceed stores each answer in the public fields
 * seriesInfo and seriesBooks, and builds the header and tabs only once both are set. The tab
 * fragments read those fields from this activity when they are created, so the pager is attached
 * only after both responses have arrived. A failed or rejected request switches to the retry view,
 * and retrying sends both requests again.
 */
package com.dalritro.ierp.read.nzks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.bean.UserMember;
import com.dalritro.ierp.bean.nzks.BookSeriesInfo;
import com.dalritro.ierp.bean.nzks.BookSeriesItem;
import com.dalritro.ierp.bean.nzks.ResponseBookSeriesInfo;
import com.dalritro.ierp.bean.nzks.ResponseBookSeriesItem;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.OnTabSelectListener;
import unnamed.TabItem;

public class NZKSSeriesActvity extends BaseChildActivity implements OnResponseListener<String> {

    public static final String TAG = NZKSSeriesActvity.class.getSimpleName();

    /**
     * Intent extra carrying the series id; it is read in onCreate and again in onNewIntent.
     */
    public static final String EXTRA_SERIES_ID = "seriesId";

    /**
     * These are public so the tab fragments can read them through their host activity. Each stays
     * null until its response arrives with status 0.
     */
    public BookSeriesInfo seriesInfo;
    public List<BookSeriesItem> seriesBooks;

    private RequestQueue requestQueue;
    private ApiClient serverConfig;

    private Gson gson = new Gson();

    /**
     * 系列ID
     */
    private String seriesId;
    /**
     * 系列信息请求序列号
     */
    private final int requestIdInfo = 1;

    /**
     * 系列书单请求序列号
     */
    private final int requestIdBooks = 2;

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView coverView;
    private TextView titleView4;
    private TextView publisherView;
    private TextView countView;
    private TextView ageView;
    /**
     * vipView and vipButton show the membership state that onResume refreshes.
     */
    private View vipView;
    private View vipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nzks_series);
        seriesId = getIntent().getStringExtra(EXTRA_SERIES_ID);

        requestQueue = NoHttp.newRequestQueue();
        serverConfig = new ApiClient();

        setTitleText("系列详情");
        tabLayout = (CommonTabLayout) findViewById(R.id.nzks_series_tab_lay);
        viewPager = (ViewPager) findViewById(R.id.nzks_series_viewpager);

        coverView = (ImageView) findViewById(R.id.nzks_series_cover);
        titleView4 = (TextView) findViewById(R.id.nzks_series_title);
        publisherView = (TextView) findViewById(R.id.nzks_series_right);
        countView = (TextView) findViewById(R.id.nzks_series_publish);
        ageView = (TextView) findViewById(R.id.nzks_series_age);
        vipView = findViewById(R.id.nzks_series_vip);
        vipButton = findViewById(R.id.nzks_series_vip_btn);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_color_yellow));
        loadAll();
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openMembershipPage(NZKSSeriesActvity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is read on every resume, so the badge updates when the user comes back, e.g. from
        // the membership page opened by vipButton. No member of type 1, or an expired one, counts
        // as not a member and keeps the join button visible.
        UserMember member = AppPreferences.getInstance().getMemberByType(1);
        if (member == null || member.isTimeOut()) {
            vipView.setBackgroundResource(R.drawable.vip_ooloo_off);
            vipButton.setVisibility(View.VISIBLE);
        } else {
            vipView.setBackgroundResource(R.drawable.vip_ooloo_on);
            vipButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newSeriesId = intent.getStringExtra(EXTRA_SERIES_ID);
        // Only a different series id triggers a reload; the same id keeps what is already on
        // screen.
        if (!newSeriesId.equals(seriesId)) {
            seriesId = newSeriesId;
            loadAll();
        }
    }

    private void loadAll() {
        // The loading view stays up until both responses succeed and removeStateView runs, or
        // until an error switches to the retry view.
        showLoadingView();
        // Both requests are queued back to back without waiting for each other. Their responses
        // may arrive in either order, which onSucceed handles by checking both fields.
        requestSeriesInfo();
        requestSeriesBooks();
    }

    @Override
    public void onRetryClick() {
        // Retrying sends both requests again, not only the one that failed.
        loadAll();
    }

    /**
     * 请求系列信息
     */
    private void requestSeriesInfo() {
        // The user's phone number is sent as the mobile parameter of each request.
        String phoneNumber = AppPreferences.getInstance().getUser().getPhoneNumber();

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("source", "wlnzks");
        params.put("business", "getSeriesById");
        params.put("mobile", phoneNumber);
        params.put("series", seriesId);

        // The parameters are serialized into one JSON string, sent in the form field "params".
        String node = gson.toJson(params);

        Request<String> request = NoHttp
                .createStringRequest(serverConfig.getNeumediasBaseUrl()
                        + "/store/index.php/neumedias/getNeumediasInfo/format/json/getSeriesById", RequestMethod.POST);

        request.add("params", node);

        // requestIdInfo tags this request, so onSucceed parses its body as series info.
        requestQueue.add(requestIdInfo, request, this);
    }

    /**
     * 请求系列书目
     */
    private void requestSeriesBooks() {
        String phoneNumber = AppPreferences.getInstance().getUser().getPhoneNumber();

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("source", "wlnzks");
        params.put("business", "childrenGoods");
        params.put("mobile", phoneNumber);
        // This uses the same endpoint and business as the search screen's query, but filters by
        // series instead of by keyword and sends no limit or offset.
        params.put("series", seriesId);

        String node = gson.toJson(params);

        Request<String> request = NoHttp
                .createStringRequest(serverConfig.getNeumediasBaseUrl()
                        + "/store/index.php/neumedias/getNeumediasInfo/format/json/childrenGoods", RequestMethod.POST);

        request.add("params", node);

        // requestIdBooks tags this request, so onSucceed parses its body as a goods list.
        requestQueue.add(requestIdBooks, request, this);
    }

    @Override
    public void onStart(int what) {

    }

    /**
     * Two fixed pages in tab order: position 0 is the book list and position 1 the description.
     * Both fragments are created together with the adapter.
     */
    public class SeriesPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public SeriesPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments.add(new NZKSSeriesBookListFragment());
            fragments.add(new NZKSSeriesBookInfoFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        String result = response.get();
        Log.i(TAG, "onSuccess =" + result);
        try {
            // Each response sets only its own field, so it does not matter which one arrives
            // first.
            switch (what) {
                case requestIdInfo:
                    ResponseBookSeriesInfo resultData = gson
                            .fromJson(result, ResponseBookSeriesInfo.class);

                    if (resultData.getStatuscode() == 0) {
                        // Only the first series in the response is used. An empty list throws
                        // here, and the exception switches to the retry view.
                        seriesInfo = resultData.getSeries().get(0);
                    } else {
                        // A non-zero status for the series info shows the retry view, and the
                        // header is not built.
                        showRetryView();
                    }
                    break;
                case requestIdBooks:
                    ResponseBookSeriesItem resultData2 = gson
                            .fromJson(result, ResponseBookSeriesItem.class);
                    if (resultData2.getStatuscode() == 0) {
                        seriesBooks = resultData2.getGoods();
                    } else {
                        showRetryView();
                    }
                    break;
                default:
                    break;
            }

            // This check runs after each response but passes only once both fields are stored; the
            // fragments created by setupTabs need both.
            if ((seriesInfo != null) && (seriesBooks != null)) {
                removeStateView();
                bindHeader();
                setupTabs();
            }
        } catch (Exception e) {
            // A parse error, or an empty series list, ends here and shows the retry view.
            Log.e(TAG, "onSucceed", e);
            showRetryView();
        }
    }

    private void bindHeader() {
        AppUtils.displayImage(seriesInfo.getLogoURL(), coverView);
        titleView4.setText(seriesInfo.getName());
        publisherView.setText("版  权：" + seriesInfo.getPublisherName());
        countView.setText("册  数：" + seriesInfo.getSum());
        ageView.setText("年  龄：" + seriesInfo.getAgesText());
    }

    /**
     * The tab labels follow the pager adapter's order: book list first, then description.
     */
    private void setupTabs() {
        ArrayList<TabItem> tabItems = new ArrayList<>();
        tabItems.add(new TabEntity("书籍列表", 0, 0));
        tabItems.add(new TabEntity("内容简介", 0, 0));
        tabLayout.setTabData(tabItems);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabLayout.setCurrentTab(position);
                // Tab and pager are kept in step both ways: a tab tap moves the pager, and a swipe
                // selects the tab in onPageSelected.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        tabLayout.setCurrentTab(0);

        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new SeriesPagerAdapter(getSupportFragmentManager()));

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


    @Override
    public void onFailed(int what, Response<String> response) {
        // A failure of either request, info or books, shows the retry view.
        showRetryView();
    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    protected void onDestroy() {
        // The queue this activity created is cancelled and stopped before the activity is
        // destroyed.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }
}

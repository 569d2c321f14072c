/*
 * Shows a store main page: a header with an ad banner, a row of age tabs and a horizontal category
 * strip, above a list of recommendation rows that each show up to four goods. Two POST requests go
 * out on one NoHttp queue, tagged with the what codes viewTypeOne (categories) and viewTypeTwo
 * (recommendations). onSucceed uses that code to parse the JSON into the shared lists and refresh
 * the matching adapter. Tapping an age tab changes selectedAge and asks again for categories only.
 * The banner is filled from a cached ad list that a background thread reads and posts back through
 * adCacheHandler.
 */
package com.dalritro.ierp.read.nzks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.nzks.BookCategory;
import com.dalritro.ierp.bean.nzks.Good;
import com.dalritro.ierp.bean.nzks.Recommendation;
import com.dalritro.ierp.bean.nzks.ResponseCategory;
import com.dalritro.ierp.bean.nzks.ResponseRecommendations;
import com.dalritro.ierp.frame.BaseFragment;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.youth.banner.Banner;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.BannerPageListener;
import unnamed.BannerImageLoader;

public class NZKSMainFragment extends BaseFragment implements View.OnClickListener, OnResponseListener<String> {

    public static final String TAG = "NZKSMainFragment";

    /**
     * These are request what codes rather than list view types: viewTypeOne tags the category
     * request and viewTypeTwo the recommendation request, and onSucceed switches on them to pick a
     * parser.
     */
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;

    private ListView listView;
    private RecyclerView sortRecyclerView;

    private View bookshelfBtn, backBtn, searchBtn;

    private Banner banner;
    private LinearLayout ageTabLayout, ageIndicatorLayout;
    private View ageTab0, ageTab1, ageTab2, ageTab3, ageTab4, ageTab5;

    private Activity activity;
    private RequestQueue requestQueue;
    private UserBean user;

    /**
     * Stays null until the first successful recommendation response. getCount treats null as
     * empty, and the readiness check at the end of onSucceed tests for null.
     */
    private List<Recommendation> recommendations;
    private RecommendationAdapter recommendationAdapter;

    private List<BookCategory> bookCategories;
    private SortAdapter sortAdapter;

    /**
     * Sent as the "age" value of every category request and handed to the sort screen. It starts
     * as "0" and is replaced by the tapped tab's tag.
     */
    private String selectedAge;

    /**
     * Used both on the main thread and inside the ad-cache thread; a Gson instance may be shared
     * across threads.
     */
    private Gson gson6;

    private ApiClient apiClient = new ApiClient();

    private final int startIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One queue serves both requests for this fragment's lifetime; onDestroy cancels and stops
        // it.
        requestQueue = NoHttp.newRequestQueue();
        user = AppPreferences.getInstance().getUser();
        selectedAge = "0";
        gson6 = new Gson();

        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nzks_main, null);

        contentLayout = (FrameLayout) view.findViewById(R.id.nzks_main_framelayout);
        listView = (ListView) view.findViewById(R.id.nzks_main_listview);

        bookshelfBtn = view.findViewById(R.id.nzks_main_bookshelf_btn);
        backBtn = view.findViewById(R.id.nzks_main_back_btn);
        searchBtn = view.findViewById(R.id.nzks_main_search_btn);

        View head = inflater.inflate(R.layout.widget_nzks_head, null);
        // The header is added here, before onActivityCreated sets the adapter; on older platform
        // versions ListView accepts header views only when they are added before setAdapter.
        listView.addHeaderView(head);

        banner = (Banner) head.findViewById(R.id.nzks_main_head_banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);

        ageTabLayout = (LinearLayout) head.findViewById(R.id.nzks_main_head_age_lay);
        ageIndicatorLayout = (LinearLayout) head.findViewById(R.id.nzks_main_head_age_indicator_lay);

        ageTab0 = head.findViewById(R.id.nzks_main_head_age0);
        ageTab1 = head.findViewById(R.id.nzks_main_head_age1);
        ageTab2 = head.findViewById(R.id.nzks_main_head_age2);
        ageTab3 = head.findViewById(R.id.nzks_main_head_age3);
        ageTab4 = head.findViewById(R.id.nzks_main_head_age4);
        ageTab5 = head.findViewById(R.id.nzks_main_head_age5);

        sortRecyclerView = (RecyclerView) head.findViewById(R.id.nzks_main_head_sort_listview);
        // A horizontal manager makes the category strip scroll sideways inside the vertically
        // scrolling list header.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sortRecyclerView.setLayoutManager(layoutManager);

        bookshelfBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both adapters must exist before the requests below are sent, because onSucceed calls
        // notifyDataSetChanged on them.
        recommendationAdapter = new RecommendationAdapter();
        listView.setAdapter(recommendationAdapter);

        sortAdapter = new SortAdapter();
        sortRecyclerView.setAdapter(sortAdapter);

        // The loading view stays up until both lists arrive or a request fails.
        showLoadingView();

        // This reads local cache only and does not wait for the network, so the banner can appear
        // before the lists do.
        loadAdCache();

        loadRecommendations();

        loadChildCategories();

        // Each child of ageTabLayout is cast to TextView, and its tag carries the age value to
        // send. Index i is captured so the matching indicator can be highlighted.
        for (int i = 0; i < ageTabLayout.getChildCount(); i++) {
            final int index = i;
            TextView tab = (TextView) ageTabLayout.getChildAt(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAge = String.valueOf(v.getTag());
                    // Only categories depend on age, so the recommendation list is not requested
                    // again.
                    loadChildCategories();
                    highlightAgeTab(index);
                    // The strip is emptied at once so categories for the old age do not stay
                    // visible while the new request is pending. The response later replaces the
                    // list object.
                    if (bookCategories != null) {
                        bookCategories.clear();
                    }
                    sortAdapter.notifyDataSetChanged();
                }
            });
        }

        // The first tab is highlighted to match the initial selectedAge of "0".
        highlightAgeTab(0);
    }


    /**
     * 高亮选中的年龄段
     */
    private void highlightAgeTab(int index) {
        try {
            // Tabs and indicators are paired by position: indicator i under ageIndicatorLayout
            // belongs to tab i. Unselected indicators are INVISIBLE rather than GONE, so the row
            // keeps its width.
            for (int i = 0; i < ageTabLayout.getChildCount(); i++) {
                TextView tab = (TextView) ageTabLayout.getChildAt(i);
                ImageView indicator = (ImageView) ageIndicatorLayout.getChildAt(i);
                if (i == index) {
                    tab.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_color_yellow));
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    tab.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_gray));
                    indicator.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nzks_main_bookshelf_btn:
                startActivity(new Intent(getActivity(), NZKSBookshelfActivity.class));
                break;
            case R.id.nzks_main_back_btn:
                getActivity().finish();
                break;
            case R.id.nzks_main_search_btn:
                startActivity(new Intent(getActivity(), NZKSSearchHistoryActivty.class));
                break;
        }
    }

    private void loadRecommendations() {
        String params;
        // A LinkedHashMap keeps insertion order, so the JSON fields come out as source, business,
        // mobile, limit. The whole object goes to the server as one string in the form field
        // "params".
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("source", "wlnzks");
        param.put("business", "getRecommendations");
        param.put("mobile", AppPreferences.getInstance().getUser().getPhoneNumber());
        param.put("limit", 4);
        params = gson6.toJson(param);
        Request<String> request = NoHttp.createStringRequest(apiClient.getNeumediasBaseUrl()
                + "/store/index.php/neumedias/getNeumediasInfo/format/json/booksCategory", RequestMethod.POST);
        request.add("params", params);
        // The what code viewTypeTwo routes the response to the recommendation branch of onSucceed.
        requestQueue.add(viewTypeTwo, request, this);
    }

    /**
     * 读取儿童类目
     */
    private void loadChildCategories() {
        // The phone number is read fresh from AppPreferences on every request rather than from the
        // user field cached in onCreate.
        String mobile = AppPreferences.getInstance().getUser().getPhoneNumber();
        String params;
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("source", "wlnzks");
        param.put("business", "childCategory");
        param.put("mobile", mobile);
        param.put("age", selectedAge);
        params = gson6.toJson(param);

        Request<String> request = NoHttp.createStringRequest(apiClient.getNeumediasBaseUrl()
                + "/store/index.php/neumedias/getNeumediasInfo/format/json/childCategory", RequestMethod.POST);
        request.add("params", params);
        // The what code viewTypeOne routes the response to the category branch of onSucceed.
        requestQueue.add(viewTypeOne, request, this);

    }

    @Override
    public void onStart(int what) {
        Log.i(TAG, "onStart = " + System.currentTimeMillis());
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        // Both requests call back into this method. Any parse failure or null response body throws
        // inside the try below and leads to the retry view.
        String content = response.get();

        Log.i(TAG, "onSucceed = " + System.currentTimeMillis());

        try {
            switch (what) {
                case viewTypeOne:
                    ResponseCategory responseCategory = gson6.fromJson(content, ResponseCategory.class);
                    if (responseCategory.getStatuscode() == 0) {
                        // The whole list is replaced, not merged, so a later age change shows only
                        // the new categories.
                        bookCategories = responseCategory.getList();
                        sortAdapter.notifyDataSetChanged();
                    } else {
                        showRetryView();
                        return;
                    }
                    break;
                case viewTypeTwo:
                    ResponseRecommendations responseRecommendations = gson6.fromJson(content, ResponseRecommendations.class);
                    if (responseRecommendations.getStatuscode() == 0) {
                        // Same replace-and-refresh rule as the category branch, for the
                        // recommendation list.
                        recommendations = responseRecommendations.getRecommendations();
                        recommendationAdapter.notifyDataSetChanged();
                    } else {
                        showRetryView();
                        return;
                    }
                    break;
            }
        } catch (Exception e) {
            showRetryView();
            return;
        }

        // The loading view goes away only once both lists have arrived, in either order. A
        // non-zero status code shows the retry view instead.
        if (recommendations != null && bookCategories != null) {
            removeStatusView();
        }

    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // A failure of either request shows the retry view, even if the other request succeeded.
        showRetryView();
        Log.i(TAG, "onFailed = " + System.currentTimeMillis());
    }

    @Override
    public void onFinish(int what) {
        Log.i(TAG, "onFinish = " + System.currentTimeMillis());
    }


    /**
     * Both requests are sent again, but the ad cache is not reloaded. Lists already loaded stay in
     * place until new responses replace them.
     */
    @Override
    public void onRetryClick() {

        showLoadingView();

        loadRecommendations();

        loadChildCategories();

    }

    class ItemHolder {
        LinearLayout goodLayout1, goodLayout2, goodLayout3, goodLayout4;
        ImageView cover1, cover2, cover3, cover4;
        View moreBtn;
        TextView title;

        private ItemHolder() {
        }
    }

    class RecommendationAdapter extends BaseAdapter {

        private int itemWidth, itemHeight;

        public RecommendationAdapter() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Four covers share the screen width after 64dp of margins, and height is 1.33 times
            // width. For example, 1080px at density 3 gives (1080 - 192) / 4 = 222 wide and 222 *
            // 1.33 = 295 high. Only the height is applied; covers use MATCH_PARENT width.
            itemWidth = (int) ((dm.widthPixels - 64 * dm.density) / 4);
            itemHeight = (int) (itemWidth * 1.33);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can be bound before the first response.
            return recommendations == null ? 0 : recommendations.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemHolder holder;
            // A new row is inflated only when no recycled view is offered. Its child views are
            // looked up once and kept in an ItemHolder through setTag.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = View.inflate(activity, R.layout.list_item_nzks_main, null);

                holder.goodLayout1 = (LinearLayout) convertView.findViewById(R.id.item_nzks_main_lay01);
                holder.goodLayout2 = (LinearLayout) convertView.findViewById(R.id.item_nzks_main_lay02);
                holder.goodLayout3 = (LinearLayout) convertView.findViewById(R.id.item_nzks_main_lay03);
                holder.goodLayout4 = (LinearLayout) convertView.findViewById(R.id.item_nzks_main_lay04);

                holder.title = (TextView) convertView.findViewById(R.id.item_nzks_main_title);
                holder.moreBtn = convertView.findViewById(R.id.item_nzks_main_more);

                ImageView image;
                // One LayoutParams object is shared by all four covers of the row. It fixes each
                // cover's height to the computed itemHeight.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

                image = (ImageView) holder.goodLayout1.getChildAt(0);
                image.setLayoutParams(params);
                holder.cover1 = image;

                image = (ImageView) holder.goodLayout2.getChildAt(0);
                image.setLayoutParams(params);
                holder.cover2 = image;

                image = (ImageView) holder.goodLayout3.getChildAt(0);
                image.setLayoutParams(params);
                holder.cover3 = image;

                image = (ImageView) holder.goodLayout4.getChildAt(0);
                image.setLayoutParams(params);
                holder.cover4 = image;

                // Recycled rows get their holder back from this tag in the else branch, which
                // avoids repeated findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            //填充数据
            final Recommendation recommendation = recommendations.get(i);
            // Cells are filled in order from the goods list. For example, with two goods, cells 1
            // and 2 show them and cells 3 and 4 are hidden. Goods past the fourth are not shown in
            // this row.
            List<Good> goods = recommendations.get(i).getGoods();
            holder.title.setText(recommendation.getTitle());

            if (goods.size() > 0) {
                bindGoodCell(goods.get(0), holder.goodLayout1);
            } else {
                bindGoodCell(null, holder.goodLayout1);
            }

            if (goods.size() > 1) {
                bindGoodCell(goods.get(1), holder.goodLayout2);
            } else {
                bindGoodCell(null, holder.goodLayout2);
            }

            if (goods.size() > 2) {
                bindGoodCell(goods.get(2), holder.goodLayout3);
            } else {
                bindGoodCell(null, holder.goodLayout3);
            }

            if (goods.size() > 3) {
                bindGoodCell(goods.get(3), holder.goodLayout4);
            } else {
                bindGoodCell(null, holder.goodLayout4);
            }

            //查看更多
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh listener is attached on every bind, replacing the one left by the
                    // row's previous position, so the captured recommendation always matches the
                    // row being shown.
                    Intent intent = new Intent(getActivity(), NZKSRecommendationActvity.class);
                    intent.putExtra("id", recommendation.getId());
                    intent.putExtra("title", recommendation.getTitle());
                    getActivity().startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * A null good hides the cell with INVISIBLE rather than GONE, so the cells that remain
         * keep their quarter-width positions.
         */
        private void bindGoodCell(final Good good, LinearLayout layout) {
            if (good == null) {
                layout.setVisibility(View.INVISIBLE);
            } else {
                // recycled rows may have hidden this cell before
                layout.setVisibility(View.VISIBLE);

                ImageView image;
                TextView name;

                // The cell layout is expected to hold the cover image as child 0 and the name text
                // as child 1.
                image = (ImageView) layout.getChildAt(0);
                name = (TextView) layout.getChildAt(1);

                AppUtils.displayImage(good.getImage(), image, R.drawable.nzks_cover_default);
                name.setText(good.getName());

                // The listener is replaced on every bind so a recycled cell opens the book it
                // currently shows.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NZKSBookActivity.class);
                        intent.putExtra("book_id", good.getId());
                        startActivity(intent);
                    }
                });
            }
        }

    }

    class SortHolder extends RecyclerView.ViewHolder {

        ImageView image;

        /**
         * The cover ImageView is looked up once per holder and reused on every bind.
         */
        public SortHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_nzks_main_sort_image);
        }
    }

    class SortAdapter extends RecyclerView.Adapter {

        private SortAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because inflateSortHolder is the only place this adapter creates
            // holders.
            bindSortItem((SortHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateSortHolder(parent, viewType);
        }

        public SortHolder inflateSortHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_nzks_main_sort, parent, false);
            return new SortHolder(view);
        }

        public void bindSortItem(SortHolder holder, int position) {

            // The position indexes the current bookCategories list, which getItemCount also
            // measures.
            final BookCategory bookCategory = bookCategories.get(position);
            ImageView image = holder.image;
            AppUtils.displayImage(bookCategory.getLogo(), image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedAge is read when the tap happens, not when the item was bound, so
                    // the sort screen gets the age currently selected.
                    Intent intent = new Intent(getActivity(), NZKSSortActvity.class);
                    intent.putExtra("cat", bookCategory.getCat());
                    intent.putExtra("sublist", (Serializable) bookCategory.getSublist());
                    intent.putExtra("age", selectedAge);
                    intent.putExtra("title", bookCategory.getName());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the strip is safe to bind before categories arrive.
            return bookCategories == null ? 0 : bookCategories.size();
        }

    }

    /**
     * Created without a Looper argument, so it runs messages on the thread that built the
     * fragment. Message code 1 carries the parsed ad list from the loader thread, and only that
     * code is handled.
     */
    private Handler adCacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    List<MainPageAd> adCaches = (List<MainPageAd>) msg.obj;
                    showBanner(adCaches);
                    // The banner is made visible only once cached ads exist.
                    banner.setVisibility(View.VISIBLE);

                    break;
            }

        }
    };

    /**
     * Preference reading and JSON parsing run off the calling thread. The result goes back through
     * adCacheHandler, because banner views must be touched on their own thread.
     */
    private void loadAdCache() {
        new Thread() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // A missing key yields null, and then no message is sent and the banner is
                    // left as it is.
                    String adCacheString = sp.getString("ad_cache", null);

                    if (adCacheString != null) {
                        List<MainPageAd> adCaches = gson6.fromJson(adCacheString, new TypeToken<List<MainPageAd>>() {
                        }.getType());
                        // Only JsonParseException is caught, so malformed cache text leaves the
                        // banner as it is.
                        adCacheHandler.obtainMessage(1, adCaches).sendToTarget();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void showBanner(List<MainPageAd> models) {

        List<String> imageUrls = new ArrayList<>();

        for (MainPageAd ad : models) {
            // Each URL is the server part, the platform file separator, then the image path. On
            // Android the separator is "/", so "a/b" and "c.png" give "a/b/c.png".
            imageUrls.add(ad.getServerUrl() + File.separator + ad.getImgUrl());
        }

        // The banner loads each string through AppUtils.displayImage, the same loader the list and
        // strip use.
        banner.setImages(imageUrls)
                .setImageLoader(new BannerImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        AppUtils.displayImage(String.valueOf(path), imageView);
                    }
                })
                .setOnBannerListener(new BannerPageListener() {
                    @Override
                    public void onPageClick(int position) {

                    }
                }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay runs only while the fragment is resumed and is stopped again in onPause.
        banner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before super.onDestroy so their callbacks do not reach a
        // destroyed fragment.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }
}

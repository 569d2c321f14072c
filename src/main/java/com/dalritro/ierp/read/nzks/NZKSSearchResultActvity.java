/*
 * Shows the books that match a search keyword as a list of rows with three covers each, fetched
 * page by page from the children's goods endpoint. onCreate reads the keyword from the intent and
 * sends the first request. onSucceed appends each page to the shared books list and turns
 * pull-to-load on only while full pages keep arriving. onLoadMore then asks for the next page from
 * the advanced offset. ResultGridAdapter builds rows from books; the first row it inflates has one
 * cover measured after layout, so that coverHeight can be derived and the adapter rebuilt with it.
 * Tapping a cover opens the book screen with that book's id.
 */
package com.dalritro.ierp.read.nzks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.nzks.BookSeriesItem;
import com.dalritro.ierp.bean.nzks.ResponseBookSeriesItem;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.IPowerListView;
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

/**
 * 搜索结果界面
 */
public class NZKSSearchResultActvity extends BaseChildActivity implements
        View.OnClickListener, IPowerListView.OnXListViewListener, OnResponseListener<String> {

    public static final String TAG = NZKSSearchResultActvity.class.getSimpleName();

    /**
     * Intent extra key under which callers pass the search keyword; onCreate reads it once into
     * searchKeyword.
     */
    public static final String EXTRA_KEY = "key";

    /**
     * 封面图片的高度
     */
    public static int coverHeight = 0;
    /**
     * 列表
     */
    private IPowerListView listView;
    /**
     * 书籍列表数据
     */
    private List<BookSeriesItem> books = new ArrayList<BookSeriesItem>();
    /**
     * NoHttp请求队列
     */
    private RequestQueue requestQueue;
    /**
     * 搜索请求ID
     */
    private final int searchRequestWhat = 1;

    /**
     * 关键字
     */
    private String searchKeyword;
    private String pendingQuery;
    private String pendingTitle;
    private Gson gson = new Gson();
    /**
     * Supplies the base URL that requestSearch puts in front of the endpoint path.
     */
    private ApiClient serverConfig;

    // --- 分页数据 ---
    private int pageSize = 12;
    /**
     * Index of the first book of the next page. It grows by pageSize only after a full page
     * arrives, so while load-more is enabled it matches the number of books already shown.
     */
    private int offset = 0;
    private ResultGridAdapter adapter;
    /**
     * Read once when the activity is created; requestSearch sends its phone number as the mobile
     * parameter.
     */
    private UserBean user = AppPreferences.getInstance().getUser();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nzks_recommendation);

        searchKeyword = getIntent().getStringExtra(EXTRA_KEY);

        // This activity owns its own request queue, and onDestroy cancels and stops it.
        requestQueue = NoHttp.newRequestQueue();
        serverConfig = new ApiClient();

        adapter = new ResultGridAdapter();

        listView = (IPowerListView) findViewById(R.id.nzks_recommendation_listview);
        listView.setXListViewListener(this);
        // 初始状态：关闭上拉加载、关闭下拉刷新
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // The list starts empty: getCount returns 0 until onSucceed adds books.
        listView.setAdapter(adapter = new ResultGridAdapter());

        setTitleText("搜索结果");
        topBar.setBackgroundColor(ContextCompat.getColor(this,
                R.color.common_color_yellow));
        // The first page is requested at once, with offset 0.
        requestSearch();
    }

    /**
     * 发送搜索请求
     */
    private void requestSearch() {
        // The list shows its loading state until onSucceed or onFailed replaces it.
        listView.startLoading();

        // LinkedHashMap keeps insertion order, so the JSON sent lists the keys in this order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("source", "wlnzks");
        params.put("business", "childrenGoods");
        params.put("mobile", user.getPhoneNumber());
        params.put("content", searchKeyword);// 搜索关键字
        // limit and offset page the results: the first request asks for books 0 to 11, and after a
        // full page the next asks for 12 to 23.
        params.put("limit", pageSize);
        params.put("offset", offset);
        // The whole parameter set travels as one JSON string in the single form field "params"
        // added below.
        String node = gson.toJson(params);

        Request<String> basicRequest = NoHttp
                .createStringRequest(serverConfig.getNeumediasBaseUrl()
                        + "/store/index.php/neumedias/getNeumediasInfo/format/json/childrenGoods", RequestMethod.POST);

        basicRequest.add("params", node);
        // searchRequestWhat is passed as the request's what value so onSucceed can tell this
        // response apart.
        requestQueue.add(searchRequestWhat, basicRequest, this);
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled and the queue is stopped before the activity that owns
        // them is destroyed.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Load-more sends the same query; the offset advanced in onSucceed selects the next page.
        requestSearch();
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Log.i(TAG, "onSucceed: whate=" + what + "---response = " + response.get());
        try {
            String result = response.get();
            if (what == searchRequestWhat) {

                ResponseBookSeriesItem resultData = gson
                        .fromJson(result, ResponseBookSeriesItem.class);

                // Status 0 carries a page of goods and -1 means there is no further page; any
                // other status changes nothing on screen.
                if (resultData.getStatuscode() == 0) {

                    List<BookSeriesItem> dataList = resultData.getGoods();

                    if (dataList != null) { // 判断是否还有数据，如果有继续加载，否则放弃加载
                        // 记录加载到的图书数量
                        if (dataList.size() == pageSize) {
                            listView.setPullLoadEnable(true);
                            offset = offset + pageSize;
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                        // New results are appended rather than replacing earlier pages, and the
                        // adapter regroups all of them into rows of three.
                        books.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    }
                } else if (resultData.getStatuscode() == -1) {
                    AppUtils.showShortToast("已经到最后一页了", NZKSSearchResultActvity.this);
                    listView.showNoMoreData();
                    listView.setPullLoadEnable(false);
                }
            }
        } catch (Exception e) {
            // A response that cannot be parsed, or any other exception above, shows the
            // load-failed state instead of letting the callback throw.
            Log.i("excption = ", "" + e.getMessage());
            listView.showLoadFailed();
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        Log.i(TAG, "onFailed: whate=" + what + "---response = " + response.get());
        // A network or server failure shows the same failed state as an unreadable response.
        listView.showLoadFailed();
    }

    @Override
    public void onFinish(int what) {

    }


    /**
     * 测量封面高度
     */
    private void measureCover(final ImageView cover) {
        // The listener runs after layout, when the cover's width is known; before that the cover
        // was built with a height of 0.
        cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The height keeps a cover ratio of 1.33 to the width, e.g. a width of 300 px
                // gives 399 px. coverHeight is static, so once it is measured it carries over to
                // later instances of this screen, and they skip measuring.
                coverHeight = (int) ((double) cover.getWidth() * 1.33);
                // The listener is removed after its first call, so the height is computed once and
                // the adapter is not replaced on every later layout pass.
                cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // A new adapter makes the list build its rows again, now with the measured
                // coverHeight in their cover layout params.
                listView.setAdapter(adapter = new ResultGridAdapter());
            }
        });
    }

    /**
     * 表格数据
     *
     */
    class ResultGridAdapter extends BaseAdapter {

        private ResultGridAdapter() {
        }

        @Override
        public int getCount() {
            if ((books == null) || (books.size() == 0)) {
                return 0;
            }
            // Each row holds three books, and a partial last row still counts: 7 books give 2 full
            // rows plus 1, so 3 rows.
            int row = books.size() / 3;
            if (books.size() % 3 > 0) row++;
            return row;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ResultItemViewHolder viewHolder;
            View view;
            if (convertView == null) {
                view = View.inflate(NZKSSearchResultActvity.this, R.layout.list_item_nzks_sort, null);
                viewHolder = new ResultItemViewHolder();

                // The cover height is fixed when the row is inflated, from coverHeight at that
                // moment; a recycled row keeps the height it was built with.
                LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight);
                viewHolder.itemLayout1 = (LinearLayout) view.findViewById(R.id.item_nzks_sort_lay01);
                viewHolder.itemLayout2 = (LinearLayout) view.findViewById(R.id.item_nzks_sort_lay02);
                viewHolder.itemLayout3 = (LinearLayout) view.findViewById(R.id.item_nzks_sort_lay03);
                viewHolder.cover1 = (ImageView) view.findViewById(R.id.item_nzks_sort_image01);
                viewHolder.cover2 = (ImageView) view.findViewById(R.id.item_nzks_sort_image02);
                viewHolder.cover3 = (ImageView) view.findViewById(R.id.item_nzks_sort_image03);
                viewHolder.title1 = (TextView) view.findViewById(R.id.item_nzks_sort_title01);
                viewHolder.title2 = (TextView) view.findViewById(R.id.item_nzks_sort_title02);
                viewHolder.title3 = (TextView) view.findViewById(R.id.item_nzks_sort_title03);
                viewHolder.attrs1 = (LinearLayout) view.findViewById(R.id.item_nzks_sort_attrs01);
                viewHolder.attrs2 = (LinearLayout) view.findViewById(R.id.item_nzks_sort_attrs02);
                viewHolder.attrs3 = (LinearLayout) view.findViewById(R.id.item_nzks_sort_attrs03);

                viewHolder.cover1.setLayoutParams(coverLayoutParams);
                viewHolder.cover2.setLayoutParams(coverLayoutParams);
                viewHolder.cover3.setLayoutParams(coverLayoutParams);
                // The attribute areas of the row layout stay hidden on this screen; nothing here
                // makes them visible.
                viewHolder.attrs1.setVisibility(View.GONE);
                viewHolder.attrs2.setVisibility(View.GONE);
                viewHolder.attrs3.setVisibility(View.GONE);

                // 测量封面图片高度/宽度
                if (position == 0 && coverHeight == 0) {
                    // Only the first row's first cover is measured, and only while no height is
                    // known yet.
                    measureCover(viewHolder.cover1);
                }

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ResultItemViewHolder) view.getTag();
            }

            // Row n shows books 3n, 3n+1 and 3n+2. The first slot always exists, because getCount
            // only counts rows that start inside the list.
            final BookSeriesItem item = books.get(position * 3);
            viewHolder.itemLayout1.setVisibility(View.VISIBLE);
            viewHolder.title1.setText(item.getName());
            AppUtils.displayImage(item.getImage_url(), viewHolder.cover1, R.drawable.nzks_cover_default);
            viewHolder.itemLayout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openBook(item);
                }
            });
            // With 7 books, row 2 holds only book 6, so this test (7 > 7) fails and slots two and
            // three are hidden.
            if (books.size() > position * 3 + 1) {
                final BookSeriesItem item2 = books.get(position * 3 + 1);
                viewHolder.itemLayout2.setVisibility(View.VISIBLE);
                viewHolder.title2.setText(item2.getName());
                AppUtils.displayImage(item2.getImage_url(), viewHolder.cover2, R.drawable.nzks_cover_default);
                viewHolder.itemLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBook(item2);
                    }
                });
            } else {
                // INVISIBLE, unlike GONE, keeps the empty slot's space in the row.
                viewHolder.itemLayout2.setVisibility(View.INVISIBLE);
                // Clearing the listener stops a recycled row from opening the book it showed
                // before.
                viewHolder.itemLayout2.setOnClickListener(null);
            }

            if (books.size() > position * 3 + 2) {
                final BookSeriesItem item3 = books.get(position * 3 + 2);
                viewHolder.itemLayout3.setVisibility(View.VISIBLE);
                viewHolder.title3.setText(item3.getName());
                AppUtils.displayImage(item3.getImage_url(), viewHolder.cover3, R.drawable.nzks_cover_default);
                viewHolder.itemLayout3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openBook(item3);
                    }
                });
            } else {
                viewHolder.itemLayout3.setVisibility(View.INVISIBLE);
                viewHolder.itemLayout3.setOnClickListener(null);

            }

            return view;
        }

        /**
         * Opens the book screen and passes the book's id under "book_id".
         */
        private void openBook(BookSeriesItem item) {
            Intent intent = new Intent(NZKSSearchResultActvity.this, NZKSBookActivity.class);
            intent.putExtra("book_id", item.getId());
            startActivity(intent);
        }

    }

    /**
     * Holds the views of one three-slot row, so a recycled row skips the findViewById lookups.
     */
    class ResultItemViewHolder {
        private ImageView cover1;
        private ImageView cover2;
        private ImageView cover3;
        private TextView title1;
        private TextView title2;
        private TextView title3;
        private LinearLayout attrs1;
        private LinearLayout attrs2;
        private LinearLayout attrs3;
        private LinearLayout itemLayout1;
        private LinearLayout itemLayout2;
        private LinearLayout itemLayout3;

        private ResultItemViewHolder() {
        }
    }
}

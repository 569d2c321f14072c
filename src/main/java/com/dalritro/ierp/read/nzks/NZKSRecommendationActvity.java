/*
 * Shows a paged list of recommended goods for the recommendation id passed in the intent, drawn
 * three covers per list row. onCreate reads the id and title extras, sets up the NoHttp queue and
 * list, then makes the first request. loadRecommendations posts the current limit and offset,
 * onSucceed appends the returned goods and moves the offset forward only after a full page, and
 * onLoadMore asks again with that offset. The adapter reads the shared goods list, and the static
 * coverHeight is measured once from the first cover's width, after which the list is rebuilt so
 * every row uses it.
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
import com.dalritro.ierp.bean.nzks.Good;
import com.dalritro.ierp.bean.nzks.ResponseRecommendation;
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

public class NZKSRecommendationActvity extends BaseChildActivity implements View.OnClickListener, IPowerListView.OnXListViewListener, OnResponseListener<String> {
    public static final String TAG = "NZKSRecommendationActvity";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    private RequestQueue requestQueue;
    private ApiClient config;
    private IPowerListView listView;
    private RecommendationAdapter adapter;
    /**
     * Tags the request in the queue; onSucceed parses a response only when it carries this value.
     */
    private final int requestCode = 1;
    private List<Good> goods = new ArrayList<>();
    private String recommendationId;
    private String searchKey;
    private String title;
    /**
     * Page size sent as the limit and compared with each response's item count to decide whether
     * another page may exist.
     */
    private int pageSize = 12;
    /**
     * Index of the next item to fetch; it grows by pageSize only after a full page, e.g. two pages
     * of 12 give 24 for the third request.
     */
    private int offset = 0;
    /**
     * Static, so a height measured once carries over to later instances of this activity; 0 means
     * it has not been measured yet.
     */
    public static int coverHeight = 0;
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nzks_recommendation);

        recommendationId = getIntent().getStringExtra(EXTRA_ID);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        requestQueue = NoHttp.newRequestQueue();
        config = new ApiClient();
        adapter = new RecommendationAdapter();

        listView = (IPowerListView)this.findViewById(R.id.nzks_recommendation_listview);
        listView.setXListViewListener(this);
        // Load-more stays off until a full page arrives, and pull-to-refresh stays off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter = new RecommendationAdapter());

        setTitleText(title);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_color_yellow));

        loadRecommendations();
    }

    /**
     * Builds the request from the current offset, so each call after a full page fetches the next
     * page; it dereferences the stored user, so a user must already be set in AppPreferences.
     */
    private void loadRecommendations() {
        listView.showLoading();
        // A LinkedHashMap keeps the keys in insertion order in the JSON string.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("source", "wlnzks");
        params.put("business", "getRecommendations");
        params.put("mobile", AppPreferences.getInstance().getUser().getPhoneNumber());
        params.put("version", "0");
        params.put("limit", pageSize);
        params.put("offset", offset);
        params.put("recommendation", recommendationId);
        String content = gson.toJson(params);
        Request<String> request = NoHttp.createStringRequest(config.getNeumediasBaseUrl() + "/store/index.php/neumedias/getNeumediasInfo/format/json/booksCategory", RequestMethod.POST);
        // The whole parameter set travels as one JSON string in a single form field named params.
        request.add("params", content);
        requestQueue.add(requestCode, request, this);
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        // Any exception thrown while parsing or reading the body is only logged, and the list
        // keeps what it already shows.
        try {
            final String content = response.get();
            if(what == requestCode){
                ResponseRecommendation responseRecommendation = gson.fromJson(content, ResponseRecommendation.class);
                // Status 0 carries goods and -1 marks the end of the list; any other status
                // changes nothing.
                if(responseRecommendation.getStatuscode() == 0) {
                    List<Good> data = responseRecommendation.getRecommendation().getGoods();
                    if(data != null) {
                        // A full page means more may follow: 12 items turn load-more on and add 12
                        // to offset, while 5 items turn it off and leave offset unchanged.
                        if(data.size() == pageSize) {
                            listView.setPullLoadEnable(true);
                            offset += pageSize;
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                        // New goods are appended rather than replacing earlier pages, and the
                        // adapter regroups them into rows.
                        goods.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                } else if(responseRecommendation.getStatuscode() == -1) {
                    // The end status stops the load-more indicator and disables further loading,
                    // so onLoadMore is not called again.
                    AppUtils.showShortToast("已经到最后一页了", NZKSRecommendationActvity.this);
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                }
            }
        } catch (Exception e) {
            Log.i("excption = " , e.getMessage() + "");
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // Offset is not changed on failure, so the next load asks for the same page.
        listView.showLoadFailed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the queue is stopped, as the activity goes away.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        // Relies on onSucceed having already advanced offset after the previous full page.
        loadRecommendations();
    }

    /**
     * Caches the views of one row, one set for each of its three cover cells, so recycled rows
     * skip findViewById.
     */
    class RecommendationViewHolder{
        private LinearLayout item1;
        private LinearLayout item2;
        private LinearLayout item3;
        private LinearLayout attrs1;
        private LinearLayout attrs2;
        private LinearLayout attrs3;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView title1;
        private TextView title2;
        private TextView title3;
    }

    // Cover height is the first cover's width times 1.33; the list is rebuilt once it is known.
    private void measureCoverHeight(final ImageView imageView){
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // A first cover 300 pixels wide gives a height of (int)(300 × 1.33) = 399.
                coverHeight = (int)(imageView.getWidth() * 1.33);
                ViewTreeObserver vto = imageView.getViewTreeObserver();
                // Removing the listener makes the measurement run once instead of after every
                // layout pass.
                vto.removeGlobalOnLayoutListener(this);
                // A fresh adapter makes the list inflate its rows again, so rows built while
                // coverHeight was 0 get the measured height.
                listView.setAdapter(adapter = new RecommendationAdapter());
            }
        });
    }

    class RecommendationAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Rows are the number of goods divided by three, rounded up: 7 goods give 2 rows plus
            // 1 for the remainder, 3 in all, and an empty list gives 0.
            int count = 0;
            if(goods != null && goods.size() != 0){
                count = goods.size()/3;
                if(goods.size() % 3 > 0){
                    count++;
                }
            }
            return count;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            RecommendationViewHolder holder = null;
            if(convertView == null) {
                holder = new RecommendationViewHolder();
                convertView = View.inflate(NZKSRecommendationActvity.this, R.layout.list_item_nzks_sort, null);

                // One params object, sized from coverHeight at inflation time, is shared by all
                // three images of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight);
                holder.item1 = (LinearLayout)convertView.findViewById(R.id.item_nzks_sort_lay01);
                holder.item2 = (LinearLayout)convertView.findViewById(R.id.item_nzks_sort_lay02);
                holder.item3 = (LinearLayout)convertView.findViewById(R.id.item_nzks_sort_lay03);
                holder.image1 = (ImageView)convertView.findViewById(R.id.item_nzks_sort_image01);
                holder.image2 = (ImageView)convertView.findViewById(R.id.item_nzks_sort_image02);
                holder.image3 = (ImageView)convertView.findViewById(R.id.item_nzks_sort_image03);
                holder.title1 = (TextView)convertView.findViewById(R.id.item_nzks_sort_title01);
                holder.title2 = (TextView)convertView.findViewById(R.id.item_nzks_sort_title02);
                holder.title3 = (TextView)convertView.findViewById(R.id.item_nzks_sort_title03);
                holder.attrs1 = (LinearLayout)convertView.findViewById(R.id.item_nzks_sort_attrs01);
                holder.attrs2 = (LinearLayout)convertView.findViewById(R.id.item_nzks_sort_attrs02);
                holder.attrs3 = (LinearLayout)convertView.findViewById(R.id.item_nzks_sort_attrs03);

                holder.image1.setLayoutParams(params);
                holder.image2.setLayoutParams(params);
                holder.image3.setLayoutParams(params);
                // The attribute panels are hidden in every row this adapter builds.
                holder.attrs1.setVisibility(View.GONE);
                holder.attrs2.setVisibility(View.GONE);
                holder.attrs3.setVisibility(View.GONE);

                // Only the first row starts the measurement, and only while the height is still
                // unknown.
                if(position == 0 && coverHeight == 0) {
                    measureCoverHeight(holder.image1);
                }
                convertView.setTag(holder);
            } else {
                holder = (RecommendationViewHolder)convertView.getTag();
            }

            // Row position maps to the index of its first good: row 2 shows goods 6, 7 and 8.
            int current = position * 3;

            final Good good = goods.get(current);
            holder.item1.setVisibility(View.VISIBLE);
            holder.title1.setText(good.getSeries_name());
            AppUtils.displayImage(good.getImage(), holder.image1, R.drawable.nzks_cover_default);
            holder.item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(good);
                }
            });

            // The second cell is filled only when a good exists at the next index.
            if(goods.size() > current + 1) {
                final Good good1 = goods.get(current + 1);
                holder.item2.setVisibility(View.VISIBLE);
                holder.title2.setText(good1.getSeries_name());
                AppUtils.displayImage(good1.getImage(), holder.image2, R.drawable.nzks_cover_default);
                holder.item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBook(good1);
                    }
                });
            } else {
                // INVISIBLE keeps the empty cell's space in the row, and clearing its listener
                // stops a recycled row from opening the book it showed before.
                holder.item2.setVisibility(View.INVISIBLE);
                holder.item2.setOnClickListener(null);
            }

            // The third cell follows the same rule as the second, one index further on.
            if(goods.size() > current + 2) {
                final Good good2 = goods.get(current + 2);
                holder.item3.setVisibility(View.VISIBLE);
                holder.title3.setText(good2.getSeries_name());
                AppUtils.displayImage(good2.getImage(), holder.image3, R.drawable.nzks_cover_default);
                holder.item3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBook(good2);
                    }
                });
            } else {
                holder.item3.setVisibility(View.INVISIBLE);
                holder.item3.setOnClickListener(null);
            }
            return convertView;
        }

        /**
         * Opens the book screen with the good's id passed under the book_id extra.
         */
        private void openBook(Good good){
            Intent intent = new Intent(NZKSRecommendationActvity.this, NZKSBookActivity.class);
            intent.putExtra("book_id", good.getId());
            startActivity(intent);
        }
    }
}

/*
 * Builds a reading home page: an ad banner plus three rows of four cover tiles (recommended books,
 * Crazy English albums, articles), each row with an entry button. onCreate prepares the shared
 * NoHttp queue, Gson and event-bus registration; onCreateView inflates the layout once and sizes
 * the tiles; onActivityCreated shows cached ads from a background thread and sends the banner and
 * three list requests, all reporting back to this fragment. onSucceed picks the parser by request
 * id, binds tiles, and removes the loading view only after all three list fields are set; a failed
 * request or an exception escaping parsing or binding shows the retry view, whose click reloads
 * the lists. Unhiding and login events re-check membership to show or hide the book entry button.
 */
package com.dalritro.ierp.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.EventLogin;
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.article.ArticleData;
import com.dalritro.ierp.bean.article.ArticleItem;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbum;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbumResponse;
import com.dalritro.ierp.bean.nzks.Good;
import com.dalritro.ierp.bean.nzks.Recommendation;
import com.dalritro.ierp.bean.nzks.ResponseRecommendations;
import com.dalritro.ierp.box.article.ArticleActivity;
import com.dalritro.ierp.box.article.ArticleDetailActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishAudioActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.read.nzks.NZKSBookActivity;
import com.dalritro.ierp.read.nzks.NZKSMainActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.AdCache;
import unnamed.ApiClient;
import unnamed.BannerPageListener;
import unnamed.BannerImageLoader;
import unnamed.EventBusHelper;

public class ReadMainFragment extends BaseFragment implements View.OnClickListener,OnResponseListener<String> {

    /**
     * Used as the log tag when a response can't be handled.
     */
    public final static String TAG = ReadMainFragment.class.getSimpleName();


    /*
      request id
     */
    private final int recommendRequestId = 1;
    /**
     * These ids, together with recommendRequestId, go to the queue as the `what` value and select
     * the branch in onSucceed, so they must stay distinct; being final with constant initializers
     * lets them serve as case labels.
     */
    private final int crazyEnglishRequestId = 2;
    private final int adRequestId = 3;
    private final int articleRequestId = 4;


    /**
     * Each tile is expected to hold an ImageView at child 0 and a TextView at child 1; the bind
     * methods and applyItemLayoutParams cast those children directly.
     */
    private LinearLayout nzksLayout1, nzksLayout2, nzksLayout3, nzksLayout4;
    private LinearLayout crazyEnglishLayout1, crazyEnglishLayout2, crazyEnglishLayout3, crazyEnglishLayout4;
    private LinearLayout articleLayout1, articleLayout2, articleLayout3, articleLayout4;
    private ImageView nzksCoverImage;

    private View nzksButton, crazyEnglishButton, articleButton;

    /**
     * Supplies both the plain base URLs and the token-bearing banner URL.
     */
    private ApiClient urlBuilder;
    /**
     * One queue serves all four requests; it is created in onCreate and cancelled and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Used only to size the banner to full width and half that height.
     */
    private int screenWidth;


    private AdCache adManager;
    private Gson gson5;

    private Banner banner;
    private View rootView;

    /**
     * These three lists stay null until their binder runs; onSucceed removes the loading view only
     * once all of them are non-null.
     */
    private List<CrazyEnglishAlbum> albums;
    private List<Recommendation> recommendations;
    private List<ArticleItem> articles;

    /**
     * Read once when the fragment object is built and never reassigned, so its phone number is
     * what the recommendations request sends.
     */
    private UserBean user = AppPreferences.getInstance().getUser();

    private final int pageIndex = 1;

    /**
     * Static and overwritten with the tile height each time the layout is first inflated.
     */
    public static int coverHeight;//封面高度


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden pages stop banner autoplay and end the stats page; becoming visible resumes both
        // and refreshes the book button, since membership may have changed meanwhile. Both
        // branches need banner, so the view must already exist.
        if (hidden) {
            StatService.onPageEnd(getActivity(), this.getClass().getSimpleName());
            banner.stopAutoPlay();
        } else {
            banner.startAutoPlay();
            StatService.onPageStart(getActivity(), this.getClass().getSimpleName());

            //更新nzks入口显示状态
            updateNzksButtonVisibility();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All of these must be ready before onActivityCreated sends requests that use the queue,
        // the URL builder and Gson.
        adManager = AdCache.getInstance();
        urlBuilder = new ApiClient();
        requestQueue = NoHttp.newRequestQueue();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        gson5 = MyApplication.getInstance().getGson();

        // Paired with the unregister in onDestroy.
        EventBusHelper.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        //已创建过则直接复用
        if (rootView != null) return rootView;

        // The inflated view is cached in rootView, so a later onCreateView returns the same tiles
        // and bindings instead of building new ones; passing null as parent means no container is
        // used to resolve the root's layout parameters.
        rootView = inflater.inflate(R.layout.fragment_read_main, null);

        contentLayout = (FrameLayout) rootView.findViewById(R.id.nzks_framelayout);

        banner = (Banner) rootView.findViewById(R.id.read_main_layout_banner);

        nzksLayout1 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_nzks01);
        nzksLayout2 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_nzks02);
        nzksLayout3 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_nzks03);
        nzksLayout4 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_nzks04);

        crazyEnglishLayout1 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_cz01);
        crazyEnglishLayout2 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_cz02);
        crazyEnglishLayout3 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_cz03);
        crazyEnglishLayout4 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_cz04);

        articleLayout1 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_article01);
        articleLayout2 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_article02);
        articleLayout3 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_article03);
        articleLayout4 = (LinearLayout) rootView.findViewById(R.id.read_main_layout_article04);

        nzksCoverImage = (ImageView) rootView.findViewById(R.id.read_main_layout_nzks_image01);

        nzksButton = rootView.findViewById(R.id.read_main_nzks_btn);
        crazyEnglishButton = rootView.findViewById(R.id.read_main_cz_btn);
        articleButton = rootView.findViewById(R.id.read_main_article_btn);

        nzksButton.setOnClickListener(this);
        crazyEnglishButton.setOnClickListener(this);
        articleButton.setOnClickListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Screen width minus 64 dp of spacing, split four ways and truncated; for example 1080 px
        // at density 3 gives (1080 - 192) / 4 = 222 px.
        int itemWidth = (int) ((dm.widthPixels - 16 * 4 * dm.density) / 4);
        // Book and album covers are portrait: 222 * 1.33 = 295.26, truncated to 295 px, which is
        // also stored in coverHeight.
        int itemHeight = coverHeight = (int) ((itemWidth * 1.33));
        // One params object is shared by all eight portrait covers.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        applyItemLayoutParams(nzksLayout1, params);
        applyItemLayoutParams(nzksLayout2, params);
        applyItemLayoutParams(nzksLayout3, params);
        applyItemLayoutParams(nzksLayout4, params);

        applyItemLayoutParams(crazyEnglishLayout1, params);
        applyItemLayoutParams(crazyEnglishLayout2, params);
        applyItemLayoutParams(crazyEnglishLayout3, params);
        applyItemLayoutParams(crazyEnglishLayout4, params);

        //文章封面高度为宽度除以1.33
        int articleHeight = (int) ((itemWidth / 1.33));
        // Article covers are landscape: 222 / 1.33 = 166.9, truncated to 166 px.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemWidth, articleHeight);
        applyItemLayoutParams(articleLayout1, params2);
        applyItemLayoutParams(articleLayout2, params2);
        applyItemLayoutParams(articleLayout3, params2);
        applyItemLayoutParams(articleLayout4, params2);

        // Ad banner layout
        banner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 2));
        // Stays hidden until showBanner runs with cached or downloaded ads; at 1080 px wide it
        // will measure 1080 by 540.
        banner.setVisibility(View.GONE);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sent here because the activity exists by now, which updateNzksButtonVisibility also
        // needs for getActivity().
        requestBanner();

        loadData();
        updateNzksButtonVisibility();
    }

    private void loadData() {
        // The loading view stays up until onSucceed sees all three list fields set.
        showLoadingView();

        requestCrazyEnglishAlbums();
        requestRecommendations();
        requestArticles();

    }

    /**
     * Resizes only the cover image, not the tile itself.
     */
    private void applyItemLayoutParams(LinearLayout linearLayout, LinearLayout.LayoutParams params) {
        ImageView cover = (ImageView) linearLayout.getChildAt(0);
        cover.setLayoutParams(params);  //设置封面大小
    }


//广告

    private void requestBanner() {
        // Cached ads are read off the main thread and shown first; the network reply then saves
        // new ads to the cache and calls showBanner again.
        loadAdsInBackground();
        // POST to the token-bearing URL with no form fields.
        Request request = NoHttp.createStringRequest(urlBuilder.buildUrlWithToken("/phone/banner/activeImg.json?"), RequestMethod.POST);
        requestQueue.add(adRequestId, request, this);
    }


//推荐
    private void requestRecommendations() {
        // A raw map so strings and numbers can mix; Gson writes limit and version as JSON numbers,
        // and the whole map is sent as the single "params" form field.
        Map map = new HashMap<String, String>();
        map.put("source", "wlnzks");
        map.put("business", "getRecommendations");
        map.put("mobile", user.getPhoneNumber());
        map.put("limit", 4);
        map.put("version", 0);
        String params = gson5.toJson(map);
        Request request = NoHttp.createStringRequest(urlBuilder.getNeumediasBaseUrl() + "/store/index.php/neumedias/getNeumediasInfo/format/json/booksCategory", RequestMethod.POST);
        request.add("params", params);
        requestQueue.add(recommendRequestId, request, this);
    }
//疯狂英语专辑列表
    private void requestCrazyEnglishAlbums() {
        // Only the first four rows of the reply are shown, by bindCrazyEnglishAlbums.
        Request request = NoHttp.createStringRequest(urlBuilder.getBaseUrl() + "/phone/ce/page.json?", RequestMethod.GET);
        request.add("start", 0);
        request.add("length", 0);
        requestQueue.add(crazyEnglishRequestId, request, this);
    }
//美文欣赏列表
    private void requestArticles() {
        // As with albums, only the first four rows of the reply are shown.
        Request request = NoHttp.createStringRequest(urlBuilder.getBaseUrl() + "/phone/enjoyreading/listPage.json?", RequestMethod.GET);
        request.add("start", 0);
        request.add("length", 0);
        requestQueue.add(articleRequestId, request, this);
    }

    /**
     * 绑定美文欣赏列表
     */
    private void bindArticles(List<ArticleItem> data) {
        // The list is stored before binding and any exception is swallowed, so with two rows the
        // first two tiles are bound, get(2) throws, the last two keep their old content, and
        // articles still counts as loaded in onSucceed.
        try {
            articles = data;
            bindArticle(data.get(0), articleLayout1);
            bindArticle(data.get(1), articleLayout2);
            bindArticle(data.get(2), articleLayout3);
            bindArticle(data.get(3), articleLayout4);
        } catch (Exception ex) {
        }
    }

    /**
     * 绑定疯狂英语
     */
    private void bindCrazyEnglishAlbums(List<CrazyEnglishAlbum> data) {
        // Same pattern as bindArticles: the list is stored first and short or null input leaves
        // remaining tiles as they were without reaching onSucceed's catch.
        try {
            albums = data;
            bindCrazyEnglishAlbum(data.get(0), crazyEnglishLayout1);
            bindCrazyEnglishAlbum(data.get(1), crazyEnglishLayout2);
            bindCrazyEnglishAlbum(data.get(2), crazyEnglishLayout3);
            bindCrazyEnglishAlbum(data.get(3), crazyEnglishLayout4);
        } catch (Exception ex) {
        }
    }

    /**
     * 绑定文章
     */
    private void bindArticle(final ArticleItem data, LinearLayout layout) {

        ImageView cover = (ImageView) layout.getChildAt(0);
        TextView text = (TextView) layout.getChildAt(1);

        // File.separator, which is "/" on Android, joins server and image path.
        AppUtils.displayImage(data.getServerUrl() + File.separator + data.getImgUrl(), cover);
        text.setText(data.getTitle());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //WEB 美文欣赏跳转
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                // The detail page URL is built from the item's view URL and its id; the header
                // title is fixed and share_title carries the article title.
                intent.putExtra("WEB", data.getViewUrl() + "/enjoyreading/appEnjoyReadingDetail.view?id=" + data.getId());
                intent.putExtra("title", "美文欣赏");
                intent.putExtra("share_title", data.getTitle());
                startActivity(intent);
            }
        });
    }

    /**
     * 绑定专辑
     */
    private void bindCrazyEnglishAlbum(final CrazyEnglishAlbum data, LinearLayout layout) {
        ImageView cover = (ImageView) layout.getChildAt(0);
        TextView text = (TextView) layout.getChildAt(1);

        // Here server URL and image path are concatenated directly, with no separator between
        // them.
        AppUtils.displayImage(data.getServerUrl() + data.getImageUrl(), cover);
        text.setText(data.getTitle());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CrazyEnglishAudioActivity.class);
                intent.putExtra("id", String.valueOf(data.getId()));
                intent.putExtra("title", data.getIssue());
                // The whole album object travels as an extra, so CrazyEnglishAlbum must be
                // Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the first good of each recommendation; with fewer than four, it falls back to all
     * goods of the first recommendation. For example, three recommendations give three goods, so
     * the first one's goods list is used and its first four shown; if that list still holds fewer
     * than four, goods.get throws into onSucceed's catch and the retry view appears. Empty data or
     * a recommendation with no goods also throws there, though recommendations is already set.
     */
    private void bindRecommendations(List<Recommendation> data) {
        this.recommendations = data;

        List<Good> goods = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            Recommendation x = data.get(i);
            goods.add(x.getGoods().get(0));//add first of them
        }

        //不足4个时改用第一个推荐的全部商品
        if (goods.size() < 4) {//if less than four
            goods.clear();
            goods.addAll(data.get(0).getGoods());
        }

        bindGood(nzksLayout1, goods.get(0));
        bindGood(nzksLayout2, goods.get(1));
        bindGood(nzksLayout3, goods.get(2));
        bindGood(nzksLayout4, goods.get(3));
    }

    /**
     * 绑定商品
     */
    private void bindGood(LinearLayout linearLayout, final Good good) {
        ImageView cover = (ImageView) linearLayout.getChildAt(0);
        TextView text = (TextView) linearLayout.getChildAt(1);
//封面 书名称  默认封面
        AppUtils.displayImage(good.getImage(), cover, R.drawable.nzks_cover_default);
        text.setText(good.getName());
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The book page opens only when requireLogin returns true.
                if (AppUtils.requireLogin(getActivity())) { //验证登录
                    Intent intent = new Intent(getActivity(), NZKSBookActivity.class);//跳转至书籍页
                    intent.putExtra("book_id", good.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        //handling response payload of the four requests
        try {
            String json = response.get();

            switch (what) {
                //Recommendation
                case recommendRequestId:
                    ResponseRecommendations recommendations = gson5.fromJson(json, ResponseRecommendations.class);
                    // A nonzero status skips binding, so that list field stays null and the
                    // loading view is not removed by this reply.
                    if (recommendations.getStatuscode() == 0) {
                        this.bindRecommendations(recommendations.getRecommendations());
                    }
                    break;

                //CrazyEnglishAlbum
                case crazyEnglishRequestId:
                    CrazyEnglishAlbumResponse albumResponse = gson5.fromJson(json, CrazyEnglishAlbumResponse.class);
                    if (albumResponse.getCode() == 0) {
                        this.bindCrazyEnglishAlbums(albumResponse.getData().getRows());
                    }
                    break;

                //Banner
                case adRequestId:
                    NetMainPageAdBean mainPageAdBean = gson5.fromJson(json, NetMainPageAdBean.class);
                    if (mainPageAdBean.getCode() == 0) {
                        // Saved before display so the next background cache read can show these
                        // ads before the network replies.
                        adManager.saveCachedReadAds(mainPageAdBean.getData().getRows());
                        showBanner(mainPageAdBean.getData().getRows());
                    }
                    break;

                case articleRequestId:
                    ArticleData data = gson5.fromJson(json, ArticleData.class);
                    if (data.getCode() == 0) {
                        bindArticles(data.getData().getRows());
                    }
                    break;
            }

            // Checked after every successful reply, including the banner one, which is not
            // required for removal.
            if (albums != null && recommendations != null && articles != null) {
                removeStatusView();
            }

        } catch (Exception ex) {
            // Reached by Gson parse errors, null response parts and index errors from
            // bindRecommendations.
            Log.e(TAG, "what = " + what + "====" + ex.getMessage());
            showRetryView();
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // A failure of any request, including the banner, shows the retry view.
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
        showLoadingView();
        // Retry resends only the three list requests; the banner is requested once, from
        // onActivityCreated.
        loadData();
    }

    @Override
    public void onClick(View view) {

        // Only the book entry requires login; the other two open directly.
        switch (view.getId()) {
            case R.id.read_main_nzks_btn:
                if (AppUtils.requireLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), NZKSMainActivity.class));
                }
                break;

            case R.id.read_main_cz_btn:
                startActivity(new Intent(getActivity(), CrazyEnglishActivity.class));
                break;

            case R.id.read_main_article_btn:
                startActivity(new Intent(getActivity(), ArticleActivity.class));
                break;
        }

    }

    /**
     * 后台读入缓存的广告数据
     * 读到后交给handler显示Banner
     */
    private void loadAdsInBackground() {
        // The cache is read on a worker thread and the list handed to the handler as message 1; a
        // null list posts nothing, and a JsonParseException from the cache is printed and dropped.
        new Thread() {
            @Override
            public void run() {
                try {
                    //从广告缓存中读入广告数据
                    List<MainPageAd> list = adManager.getCachedReadAds();
                    if (list != null)
                        handler.obtainMessage(1, list).sendToTarget();

                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 使用广告数据，显示Banner
     */
    public void showBanner(List<MainPageAd> data) {
        // Called from the handler for cached ads and from onSucceed for fresh ones; each call
        // replaces the image list and restarts the banner.
        banner.setVisibility(View.VISIBLE);

        List<String> images = new ArrayList<>();
        for (MainPageAd item : data) {
            images.add(item.getServerUrl() + File.separator + item.getImgUrl());
        }

        banner.setImages(images).setImageLoader(new BannerImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {

                AppUtils.displayImage(String.valueOf(path), imageView);

            }
        }).setOnBannerListener(new BannerPageListener() {
            // Page clicks are received but do nothing.
            @Override
            public void onPageClick(int position) {
            }

        }).start();
    }

    /**
     * 在主线程显示从缓存读出的广告
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-arg Handler constructor binds to the Looper of the thread that builds this
            // fragment, so showBanner runs on that thread rather than the worker that read the
            // cache.
            super.handleMessage(msg);
            // 1 is the only message id, posted by loadAdsInBackground with the cached ad list as
            // obj.
            if (msg.what == 1) {
                showBanner((List<MainPageAd>) msg.obj);
            }
        }
    };

    /**
     * 根据会员状态设置nzks入口的显示
     */
    private void updateNzksButtonVisibility() {
        // Needs a non-null activity; it is called from onActivityCreated, when the page is
        // unhidden, and on login events.
        if (((MyApplication) getActivity().getApplication()).hasBasicMember())
            nzksButton.setVisibility(View.VISIBLE);
        else
            nzksButton.setVisibility(View.GONE);
    }

    /**
     * 登录登出事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventLogin event) {

        // Delivered on the main thread (ThreadMode.MAIN), so the button's visibility can be
        // changed directly.
        updateNzksButtonVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering matches the registration in onCreate.
        EventBusHelper.getInstance().unregister(this);

        // Pending requests are cancelled before the queue stops.
        requestQueue.cancelAll();
        requestQueue.stop();
    }
}

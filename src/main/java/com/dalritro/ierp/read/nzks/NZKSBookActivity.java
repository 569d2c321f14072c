/*
 * Shows the detail page for one book, whose id comes from the launching intent, and lets the user
 * download or open it. onCreate loads the local download row, then queues a book-info request and
 * a comment request on one NoHttp queue. onSucceed routes each response by its request code, fills
 * the views, and sets the read button's text and tag. A tap on that button passes the tag to
 * startDownload, which hands the book to NZKSDownloadService, or it opens a finished download in
 * the matching reader. Download progress arrives as EventBus events on the main thread and updates
 * the button and the in-memory local row.
 */
package com.dalritro.ierp.read.nzks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserMember;
import com.dalritro.ierp.bean.db.TBLBook;
import com.dalritro.ierp.bean.nzks.Book;
import com.dalritro.ierp.bean.nzks.BookComment;
import com.dalritro.ierp.bean.nzks.BookGallery;
import com.dalritro.ierp.bean.nzks.NZKSDownloadBook;
import com.dalritro.ierp.bean.nzks.NZKSDownloadInfo;
import com.dalritro.ierp.bean.nzks.ResponseBook;
import com.dalritro.ierp.bean.nzks.ResponseBookComment;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.joooonho.SelectableRoundedImageView;
import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.neuchild.epubreader.EpubReaderActivity;
import com.neusoft.neuchild.epubreader.util.TakeBook;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.ApiClient;
import unnamed.ConfirmDialog;
import unnamed.ShareHelper;
import unnamed.EventBusHelper;

/**
 * The activity is its own OnResponseListener, so every request in requestQueue reports back to
 * onSucceed and onFailed, where the int request code tells them apart.
 */
public class NZKSBookActivity extends BaseChildActivity implements View.OnClickListener, OnResponseListener<String>{
    public static final String  TAG = NZKSBookActivity.class.getSimpleName();
    /**
     * Intent extra keys read in onCreate; the VIP value is compared with "1" to decide which
     * server method requestBookInfo calls.
     */
    public static final String BOOK_ID_KEY = "book_id";
    public static final String IS_VIP_BOOK_KEY = "is_vip_book";

    /**
     * vipLayout's background and vipButtonLayout's visibility show the membership state and are
     * refreshed in onResume.
     */
    private View vipLayout;
    private View vipButtonLayout;

    private ImageView coverView, coverTagView;
    private TextView titleView3, publisherView, dateView, ageLabelView, ageView;
    private TextView descView;
    private TextView readButton,seriesButton;
    private RecyclerView galleryView;
    private SimpleRatingBar ratingBar;
    private LinearLayout commentLayout;
    private TextView commentMoreView;

    /**
     * Gallery images shown by GalleryAdapter; null until the first book response, and the default
     * entry is removed before display.
     */
    private List<BookGallery> galleries;
    private GalleryAdapter galleryAdapter;


    /**
     * vipFlag starts from the intent and can be overwritten by the server's is_vip_goods value;
     * "1" selects the VIP request and the VIP button states.
     */
    private String bookId,vipFlag;

    private RequestQueue requestQueue;

    private FinalDb finalDb;
    /**
     * Local download record for bookId; null means not downloaded, which makes the read button
     * start a download instead of opening a file.
     */
    private TBLBook localBook;
    private CacheDatabase cacheDatabase;
    private UserMember member;
    /**
     * Book from the latest successful info response; null until then, which the share button and
     * download events check for.
     */
    private Book book;

    /**
     * These values are stored as the read button's tag and read back in onClick and startDownload
     * to decide what a tap does; LOADING_TAG makes a tap do nothing.
     */
    private final String READ_TAG = "read";
    private final String TRY_TAG = "try";
    private final String FREE_TAG = "free";
    private final String MEMBER_TAG = "member";
    private final String LOADING_TAG = "loading";
    private final String PRICE_TAG = "price";

    /**
     * Request codes passed to requestQueue.add and switched on in onSucceed and onFailed; only
     * REQUEST_BOOK and REQUEST_COMMENTS responses are parsed, the other two are only logged.
     */
    private final int REQUEST_BOOK = 1;
    private final int REQUEST_INSERT_BOOK = 2;
    private final int REQUEST_DOWNLOAD_RECORD = 3;
    private final int REQUEST_COMMENTS = 4;

    private Gson gson = new Gson();
    private ApiClient serverConfig = new ApiClient();


    private void showVipDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.createDialog(this, "会员提醒", "您当前未开通会员只能下载试读版本,是否立即开通会员?");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                AppUtils.openMembershipPage(NZKSBookActivity.this);
            }
        });
        confirmDialog.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Membership is read again on every resume, so returning from the membership page updates
        // the banner without recreating the screen.
        UserMember member = AppPreferences.getInstance().getMemberByType(1);
        if (member == null||member.isTimeOut()){
            vipLayout.setBackgroundResource(R.drawable.vip_ooloo_off);
            vipButtonLayout.setVisibility(View.VISIBLE);
        }else{
            vipLayout.setBackgroundResource(R.drawable.vip_ooloo_on);
            vipButtonLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nzks_book);
        // Member of type 1, read once here for the trial-copy check; other methods read membership
        // again because it can change while the screen is open.
        member = AppPreferences.getInstance().getMemberByType(1);
        bookId = getIntent().getStringExtra(BOOK_ID_KEY);
        vipFlag=getIntent().getStringExtra(IS_VIP_BOOK_KEY);
        cacheDatabase = CacheDatabase.getInstance(this);
        finalDb = cacheDatabase.getDb();
        // Without the cache database there is no way to find or store the local copy, so the
        // screen closes before any view is set up, and the return keeps the rest of onCreate from
        // running.
        if (finalDb == null) {
            finish();
            return;
        }
        localBook = cacheDatabase.findBook(bookId);
        // A trial copy (download type 1, which startDownload sets for TRY_TAG) is deleted once the
        // user is an active member, so localBook becomes null and the button offers the full
        // member download instead of reading the trial.
        if (localBook != null && member != null && localBook.getDownloadType() == 1
                && !member.isTimeOut()) {
            cacheDatabase.deleteBook(localBook);
            localBook = null;
        }
        // One queue serves all four request types; onDestroy cancels and stops it.
        requestQueue = NoHttp.newRequestQueue();


        galleryView = (RecyclerView) findViewById(R.id.nzks_book_gallery);

        titleView3 = (TextView) findViewById(R.id.nzks_book_title);
        publisherView = (TextView) findViewById(R.id.nzks_book_right);
        dateView = (TextView) findViewById(R.id.nzks_book_date);
        ageLabelView = (TextView) findViewById(R.id.nzks_book_age);
        ageView = (TextView) findViewById(R.id.nzks_book_age);
        descView = (TextView) findViewById(R.id.nzks_book_desc);
        ratingBar = (SimpleRatingBar) findViewById(R.id.nzks_book_rating);
        coverView = (ImageView) findViewById(R.id.nzks_book_cover);
        coverTagView = (ImageView) findViewById(R.id.nzks_book_cover_tag);
        readButton = (TextView) findViewById(R.id.nzks_book_read_btn);
        seriesButton=(TextView)findViewById(R.id.nzks_book_series_btn);
        vipLayout=findViewById(R.id.nzks_book_vip);
        vipButtonLayout=findViewById(R.id.nzks_book_vip_btn);
        commentMoreView = (TextView) findViewById(R.id.nzks_book_comment_more);
        commentLayout = (LinearLayout) findViewById(R.id.nzks_book_comment_lay);

        galleryAdapter = new GalleryAdapter();
        // Horizontal strip; the adapter reads galleries, which stays null, and so the list stays
        // empty, until the book response arrives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(linearLayoutManager);
        galleryView.setAdapter(galleryAdapter);




        readButton.setOnClickListener(this);
        seriesButton.setOnClickListener(this);
        vipButtonLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);


        setTitleText("书籍详情");
        topBar.setBackgroundColor(ContextCompat.getColor(this,R.color.common_color_yellow));
        rightButton.setImageResource(R.drawable.icon_share);
        rightButton.setVisibility(View.VISIBLE);
        // Both requests go into the queue at once, and their responses may arrive in either order
        // because each one is handled under its own request code.
        requestBookInfo();
        requestComments();
        if (member != null) {
            if (member.isTimeOut()){
                //不管
            }else{

            }
        }
        // Sharing is ignored until book has been loaded, because the title and description come
        // from it.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    ShareHelper.share(NZKSBookActivity.this, book.getName(),book.getDesc(),getShareUrl(),rightButton, null);
                }
            }
        });
        // Registers for the NZKSDownloadInfo events handled by onMessageEvent; onDestroy
        // unregisters.
        EventBusHelper.getInstance().register(this);
    }

    /**
     * The shared link carries the book id as nezhaId, the same key used in the other server
     * requests.
     */
    private String getShareUrl() {
        return "http://www.share-host.example/phone/activity/nezha/share.view?nezhaId="+bookId;
    }
    /**
     * Builds the book-info request; onRetryClick also calls it, and so does onSucceed when the
     * first response shows a VIP book.
     */
    private void requestBookInfo() {
        showLoadingView();
        String mobile = AppPreferences.getInstance().getUser().getPhoneNumber();
        String method;
        UserMember member= AppPreferences.getInstance().getMemberByType(1);
        Map<String, Object> params = new LinkedHashMap<>();
        // Active members asking for a VIP book use getVipBooks with goods_id; everyone else,
        // including a member whose membership has timed out, uses childrenBook with goods.
        // Example: an active member with vipFlag "1" gets a URL ending in getVipBooks.
        if(member != null && !member.isTimeOut()&&"1".equals(this.vipFlag)){
            method="getVipBooks";
            params.put("goods_id", bookId);
        }else{
            method="childrenBook";
            params.put("goods", bookId);
        }
        params.put("source", "wlnzks");
        params.put("mobile", mobile);
        params.put("business", method);
        // All parameters travel as one JSON string in the params form field, and LinkedHashMap
        // keeps them in insertion order in that JSON.
        String dataJson = gson.toJson(params);

        // The method name is both the last path segment and the business value.
        Request<String> request = NoHttp.createStringRequest(serverConfig.getNeumediasBaseUrl() + "/store/index.php/neumedias/getNeumediasInfo/format/json/"+method, RequestMethod.POST);
        request.add("params", dataJson);
        requestQueue.add(REQUEST_BOOK, request, this);
    }

    @Override
    public void onStart(int what) {

    }

    /**
     * Runs for every request code; after logging, the switch ignores REQUEST_INSERT_BOOK and
     * REQUEST_DOWNLOAD_RECORD.
     */
    @Override
    public void onSucceed(int what, Response<String> response) {
        String json = response.get();
        Log.i(TAG, "what = " + what + "--onSucceed = " + json);

        switch (what) {
            case REQUEST_BOOK:
                try {
                    // Any exception while parsing or reading this response, such as an empty book
                    // list at get(0), lands in the catch below, which shows the retry view just
                    // like a non-zero status code.
                    ResponseBook m2Response = gson.fromJson(json, ResponseBook.class);
                    if (m2Response.getStatuscode() == 0) {
                        // Only the first book in the list is used.
                        book = m2Response.getBook().get(0);
                        UserMember member= AppPreferences.getInstance().getMemberByType(1);
                        // When the server marks the book as a VIP item, the user is an active
                        // member and vipFlag is not yet "1", nothing from this response is shown.
                        // vipFlag is set to "1" first, so the repeated requestBookInfo goes to
                        // getVipBooks, and that second response fills the screen.
                        if ("1".equals(book.getIs_vip_goods())&&member != null && !member.isTimeOut()&&!"1".equals(this.vipFlag)){
                            this.vipFlag="1";
                            requestBookInfo();
                        }else{
                            // When present, the server's value overrides the intent's flag, so the
                            // VIP or free branch below follows the server.
                            if (!TextUtils.isEmpty(book.getIs_vip_goods())){
                                this.vipFlag=book.getIs_vip_goods();
                            }
                            this.galleries = book.getGallery();
                            // Only the first default entry is removed, and breaking right after
                            // remove keeps the for-each loop from going on over the changed list,
                            // which would throw ConcurrentModificationException.
                            for (BookGallery bookGallery : galleries) {
                                if (bookGallery.isDefault()) {
                                    galleries.remove(bookGallery);
                                    break;
                                }
                            }
                            galleryAdapter.notifyDataSetChanged();
                            publisherView.setText("版  权：" + book.getPublisher_name());
                            ageView.setText("年  龄：" + book.getAges_text());
                            dateView.setText("发  布：" + book.getPubdate());

                            titleView3.setText(book.getName());
                            descView.setText(book.getDesc());
                            // A missing or non-numeric average score falls back to 0 stars instead
                            // of failing the whole response.
                            float ratingNumber = 0;
                            try {
                                ratingNumber = Float.parseFloat(book.getScore_average());
                            } catch (Exception e) {

                            }
                            ratingBar.setRating(ratingNumber);
                            AppUtils.displayImage(book.getImage(), coverView);

                            // Hides the loading view that requestBookInfo showed.
                            removeStateView();
                            // Button state: a VIP book with no local copy gets member download or
                            // trial download depending on membership; a free book with no local
                            // copy gets free download; any book with a local copy gets read when
                            // its status is 2, and downloading otherwise.
                            if ("1".equals(vipFlag)) {
                                coverTagView.setImageResource(R.drawable.icon_nzks_book_vip);
                                if (localBook == null) {//下载或者打开
                                    if (member!=null && !member.isTimeOut()){//是会员
                                        // For members, file_url_sd is copied into file_sd, which
                                        // startDownload later joins with ext_sd to form the
                                        // download URL.
                                        book.setFile_sd(book.getFile_url_sd());//如果是会员就下载收费版本
                                        readButton.setText("会员下载");
                                        readButton.setTag(MEMBER_TAG);
                                    }else{//不是会员
                                        readButton.setText("试读下载");
                                        readButton.setTag(TRY_TAG);
                                    }

                                } else {
                                    if (localBook.getStatus() == 2){
                                        readButton.setText("阅读");
                                        readButton.setTag(READ_TAG);
                                    }else {
                                        readButton.setText("下载中");
                                        readButton.setTag(LOADING_TAG);
                                    }
                                }
                            } else {
                                coverTagView.setImageResource(R.drawable.icon_nzks_book_free);
                                if (localBook == null) {//下载或者打开
                                    readButton.setText("免费下载");
                                    readButton.setTag(FREE_TAG);
                                } else {
                                    if (localBook.getStatus() == 2){
                                        readButton.setText("阅读");
                                        readButton.setTag(READ_TAG);
                                    }else {
                                        readButton.setText("下载中");
                                        readButton.setTag(LOADING_TAG);
                                    }
                                }
                            }
                            // Sends the book's title, description and gallery to the activity
                            // server; this runs only on the path that fills the screen, not on the
                            // VIP re-request path.
                            requestInsertBook();
                        }
                    } else {
                        showRetryView();
                        AppUtils.showLongToast("获取数据失败", this);
                    }
                } catch (Exception e) {
                    showRetryView();
                    AppUtils.showLongToast("获取数据失败", this);
                }
                break;

            // Comment failures are silent: a non-zero code or a parse error leaves the comment
            // area as it was.
            case REQUEST_COMMENTS:
                try {
                    ResponseBookComment m2Response = gson.fromJson(response.get(), ResponseBookComment.class);
                    if (m2Response.getCode() == 0) {
                        List<BookComment> comments = m2Response.getData().getRows();
                        showComments(comments);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Only a failed book request shows the retry view; failed comment, insert and record requests
     * are ignored.
     */
    @Override
    public void onFailed(int what, Response<String> response) {
        switch (what) {
            case REQUEST_BOOK:
                showRetryView();
                AppUtils.showLongToast("获取数据失败", this);
                break;
        }
    }

    @Override
    public void onFinish(int what) {

    }

    /**
     * Retries the book info only; the comment request is not repeated.
     */
    @Override
    public void onRetryClick() {
        requestBookInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nzks_book_read_btn:
                // With no local copy, the tag set by onSucceed or startDownload picks the action;
                // a null tag means the book response has not arrived yet, so the tap is ignored.
                if (localBook == null){
                    if (view.getTag() == null) {
                        break;
                    }
                    startDownload(view.getTag().toString());
                }else{
                    // A local copy always goes to openBook, which checks the copy's status itself.
                    openBook(localBook);
                }
                break;

            case R.id.nzks_book_series_btn:
                if (!TextUtils.isEmpty(book.getSeries_id())) {
                    Intent intent = new Intent(NZKSBookActivity.this, NZKSSeriesActvity.class);
                    intent.putExtra("seriesId", book.getSeries_id());
                    startActivity(intent);
                    // This screen closes after opening the series page.
                    finish();

                }else{
                    AppUtils.showShortToast("不存在系列", this);
                }
                break;
            case R.id.nzks_book_vip:
                // The banner opens the membership page only while the buy button is visible, that
                // is, while onResume found no active membership.
                if (vipButtonLayout.getVisibility() == View.VISIBLE){
                    AppUtils.openMembershipPage(this);
                    break;
                }else {
                    break;
                }
            case R.id.nzks_book_vip_btn:
                AppUtils.openMembershipPage(this);
                break;
        }
    }

    /**
     * Maps the tag to a download type: TRY_TAG gives 1, FREE_TAG 2 and MEMBER_TAG 3. openBook
     * later refuses type 3 to non-members, and onCreate deletes type 1 copies for members.
     */
    private void startDownload(String tag) {
        NZKSDownloadBook downloadBook = new NZKSDownloadBook();
        if (LOADING_TAG.equals(tag)) {//等待中
            return;
        } else if (TRY_TAG.equals(tag)) {//下载试读
            downloadBook.setType(1);
            // Trial availability is judged by the trial size, while member and free downloads need
            // a non-empty file_sd.
            if (TextUtils.isEmpty(book.getSize_tr())) {
                AppUtils.showShortToast("没有试读版本", this);
                return;
            }
        } else if (MEMBER_TAG.equals(tag)) {//会员下载
            downloadBook.setType(3);
            if (TextUtils.isEmpty(book.getFile_sd())) {
                AppUtils.showShortToast("没有下载地址", this);
                return;
            }
        } else if (FREE_TAG.equals(tag)) {
            downloadBook.setType(2);
            if (TextUtils.isEmpty(book.getFile_sd())) {
                AppUtils.showShortToast("没有下载地址", this);
                return;
            }
        }

        // The full and trial URLs and sizes are both filled in whatever the type, and the type set
        // above travels with them in the same object.
        Intent intent = new Intent(this, NZKSDownloadService.class);
        downloadBook.setBookId(book.getId());
        downloadBook.setCoverUrl(book.getImage());
        // The URL is path plus extension; for example, file_sd "books/12" and ext_sd ".epub" give
        // "books/12.epub".
        downloadBook.setUrl(book.getFile_sd() + book.getExt_sd());
        downloadBook.setSize(book.getSize_sd());
        downloadBook.setSeriesId(book.getSeries_id());
        downloadBook.setSeriesName(book.getSeries_name());
        downloadBook.setTrySize(book.getSize_tr());
        downloadBook.setTryUrl(book.getFile_tr() + book.getExt_tr());
        downloadBook.setTitle(book.getName());
        downloadBook.setUserId(AppPreferences.getInstance().getUser().getUserId());
        intent.putExtra("data", downloadBook);
        startService(intent);
        // The download is recorded on the server when the service is started, not when it
        // finishes.
        requestDownloadRecord();
        // With LOADING_TAG, further taps return early in startDownload until onMessageEvent fills
        // localBook; after that, taps go to openBook.
        readButton.setText("等待中");
        readButton.setTag(LOADING_TAG);
    }

    /**
     * Opens a downloaded book only when its status is 2; any other status shows a wait message.
     */
    private void openBook(TBLBook localBook) {
        if (localBook.getStatus() ==2){
            UserMember member= AppPreferences.getInstance().getMemberByType(1);
            // Membership is checked again at read time, so a full member copy (type 3) cannot be
            // read once membership lapses, while free and trial copies still open.
            if ((member==null ||member.isTimeOut())&&localBook.getDownloadType()==3){
                AppUtils.showShortToast("您没有开通会员,无法阅读", this);
            }else{
                // Files whose full or trial URL ends in ygb open in BookEngine with the book
                // folder path; everything else goes to the EPUB reader.
                if (localBook.getUrl().endsWith(".ygb") || localBook.getUrlTry().endsWith("ygb")){
                    String filePath=localBook.getFilePath();
                    Intent dzIntent = new Intent(this,BookEngine.class);
                    dzIntent.putExtra("bookRootPath", filePath + File.separator);
                    dzIntent.putExtra("orientation","horizontal");
                    dzIntent.putExtra("m_is_change_copyright_page", false);
                    dzIntent.putExtra("isDownloadSee", false);
                    dzIntent.putExtra("catId", -1);
                    dzIntent.putExtra("seriesId", 0);
                    dzIntent.putExtra("shopId", 0);
                    dzIntent.putExtra("userId", 0);
                    dzIntent.putExtra("chapterIndex", 0);
                    dzIntent.putExtra("pageIndex", 1);
                    dzIntent.putExtra("bookId", 1);
                    dzIntent.putExtra("is_automatic_page", 1);
                    dzIntent.putExtra("is_record", 1);
                    startActivityForResult(dzIntent, 0);
                }else{//EPUB文件
                    Intent intent = new Intent(this, EpubReaderActivity.class);
                    String filePath = localBook.getFilePath();
                    intent.putExtra("filePath", filePath);
                    // The local book id must be numeric; a non-numeric id throws
                    // NumberFormatException here.
                    int book_id = Integer.parseInt(localBook.getBookId());
                    intent.putExtra("bookinfo",
                            TakeBook.takeBook(book_id, localBook.getTitle(), filePath));
                    intent.putExtra("epub_reader_source", "wlnzks");
                    intent.putExtra("epub_reader_mobile", AppPreferences.getInstance().getUser().getPhoneNumber());
                    startActivityForResult(intent, 1);
                }
            }
        }else{
            AppUtils.showShortToast("下载中,请等待", this);
        }
    }

    /**
     * Delivered on the main thread, so the handler can update readButton directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NZKSDownloadInfo downloadInfo) {
        Log.i(TAG, "NZKSDownloadInfo");
        // Events are matched by book id because the download service posts progress for every
        // book. Events that arrive before book is loaded are ignored. The row is looked up on
        // demand because it only appears after a download has started from this screen.
        if (book != null && downloadInfo.getId().equals(book.getId())) {
            if (localBook == null) {
                localBook = cacheDatabase.findBook(book.getId());
            }
            // Status 6 shows percentage progress, 7 shows the unpacking text, and 2 shows the open
            // text and stores the file path; any other status leaves the button as it was.
            switch (downloadInfo.getStatus()) {
                case 6:
                    readButton.setText("已下载" + downloadInfo.getProgress() + "%");
                    Log.i(TAG, "progrgess = " + downloadInfo.getProgress());
                    break;
                case 7:
                    readButton.setText("解压中");
                    // Statuses are written to the in-memory localBook, so openBook sees them
                    // without a database read.
                    localBook.setStatus(7);
                    break;
                case 2:
                    readButton.setText("打开");
                    // Status 2 is the value openBook requires before it opens the file, and the
                    // file path set here is the one it passes to the reader.
                    localBook.setStatus(2);
                    localBook.setFilePath(downloadInfo.getFilePath());
                    break;

            }
        }
    }


    /**
     * Holds the single image view of one gallery item.
     */
    class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_nzks_book_gallery_image);
        }
    }

    /**
     * Adapter over the activity's galleries field; the cast in onBindViewHolder holds because
     * onCreateViewHolder only ever creates GalleryViewHolder.
     */
    class GalleryAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGalleryViewHolder((GalleryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGalleryViewHolder(parent, viewType);
        }

        public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_nzks_book_gallery, parent, false);
            return new GalleryViewHolder(itemView);
        }

        public void bindGalleryViewHolder(GalleryViewHolder holder, int position) {
            BookGallery gallery = galleries.get(position);
            AppUtils.displayImage(gallery.getOriginal_url(), holder.imageView);
        }

        @Override
        public int getItemCount() {
            // Reports zero items while galleries is null, so nothing is bound before the book
            // response.
            return galleries == null ? 0 : galleries.size();
        }
    }

    /**
     * Posts the book to the activity server keyed by nezhaId; the reply is only logged.
     */
    public void requestInsertBook() {
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/activity/nezha/insertOrUpdate.save?", RequestMethod.POST);
        // Collects the non-default gallery URLs as a comma list: each URL is prefixed with a
        // comma, and the first comma is removed afterward.
        String  galleriesStr = "";
        for (BookGallery bookGallery : book.getGallery()) {
            if (!bookGallery.isDefault()){
                galleriesStr = galleriesStr + "," + bookGallery.getOriginal_url();
            }

        }

        // Example: URLs a and b build ",a,b", which becomes "a,b"; with no URLs the string stays
        // empty.
        galleriesStr = galleriesStr.replaceFirst(",", "");
        request.add("nezhaId", bookId);
        request.add("content", book.getDesc());
        request.add("title", book.getName());
        request.add("imgUrls", galleriesStr);
        requestQueue.add(REQUEST_INSERT_BOOK, request, this);

    }
    /**
     * Tells the activity server that a download of this book started; the reply is only logged.
     */
    private void requestDownloadRecord(){
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/activity/nezha/download.save?", RequestMethod.POST);
        request.add("nezhaId", bookId);
        requestQueue.add(REQUEST_DOWNLOAD_RECORD, request, this);
    }

    private void requestComments() {
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/activity/nezhaComment/findPageByNezhaId.json?", RequestMethod.GET);
        request.add("nezhaId", bookId);
        // Requests the first page of five comments.
        request.add("start", 0);
        request.add("length", 5);
        request.add("token", AppPreferences.getInstance().getUser().getToken());
        requestQueue.add(REQUEST_COMMENTS, request, this);
    }


    /**
     * Fills the comment area and sets the link below it: null comments show a load-failure text,
     * an empty list shows an invitation to comment, and otherwise the rows appear with a link to
     * more.
     */
    private void showComments(List<BookComment> comments) {
        int commentsCount = commentLayout.getChildCount();
        if (comments == null) {
            commentMoreView.setText("评论加载失败");
        } else if (comments.size() > 0) {
            // Rows are inserted from index 1, so child 0 stays at the top and the comments keep
            // the server's order below it.
            int i = 1;
            for (final BookComment comment : comments) {
                View itemView = View.inflate(this, R.layout.list_item_topic_player_comments, null);
                SelectableRoundedImageView photoView = (SelectableRoundedImageView) itemView.findViewById(R.id.topic_player_comment_photo);
                TextView nameView = (TextView) itemView.findViewById(R.id.topic_player_comment_name);
                TextView timeView = (TextView) itemView.findViewById(R.id.topic_player_comment_time);
                TextView infoView = (TextView) itemView.findViewById(R.id.topic_player_comment_content);
                nameView.setText(comment.getUserName());
                timeView.setText(comment.getDisplayTime());
                infoView.setText(comment.getComment());
                AppUtils.displayImage(comment.getServerUrl() + File.separator + comment.getImgUrl(), photoView);
                commentLayout.addView(itemView, i);
                i++;
            }
            commentMoreView.setText("查看更多评论");
            commentMoreView.setTextColor(ContextCompat.getColor(this, R.color.common_text_color_dark_grey));
            commentMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NZKSBookActivity.this, NZKSBookCommentActivity.class);
                    intent.putExtra("ID", book.getId());
                    startActivity(intent);
                }
            });
        } else {
            // Both the more link and the no-comments link open NZKSBookCommentActivity with the
            // book id; only the text and color differ.
            commentMoreView.setText("暂无评论，立即评论");
            commentMoreView.setTextColor(ContextCompat.getColor(this, R.color.red));
            commentMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NZKSBookActivity.this, NZKSBookCommentActivity.class);
                    intent.putExtra("ID", book.getId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops download events from reaching this destroyed screen's views, and
        // cancelAll with stop ends the queue's pending requests and its dispatch.
        EventBusHelper.getInstance().unregister(this);
        if (requestQueue != null) {
            requestQueue.cancelAll();
            requestQueue.stop();
        }
    }
}

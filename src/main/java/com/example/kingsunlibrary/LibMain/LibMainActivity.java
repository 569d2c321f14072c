/*
 * Loads and shows a course's table of contents for the course id, user id and device code taken
 * from the launching Intent. onCreate posts an encrypted QueryCourse request, and the single
 * Handler built in initHandler receives the reply and decrypts the catalogue with the key captured
 * when the request was made. That handler then either opens an unzipped copy recorded in
 * DownloadKeyInfoDao or drives CourseDownloader and UnzipThread, which report back to the same
 * handler. showCatalogue then fills the expandable list; for groups with no second-level entries,
 * the click listeners check the unlocked range from getMaxReadPage before posting a sticky
 * FirstEventMsg and opening ReadingZoomActivity.
 */
package com.example.kingsunlibrary.LibMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kingsunlibrary.EnAndDescryption.DownloadKey;
import com.example.kingsunlibrary.EnAndDescryption.CryptoHelper;
import com.example.kingsunlibrary.LibMain.adapter.CatalogueAdapter;
import com.example.kingsunlibrary.LibMain.download.CourseDownloader;
import com.example.kingsunlibrary.LibMain.bean.EStair;
import com.example.kingsunlibrary.R;
import com.example.kingsunlibrary.ReadingZoomActivity.ReadingZoomActivity;
import com.example.kingsunlibrary.Widget.ProgressDialogLoading;
import com.example.kingsunlibrary.application.Kingsun;
import com.example.kingsunlibrary.dao.Catalogue;
import com.example.kingsunlibrary.dao.DownloadKeyInfoDao;
import com.example.kingsunlibrary.eventbus.FirstEventMsg;
import com.example.kingsunlibrary.utils.PayUtils;
import com.example.kingsunlibrary.utils.StatusBarUtils;
import com.example.kingsunlibrary.utils.UnzipThread;
import com.example.kingsunlibrary.utils.ServerConfig;
import com.example.kingsunlibrary.utils.DialogHelper;
import com.example.kingsunlibrary.utils.FileUtils;
import com.example.kingsunlibrary.utils.PostRequestThread;
import com.example.kingsunlibrary.utils.AppUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBusHelper;

public class LibMainActivity extends FragmentActivity implements View.OnClickListener {

    Activity activity;
    private ImageButton backButton;
    private ImageButton aboutButton;
    private TextView titleView;
    private ExpandableListView catalogueList;
    private CatalogueAdapter adapter;

    public static String mainFragmentTag = "MAIN_FRAGMENT";

    /**
     * Local folder of the unzipped course; it stays null until it is taken from savedCatalogue or
     * set after a successful unzip, and a null value makes the reply handler start a download.
     */
    String coursePath;

    Catalogue catalogue;//所需的目录
    String courseId;
    String userId;
    String deviceCode;

    /**
     * Static value copied into the decrypted catalogue through setCourseId, just before the
     * Intent's courseId is written to the catalogue's courseId field.
     */
    public static String courseIdCache;

    private List<EStair> stairs = new ArrayList<>();

    /**
     * Set only when a reply decrypts; getMaxReadPage and both click checks read IsVip and
     * MaxUserUinitNum from it, so they rely on a reply having arrived.
     */
    public static Catalogue currentCatalogue;

    private PayUtils payUtils;
    DownloadKeyInfoDao downloadKeyInfoDao;
    /**
     * Record of an earlier successful unzip for this course, loaded from the DAO in initData and
     * replaced after each new successful unzip; its unzip name is the local course path.
     */
    Catalogue savedCatalogue;
    Handler handler;
    /**
     * Captured right after encryptInfo, so the reply can be decrypted with the same key that was
     * used for this request.
     */
    String queryKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fresco must be initialised before any of its drawee views are inflated, so this runs
        // ahead of setContentView.
        Fresco.initialize(this);

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_main);

        Kingsun.addActivity(this);

        StatusBarUtils.with(this)
                .setColor(getResources().getColor(R.color.color_dialog_cyan))
                .init();

        activity = this;

        // A missing CourseId leaves courseId null, which makes initData return before any request
        // is sent.
        courseId = getIntent().getStringExtra("CourseId");
        userId = getIntent().getStringExtra("UserId");
        deviceCode = getIntent().getStringExtra("DeviceCode");
        initViews();

        // The handler must exist before initData, because queryCourse hands it to the request
        // thread that delivers the reply.
        initHandler();

        initData();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_main_back);
        aboutButton = (ImageButton) findViewById(R.id.ib_main_about_publication);
        titleView = (TextView) findViewById(R.id.tv_main_title);
        backButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        catalogueList = (ExpandableListView) findViewById(R.id.elv_course_catalogue);
        catalogueList.setGroupIndicator(null);

        // Placeholder until showCatalogue replaces it; before an adapter is set the list has no
        // groups to click. Every branch returns false, so the list still expands or collapses the
        // group itself.
        catalogueList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups with second-level entries only expand; a group without children is
                // treated as a direct jump into the reader.
                if (catalogue.getCatalog().get(groupPosition).getConfiglist().size() != 0) {
                    return false;
                }
                //最大开放页
                if (!currentCatalogue.IsVip&&getMaxReadPage() < catalogue.getCatalog().get(groupPosition).getStartingPage() - catalogue.getCatalog().get(0).getStartingPage()) {
                    // A non-VIP user is blocked when the unlocked offset is below this group's
                    // offset from the first group's starting page. For example, a group at page 25
                    // with the first group at page 5 has offset 20, so a max read offset of 12
                    // shows the load dialog.
                    DialogHelper.showLoadDialog(activity, handler);
                    return false;
                }
                Catalogue.CatalogBean stair = catalogue.getCatalog().get(groupPosition);

                // The reader always gets the whole book range, from the first group's starting
                // page through that page plus the page count minus one; for example, start 5 and
                // count 100 give 5 to 104. The clicked group travels separately as the stair.
                int startPage = catalogue.getCatalog().get(0).getStartingPage();
                int endPage = startPage + AppUtils.getPageCount(activity) - 1;

                FirstEventMsg eventMsg = new FirstEventMsg();
                eventMsg.setsPage(startPage);
                eventMsg.setePage(endPage);
                eventMsg.setStairs(catalogue.getCatalog());
                eventMsg.setStair(stair);
                eventMsg.setSecondary(null);
                // Posted sticky so ReadingZoomActivity, which is started next and has not
                // subscribed yet, still receives it.
                EventBusHelper.getInstance().postSticky(eventMsg);

                Intent readingZoomAct = new Intent(activity, ReadingZoomActivity.class);
                activity.startActivity(readingZoomAct);

                return false;
            }
        });
    }

    private void initData() {

        // The app directory is created even when no course id is given.
        FileUtils.createDirWithNoMedia(ServerConfig.appDir);
        payUtils = new PayUtils();
        if (TextUtils.isEmpty(courseId))
            return;

        downloadKeyInfoDao = new DownloadKeyInfoDao(this);

        // Null here means the course has to be downloaded once the reply arrives.
        savedCatalogue = downloadKeyInfoDao.getByCourse(courseId);

        queryCourse(25);
    }

    /**
     * Builds the encrypted QueryCourse body and posts it; the reply is handled in case 0 of the
     * handler.
     */
    private void queryCourse(int courseID) {

        //进行加密
        CryptoHelper cryptoHelper = new CryptoHelper();
        //首先获得秘钥
        String key = cryptoHelper.getKey();
        // 生成info，需要手动加密，等于用户ID(userCode)，目录ID(courseid)，设备唯一码
        String time = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        // Info carries the timestamp, user id, course id and device code in encrypted form, and
        // the key string goes alongside it as Key.
        String info = cryptoHelper.encryptInfo(time, userId, this, courseId, deviceCode);
        queryKey = CryptoHelper.rawKey;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Key", key);
            jsonObject.put("Info", info);

            // Started as its own thread; it answers through handler, and msg.what selects the
            // branch in initHandler.
            PostRequestThread requestThread = new PostRequestThread(this,
                    new ServerConfig().getUseVerifyUrl(),
                    "QueryCourse", jsonObject,
                    handler, true);
            requestThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //所有的消息都集中在此处理，按消息的what区分
    private void initHandler() {
        // Built with the no-argument constructor while onCreate runs on the main thread, so
        // messages from the request, download and unzip threads are handled where dialogs and the
        // list may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String funcation = bundle.getString("Function");
                switch (msg.what) {
                    // Listed explicitly so this code does not fall into default, which would close
                    // the screen.
                    case 1048849:
                        break;
                    case -1:
                        String str = activity.getResources().getString(R.string.str_network);
                        // msg.obj is shown as the error text, then the screen closes.
                        Toast.makeText(LibMainActivity.this.activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        LibMainActivity.this.activity.finish();
                        break;
                    case 0:
                        //queryCourse
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        // msg.obj is the reply body as JSON, read into a DownloadKey that decrypt
                        // turns back into catalogue JSON with queryKey.
                        DownloadKey downloadKey = gson.fromJson(msg.obj.toString(),
                                new TypeToken<DownloadKey>() {
                                }.getType());
                        //解密拿到catalog
                        CryptoHelper cryptoHelper = new CryptoHelper();
                        String key = queryKey;
                        CryptoHelper cryptoHelper1 = new CryptoHelper();
                        JSONObject catalogJson = cryptoHelper1.decrypt(downloadKey, key);
                        // A null decrypt result ends the case with no message and no finish,
                        // leaving the list empty.
                        if (catalogJson != null) {
                            catalogue = gson.fromJson(catalogJson.toString(),
                                    new TypeToken<Catalogue>() {
                                    }.getType());
                            catalogue.setCourseId(courseIdCache);

                            //当前目录赋值，作阅读页加载数据
                            currentCatalogue = catalogue;
                            catalogue.courseId = courseId;

                            if(savedCatalogue != null)
                                coursePath = savedCatalogue.getUnZipName();

                            // With no earlier unzip record, the course is downloaded. A record
                            // whose folder still exists is used as it is, and a record whose
                            // folder is gone is downloaded again.
                            if (coursePath == null) {
                                // The handler is set before download so that the downloader's
                                // messages reach this activity.
                                CourseDownloader.getInstance(activity).setHandler(handler);
                                CourseDownloader.getInstance(activity).download(catalogue);
                                ProgressDialogLoading.showDialog(activity, activity.getResources().getString(R.string.download_start_down));
                            } else {
                                File tmpFile = new File(coursePath);
                                if (tmpFile.exists()) {
                                    // The path is stored under currCoursePath before the list is
                                    // shown, on this branch and on the unzip-success branch alike.
                                    AppUtils.putString(LibMainActivity.this.activity, "currCoursePath", coursePath);
                                    showCatalogue();
                                } else {

                                    ProgressDialogLoading.showDialog(activity, activity.getResources().getString(R.string.download_start_down));
                                    CourseDownloader.getInstance(activity).setHandler(handler);
                                    CourseDownloader.getInstance(activity).download(catalogue);
                                }
                            }
                        }
                        break;
                    case 1048631:
                        Catalogue unzipped = (Catalogue) msg.obj;

                        ProgressDialogLoading.dismissDialog();
                        // When arg1 is 1, the returned catalogue becomes the saved record; any
                        // other value shows a failure toast and downloads the course again.
                        if (msg.arg1 == 1) {
                            savedCatalogue = unzipped;
                            // Saving the record lets the next launch find the unzip name through
                            // getByCourse and skip the download.
                            downloadKeyInfoDao.save(savedCatalogue);
                            coursePath = savedCatalogue.getUnZipName();
                            AppUtils.putString(LibMainActivity.this.activity, "currCoursePath", coursePath);
                            showCatalogue();

                            Toast.makeText(LibMainActivity.this.activity, activity.getResources().getString(R.string.unzip_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LibMainActivity.this.activity, activity.getResources().getString(R.string.unzip_failed), Toast.LENGTH_SHORT).show();
                            CourseDownloader.getInstance(activity).setHandler(handler);
                            CourseDownloader.getInstance(activity).download(catalogue);
                            ProgressDialogLoading.showDialog(activity, activity.getResources().getString(R.string.download_start_down));
                        }

                        break;
                    case 1048630:
                        try {
                            ProgressDialogLoading.showDialog(activity, activity.getResources().getString(R.string.download_start_unzip));
                            Catalogue catalogue2 = (Catalogue) msg.obj;
                            // Unzipping runs on its own thread, which reports through the same
                            // handler.
                            UnzipThread unzipThread = new UnzipThread(catalogue2, handler, null);
                            unzipThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;
                    case 1048644:
                        Catalogue catalogue4 = (Catalogue) msg.obj;
                        break;
                    case 1048633:

                        // Only dismisses the dialog and warns about storage space; no retry is
                        // started.
                        ProgressDialogLoading.dismissDialog();
                        Catalogue catalogue3 = (Catalogue) msg.obj;
                        Toast.makeText(LibMainActivity.this.activity, activity.getResources().getString(R.string.unzip_no_space), Toast.LENGTH_SHORT).show();
                        break;
                    case 1048864:
                        PayUtils.goPay();
                        break;
                    default:
                        // Any code not listed above is treated as a network failure and closes the
                        // screen.
                        Toast.makeText(LibMainActivity.this.activity, activity.getResources().getString(R.string.str_network) + "", Toast.LENGTH_SHORT).show();
                        Activity current = LibMainActivity.this.activity;
                        LibMainActivity.this.activity.finish();
                        break;
                }
            }
        };
    }

    private void  showCatalogue() {
        // Nothing is shown when the catalogue is missing or has no groups.
        if(catalogue != null && catalogue.getCatalog() != null && catalogue.getCatalog().size() != 0) {
            /**
             * 确保一下ensureConfigLists
             */
            catalogue = ensureConfigLists();

            // ensureConfigLists has just given every group at least one child, so the adapter
            // always has second-level rows to draw.
            adapter = new CatalogueAdapter(this, catalogue.getCatalog(),handler);
            catalogueList.setAdapter(adapter);

            //将所有目录展开
            int groupCount = adapter.getGroupCount();
            // Every group starts expanded.
            for (int i = 0; i < groupCount; i++) {
                catalogueList.expandGroup(i);
            }

            // Replaces the listener from initViews. Here the VIP check compares the stair's own
            // starting page, offset from the first group's starting page, against getMaxReadPage.
            catalogueList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (catalogue.getCatalog().get(groupPosition).getConfiglist().size() != 0) {
                        return false;
                    }
                    Catalogue.CatalogBean stair = catalogue.getCatalog().get(groupPosition);

                    int startPage = catalogue.getCatalog().get(0).getStartingPage();
                    int endPage = startPage + AppUtils.getPageCount(activity) - 1;
                    if (!currentCatalogue.IsVip&&getMaxReadPage() < stair.getStartingPage() - startPage) {
                        DialogHelper.showLoadDialog(activity, handler);
                        return false;
                    }
					FirstEventMsg eventMsg = new FirstEventMsg();
					eventMsg.setsPage(startPage);
					eventMsg.setePage(endPage);
					eventMsg.setStairs(catalogue.getCatalog());
					eventMsg.setStair(stair);
					eventMsg.setSecondary(null);
					EventBusHelper.getInstance().postSticky(eventMsg);

					Intent readingZoomAct = new Intent(activity, ReadingZoomActivity.class);
					activity.startActivity(readingZoomAct);

                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ib_main_back) {
            finish();
        } else if (viewId == R.id.ib_main_about_publication) {
            //弹出对话框。
            DialogHelper.showAboutDialog(this);
        }
    }

    /**
     * Changes this.catalogue in place, so currentCatalogue, which is the same object after a
     * reply, gains the filler entries too. Each group with a null or empty configlist gets one
     * entry holding the group's starting page, with its first title as the second title. For
     * example, a group "Unit 1" at page 12 with no children becomes one child "Unit 1" at page 12.
     * Groups that already have entries are left as they are.
     */
    private Catalogue ensureConfigLists() {
        Catalogue c = this.catalogue;
        for (int i = 0; i < c.getCatalog().size(); i++) {
            if (c.getCatalog().get(i).getConfiglist() == null
                    || c.getCatalog().get(i).getConfiglist().size() == 0) {
                Catalogue.CatalogBean.ConfiglistBean configlistBean = new Catalogue.CatalogBean.ConfiglistBean();
                configlistBean.setStartingPage(c.getCatalog().get(i)
                        .getStartingPage());
                configlistBean.setSecondTitle(c.getCatalog().get(i)
                        .getFirstTitle());
                List<Catalogue.CatalogBean.ConfiglistBean> beans = new ArrayList<>();
                beans.add(configlistBean);
                c.getCatalog().get(i).setConfiglist(beans);
            }
        }
        return c;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling stays the default.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 最大查阅页码
     */
    public int getMaxReadPage() {
        // The limit counts second-level entries across all groups, not pages, and the result is a
        // page offset from the first group's starting page. That is the same scale the click
        // checks compare against.
        Catalogue catalogue = currentCatalogue;
        int maxReadPage = catalogue.MaxUserUinitNum;
        int maxPage = 0;
        // A limit of zero gives offset 0.
        if (maxReadPage == 0) {
            return 0;
        }
        int init = 0;
        // Keeps a running total of entries per group; the first group where the total passes the
        // limit holds the first locked entry. For example, with sizes 3, 4, 2 and limit 5, the
        // totals are 3 and then 7, so group 1 is chosen.
        for (int i = 0; i < catalogue.getCatalog().size(); i++) {
            int lsize = catalogue.getCatalog().get(i).getConfiglist().size();
            init += lsize;
            if (init > maxReadPage) {
                //获取的序号开始
                int tmp = lsize - (init - maxReadPage);
                // The page just before that entry, made relative to the first page. If the entry
                // starts at page 30 and the first group at page 10, the result is 29 - 10 = 19.
                maxPage = (catalogue.getCatalog().get(i).getConfiglist().get(tmp).getStartingPage() - 1) - catalogue
                        .getCatalog().get(0).getStartingPage();
                break;
            }
        }
        // If the limit reaches the total number of entries, no group triggers the break and 0 is
        // returned, the same as a zero limit.
        return maxPage;
    }
}

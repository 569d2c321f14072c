/*
 * Shows a book's pages in a pager and plays their audio in one of four play modes, and keeps
 * non-VIP catalogues within a free page limit. A sticky FirstEventMsg carries the catalogue,
 * chapter, optional section and page offsets. Its subscriber stores them, builds the message
 * handler and then the views, so the handler exists before the adapter and the dialogs receive it.
 * Clicks, page changes and swipes update the static mode and range fields and the current
 * PageLayoutZoom. The handler reacts to numbered messages by turning pages and restarting reading
 * after short delays. Throughout, a pager index plus pageOffset gives the catalogue's page number.
 */
package com.example.kingsunlibrary.ReadingZoomActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kingsunlibrary.Base.BaseActivity;
import com.example.kingsunlibrary.LibMain.LibMainActivity;
import com.example.kingsunlibrary.LibMain.bean.DialogButtonConfig;
import com.example.kingsunlibrary.R;
import com.example.kingsunlibrary.ReadingZoomActivity.adapter.CatalogueExpandableAdapter;
import com.example.kingsunlibrary.ReadingZoomActivity.adapter.ReadingPageAdapter;
import com.example.kingsunlibrary.ReadingZoomActivity.adapter.ReadingViewPager;
import com.example.kingsunlibrary.ReadingZoomActivity.adapter.SpeedRateAdapter;
import com.example.kingsunlibrary.Widget.PageLayoutZoom;
import com.example.kingsunlibrary.Widget.PopWindowSpeedRateList;
import com.example.kingsunlibrary.application.Kingsun;
import com.example.kingsunlibrary.dao.Catalogue;
import com.example.kingsunlibrary.dao.PointreadPageTranslate;
import com.example.kingsunlibrary.eventbus.FirstEventMsg;
import com.example.kingsunlibrary.percent.PerRelativeLayout;
import com.example.kingsunlibrary.utils.AppUtils;
import com.example.kingsunlibrary.utils.AudioPlayerUtils;
import com.example.kingsunlibrary.utils.DensityUtils;
import com.example.kingsunlibrary.utils.DialogHelper;
import com.example.kingsunlibrary.utils.JsonLoader;
import com.example.kingsunlibrary.utils.PayUtils;
import com.example.kingsunlibrary.utils.ServerConfig;
import com.example.kingsunlibrary.utils.StatusBarUtils;
import com.example.kingsunlibrary.utils.ToastUtils;
import com.example.kingsunlibrary.utils.TranslateLoader;
import com.peldevia.paypkg.cipher.CipherFacade;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import unnamed.EventBusHelper;

/**
 * Acts as its own listener for pager changes, adapter turn callbacks, clicks, pager touches and
 * speed-list item clicks. Nearly all playback state therefore lives in the fields below, and much
 * of it is static, so it is shared with any later instance until onDestroy resets it.
 */
@SuppressLint("NewApi")
public class ReadingZoomActivity extends BaseActivity implements ViewPager.OnPageChangeListener,ReadingPageAdapter.OnTurnListener,View.OnClickListener,View.OnTouchListener, AdapterView.OnItemClickListener{
    /**
     * Sets up only the window, status bar and event registration here. The pager, handler and
     * views are built once the catalog event reaches onMessageEvent. guideShown is set only in
     * initViews. The guide is therefore skipped at this check only if that event has already been
     * handled and its starting page was past the free limit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        StatusBarUtils.with(this).setColor(getResources().getColor(R.color.color_dialog_cyan)).init();
        // Kept so handler cases and toasts can pass the activity where `this` would refer to the
        // Handler or a Runnable.
        activity = this;
        Kingsun.addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBusHelper.getInstance().register(this);

        // The boxed result is checked for null, so a missing "lingdao" value and a false one both
        // lead to the guide dialog. Only a stored true skips it.
        Boolean bool = AppUtils.getBoolean(this, "lingdao");
        if (!guideShown) {
            if (bool == null || (bool != null && !bool)) {
                DialogHelper.showGuideDialog(this);
            }
        }
    }

    /**
     * Runs on the main thread for every FirstEventMsg. That includes the sticky one pending at
     * registration and each one that jumpToSection posts, so each catalog jump rebuilds the
     * handler, adapter and listeners. The call order is required. applyCatalogMsg sets the offsets
     * and freePageLimit that initViews reads. initHandler must replace handler before initViews
     * gives it to the new adapter and to the limit dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FirstEventMsg event) {
        applyCatalogMsg(event);
        initHandler();
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The selection, mode and page statics outlive this activity, so they are put back here to the
     * values a fresh session expects: -1 for page indices and 0 for modes. Without this, the next
     * reading screen would open still in the old mode with the old fudu range marked.
     */
    @Override
    protected void onDestroy() {
        CipherFacade.clearCache("diandu");
        super.onDestroy();
        redFrameState = 0;
        playMode = 0;
        lastPageIndex = -1;
        singlePageIndex = -1;
        selectedEndPage = -1;
        selectedStartPage = -1;
        lastSelectedPage = -1;
        firstSelectedPage = -1;
        firstButtonConfig = null;
        endButtonConfig = null;
        fuduReadingIndex = -1;
        // These resets use pageAdapter directly, so they rely on initViews having run at least
        // once in this activity.
        pageAdapter.selectStart = -1;
        pageAdapter.selectEnd = -1;
        pageAdapter.fuduStart = -1;
        pageAdapter.fuduEnd = -1;
        // currentPageLayout stays null until some page view has been looked up, which is why only
        // this block is guarded.
        if (currentPageLayout != null) {
            currentPageLayout.choose_red_show = true;
            currentPageLayout.showEndPopupWindow = true;
            currentPageLayout.firstdialogConfig = null;
            currentPageLayout.endDialogButtonConfig = null;
            currentPageLayout.tag_FUdu = false;
            currentPageLayout.removeAll = false;
            currentPageLayout.currentFUDUpage = -1;
            currentPageLayout.firstFuDuPage = -1;
            currentPageLayout.endFuDuPage = -1;
            currentPageLayout.red_state = true;
            currentPageLayout.showEndPopupWindow = true;
            currentPageLayout.fuduState = false;
            currentPageLayout.FirstOrCurrentPage = true;
            currentPageLayout.redOrblue = true;
        }
        // Writes loop mode 1 to "readingMode". The next session's first initViews reads it back
        // into loopMode, so a new screen always starts in continuous play.
        AppUtils.setInt(this, "readingMode", 1);
        EventBusHelper.getInstance().unregister(this);
        // Stops audio and, if the play tag says playing, clears the tag and drops queued reading
        // messages so nothing restarts after destruction.
        stopReading();
    }
    /**
     * Builds or rebuilds the reading screen from the fields set by applyCatalogMsg. The start
     * index is the section's starting page, or the chapter's when there is no section, minus
     * pageOffset. Example: pageOffset 10 and a section starting at page 45 give index 35. For a
     * non-VIP catalogue with freePageLimit 29, that index is past the limit, so the load dialog
     * opens and guideShown is set.
     */
    private void initViews() {
        moduleNames = Arrays.asList(getResources().getStringArray(R.array.reading_module));
        // loopMode is read from preferences only on the first build, while viewPager is still
        // null. A rebuild after a catalog jump keeps the loop mode chosen by setReadingMode.
        if (viewPager == null) {
            loopMode = AppUtils.getInt(this, "readingMode");
        }
        topBar = (PerRelativeLayout) findViewById(R.id.rl_reading_topBar);
        backButton = (ImageButton) findViewById(R.id.ib_reading_back);
        titleText = (TextView) findViewById(R.id.tv_reading_title);
        viewPager = (ReadingViewPager) findViewById(R.id.rvp_reading_page);
        translateText = (TextView) findViewById(R.id.tv_translate);
        int index = 0;
        Catalogue currentCatalogue = LibMainActivity.currentCatalogue;
        // section is null when a whole chapter was opened. The limit test compares the same
        // rebased start that becomes the pager index.
        if (section == null) {
            index = chapter.getStartingPage() - pageOffset;
            if (!currentCatalogue.IsVip) {
                if (freePageLimit < chapter.getStartingPage() - pageOffset) {
                    DialogHelper.showLoadDialog(this, handler);
                    guideShown = true;
                }
            }
        } else {
            index = section.getStartingPage() - pageOffset;
            if (!currentCatalogue.IsVip) {
                if (freePageLimit < section.getStartingPage() - pageOffset) {
                    DialogHelper.showLoadDialog(this, handler);
                    guideShown = true;
                }
            }
        }
        Kingsun.addActivity(this);

        // A new adapter is created on every catalog event. It gets both page offsets and the
        // current handler, so it always holds the handler made by the initHandler call just
        // before.
        pageAdapter = new ReadingPageAdapter(this, viewPager, pageOffset, endPageOffset,handler);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(index, false); //false:没有动画
        playButton = (ImageButton) findViewById(R.id.ib_reading_play1);
        redFrameButton = (ImageButton) findViewById(R.id.ib_show_redFrame);
        modeButton = (ImageButton) findViewById(R.id.ib_four_mode);
        modeTitle = (TextView) findViewById(R.id.four_mode_title);
        bottomModeLayout = (PerRelativeLayout) findViewById(R.id.rl_reading_bottom_mode);
        speedRateLayout = (PerRelativeLayout) findViewById(R.id.rl_speedRate);
        speedRateText = (TextView) findViewById(R.id.tv_speedRate);

        int currentItem = viewPager.getCurrentItem();
        DensityUtils densityUtils = new DensityUtils(this);
        // On phones the pager is sized to the screen width with -1 (MATCH_PARENT) height, pinned
        // to the top, centred, and pushed down by the margin from DensityUtils. Tablets keep the
        // layout from the XML.
        if (!densityUtils.isTablet()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(densityUtils.getScreenWidth(), -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = densityUtils.getTopMargin();
            viewPager.setLayoutParams(layoutParams);
        }
        backButton.setOnClickListener(this);
        // The play button's tag is the playing flag as a Boolean. Many methods cast it with
        // (boolean), so it must be set here before any click, page change or stopReading reads it.
        playButton.setTag(false);
        playButton.setOnClickListener(this);
        redFrameButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // A chapter opened without a section shows only its first-level title. Otherwise AppUtils
        // joins the chapter and section titles.
        if (section == null) {
            titleText.setText(chapter.getFirstTitle());
        } else {
            titleText.setText(AppUtils.joinTitles(chapter.getFirstTitle(), section.getSecondTitle()));
        }
        titleText.setOnClickListener(this);
        viewPager.setOnTouchListener(this);
        modeButton.setOnClickListener(this);
        modeTitle.setOnClickListener(this);
        pageAdapter.setOnTurnListener(this);
        speedRateLayout.setOnClickListener(this);
        bottomBar = (PerRelativeLayout) findViewById(R.id.rl_reading_bottomBar);
        // Re-anchors a showing mode popup when the bottom bar is laid out again, by dismissing it
        // and showing it at the same offset from modeTitle. The y offset is -1.8 times modeTitle's
        // height. For a 50 px title that is -90, so the popup's top sits 40 px above the title's
        // top instead of below it.
        bottomBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow.showAsDropDown(modeTitle, 0, (int) (modeTitle.getHeight() * -1.8));
                }
            }
        });
        // The translation file path uses the stored course path plus a separator. showTranslate
        // checks translates for null, so a failed load only disables translations.
        String filePath = AppUtils.getString(this, "currCoursePath") + File.separator + "reciteTranslate.json";
        translates = TranslateLoader.load(filePath);
    }

    /**
     * Creates the main-thread handler that drives playback. Each case reads msg.what and works on
     * the pager, the current page layout and the static range fields. Each catalog event replaces
     * handler with a new instance, so later removeMessages calls reach only messages queued on the
     * newest one.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Looks up the current page layout through the pager child whose id equals the
                    // current item and its tag, clears its frames with removeFrame2, starts
                    // autoReading and installs the translation callback. onPageSelected queues
                    // this message one second after a page change while playing.
                    case 1048579:
                        View view = viewPager.findViewById(viewPager.getCurrentItem());
                        if (view != null) {
                            currentPageLayout = (PageLayoutZoom) view.getTag();
                        }
                        if (currentPageLayout == null) return;
                        currentPageLayout.removeFrame2();
                        currentPageLayout.autoReading();
                        showTranslate();
                        break;
                    // Picks where playback continues after a page. A non-VIP catalogue at or past
                    // freePageLimit stops and shows the load dialog. With loopMode 0 the pager
                    // wraps inside the current chapter or section. Otherwise it advances until the
                    // last adapter page and then stops.
                    case 1048580:
                        // This test uses >=, while onPageSelected blocks only indices greater than
                        // the limit. Playback therefore halts on the last free page, even though
                        // the user may still view it.
                        if (viewPager.getCurrentItem() >= freePageLimit&&!LibMainActivity.currentCatalogue.IsVip) {
                            stopReading();
                            DialogHelper.showLoadDialog(activity,handler);
                            return;
                        }
                        if (loopMode == 0) {
                            if (section == null) {
                                // The page number here is the index plus pageOffset. The pager
                                // advances until that reaches the chapter's ending page and then
                                // returns to the chapter's start. Example: pageOffset 10 and a
                                // chapter spanning pages 20 to 25 put index 15 at page 25, so the
                                // pager jumps back to index 10. On the last adapter page the pager
                                // stays put, but reading still restarts below.
                                if (viewPager.getCurrentItem() < ReadingZoomActivity.this.pageAdapter.getCount() - 1) {
                                    if (viewPager.getCurrentItem() + pageOffset < chapter.getEndingPage()) {
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                    } else {
                                        viewPager.setCurrentItem(chapter.getStartingPage() - pageOffset, true);
                                    }
                                }
                                // The runnable reads currentPageLayout when it fires one second
                                // later. By then onPageSelected has pointed that field at the page
                                // the pager moved to.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playButton.setBackgroundResource(R.drawable.bg_button_play);
                                        currentPageLayout.autoReading();
                                    }
                                }, 1000);
                                break;
                            } else if (viewPager.getCurrentItem() + catalogs.get(0).getStartingPage() < section.getEndingPage()) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                            } else {
                                viewPager.setCurrentItem(section.getStartingPage() - pageOffset, true);
                            }
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playButton.setBackgroundResource(R.drawable.bg_button_play);
                                    currentPageLayout.autoReading();
                                }
                            }, 1000);
                            break;
                        } else {
                            // In continuous mode the pager moves forward one page and reading
                            // resumes after one second. On the final adapter page playback stops
                            // instead of wrapping.
                            if (viewPager.getCurrentItem() < ReadingZoomActivity.this.pageAdapter.getCount() - 1) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playButton.setBackgroundResource(R.drawable.bg_button_play);
                                        currentPageLayout.autoReading();
                                    }
                                }, 1000);
                            } else {
                                stopReading();
                            }
                        }
                        break;
                    // Shows the stopped-state icon. Only when playing, it also clears the playing
                    // flag and removes the three queued reading messages, so no pending page turn
                    // or restart starts audio again.
                    case 1048581:
                        playButton.setBackgroundResource(R.drawable.bg_button_pause);
                        if ((boolean) playButton.getTag()) {
                            playButton.setTag(false);
                            handler.removeMessages(1048579);
                            handler.removeMessages(1048580);
                            handler.removeMessages(1048672);
                        }
                        break;
                    // msg.obj is cast to String for the learn-timeout dialog. A sender must put a
                    // String there or the cast throws ClassCastException.
                    case 1048646:
                        Object obj = msg.obj;
                        DialogHelper.showLearnTimeoutDialog(ReadingZoomActivity.this, (String) obj, handler);
                        break;
                    // Records the start of a fudu range. The pager index goes into
                    // selectedStartPage and msg.arg1 into firstSelectedPage, and the adapter marks
                    // both. The end hint popup appears only while the layout's showEndPopupWindow
                    // is true; the mode-3 play click sets it false.
                    case 1048656:
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        if (currentPageLayout != null) {
                            currentPageLayout.choose_red_show=true;
                            currentPageLayout.invalidate();
                        }
                        // selectedStartPage is the pager index at the moment the message is
                        // handled, not a value sent in the message.
                        selectedStartPage = viewPager.getCurrentItem();
                        firstSelectedPage = msg.arg1;
                        pageAdapter.markStart(selectedStartPage, firstSelectedPage);
                        if (currentPageLayout.showEndPopupWindow) {
                            showEndPopup();
                        }
                        lastPageIndex = viewPager.getCurrentItem();
                        break;
                    // Records the end of the range the same way, with msg.arg1 in
                    // lastSelectedPage. It re-enables the play button that entering mode 3
                    // disabled, and closes the end hint.
                    case 1048660:
                        selectedEndPage = viewPager.getCurrentItem();
                        lastSelectedPage = msg.arg1;
                        DialogButtonConfig button = (DialogButtonConfig) msg.obj;
                        playButton.setEnabled(true);
                        pageAdapter.markEnd(selectedEndPage, lastSelectedPage);
                        if (popupWindow!=null){
                            if (popupWindow.isShowing()){
                                popupWindow.dismiss();
                            }
                        }
                        break;
                    // Begins fudu playback on the current page with the stored range and the
                    // current index as the page to play, after refreshing currentPageLayout from
                    // the pager.
                    case 1048672:
                        View rangePageView = viewPager.findViewById(viewPager.getCurrentItem());
                        if (rangePageView != null) {
                            currentPageLayout = (PageLayoutZoom) rangePageView.getTag();
                        }
                        if (currentPageLayout == null) return;
                        fuduReadingIndex = viewPager.getCurrentItem();
                        currentPageLayout.fuduReading(firstSelectedPage, lastSelectedPage, selectedStartPage, selectedEndPage, fuduReadingIndex);
                        showTranslate();
                        break;
                    // Moves playback to the next page of the range, or back to selectedStartPage
                    // after selectedEndPage, and calls fuduReading with the new index. Example:
                    // with a range of indices 12 to 14, at 12 the pager moves to 13 and reading
                    // continues at once. At 14 it returns to 12 and reading resumes after one
                    // second.
                    case 1048675:
                        currentPageLayout.fuduState=true;
                        if (viewPager.getCurrentItem() < selectedEndPage) {
                            int currentIndex = viewPager.getCurrentItem() + 1;
                            viewPager.setCurrentItem(currentIndex, true);
                            currentPageLayout.fuduReading(firstSelectedPage, lastSelectedPage, selectedStartPage, selectedEndPage, currentIndex);
                        } else {
                            viewPager.setCurrentItem(selectedStartPage, true);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentPageLayout.fuduReading(firstSelectedPage, lastSelectedPage, selectedStartPage, selectedEndPage, selectedStartPage);

                                }
                            }, 1000);
                        }

                        break;
                    // Sets only the stopped-state icon and leaves the playing flag and queued
                    // messages alone.
                    case 1048850:
                        playButton.setBackgroundResource(R.drawable.bg_button_pause);
                        break;
                    // While playing, this drops queued reading messages but keeps the flag and
                    // icon, so the button still shows playing.
                    case 1048853:
                        if ((boolean) playButton.getTag()) {
                            handler.removeMessages(1048579);
                            handler.removeMessages(1048580);
                            handler.removeMessages(1048672);
                        }
                        break;
                    // Advances one page and restarts danju from index 0 on the new page's layout.
                    // On the last adapter page it stops playback and returns before touching any
                    // layout.
                    case 1048855:
                        if (viewPager.getCurrentItem() < ReadingZoomActivity.this.pageAdapter.getCount() - 1) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);

                        } else {
                            stopReading();
                            return;
                        }
                        View nextPageView = viewPager.findViewById(viewPager.getCurrentItem());
                        if (nextPageView != null) {
                            currentPageLayout = (PageLayoutZoom) nextPageView.getTag();
                        }
                        if (currentPageLayout == null) return;
                        currentPageLayout.index = 0;
                        currentPageLayout.danju();
                        showTranslate();
                        break;
                    // Saves the current pager index and the layout's index, and sets fromStart
                    // false. The next mode-3 play click then resumes at that page and position
                    // instead of at selectedStartPage.
                    case 1048857:
                        View savedPageView = viewPager.findViewById(viewPager.getCurrentItem());
                        if (savedPageView != null) {
                            currentPageLayout = (PageLayoutZoom) savedPageView.getTag();
                        }
                        savedFrameIndex = currentPageLayout.index;
                        fromStart = false;
                        savedPageIndex = viewPager.getCurrentItem();
                        break;

                    // Hands off to PayUtils.goPay and then stops any playing audio and queued
                    // reading.
                    case 1048864:
                        PayUtils.goPay();
                        stopReading();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    //声明全局变量
    PerRelativeLayout topBar;
    /**
     * View references are looked up again in initViews on every catalog event, so they always
     * belong to the current layout.
     */
    PerRelativeLayout bottomBar;
    TextView translateText;
    private ImageButton backButton, playButton, redFrameButton, modeButton;
    private TextView titleText,modeTitle;
    private TextView speedRateText;
    /**
     * Recreated by initViews. Its selectStart/selectEnd and fuduStart/fuduEnd fields are reset to
     * -1 whenever the range is cleared.
     */
    private ReadingPageAdapter pageAdapter;
    private ReadingViewPager viewPager;

    private Handler handler;
    private PopWindowSpeedRateList speedRatePopup;
    private PerRelativeLayout bottomModeLayout;
    private PerRelativeLayout speedRateLayout;
    /**
     * Filled by applyCatalogMsg. catalogs.get(0).getStartingPage() is the base used to rebase
     * pages in updateTitle and jumpToSection. section is null for a whole-chapter view, and
     * updateTitle replaces it as the user pages.
     */
    private List<Catalogue.CatalogBean> catalogs;
    private Catalogue.CatalogBean chapter;
    private Catalogue.CatalogBean.ConfiglistBean section;
    private List<String> moduleNames;

    //声明数据变量
    public static int redFrameState = 0;
    /**
     * playMode is moved one step per tap by setReadingMode: 0 to 1 to 2 to 3 and back to 0.
     * onClick plays mode 3 as fuduReading, mode 2 as danju, and modes 0 and 1 as autoReading. Like
     * redFrameState, it is static, so it survives until onDestroy resets it.
     */
    public static int playMode = 0;

    /**
     * Refreshed before most uses from the tag of the pager child whose id equals the current item.
     * It can be null before any page is laid out.
     */
    private PageLayoutZoom currentPageLayout;

    private final String logTag = "ReadingActivity";
    /**
     * Touch-down position used by onTouch to measure horizontal travel.
     */
    float downX = 0, downY = 0;


    /**
     * Subtracted from a catalogue page number to give a pager index, and added back to get the
     * page number. It comes from the event's sPage, and jumpToSection always sends the first
     * chapter's start there.
     */
    int pageOffset = 0;
    int endPageOffset = 0;
    /**
     * The range ends are kept in two forms. firstSelectedPage and lastSelectedPage hold msg.arg1
     * from the start and end messages, and selectedStartPage and selectedEndPage hold pager
     * indices. -1 means unset; each is passed together to fuduReading.
     */
    public static int firstSelectedPage = -1;
    public static int lastSelectedPage = -1;
    public static int selectedStartPage = -1;
    public static int selectedEndPage = -1;
    public static DialogButtonConfig firstButtonConfig;
    public static DialogButtonConfig endButtonConfig;
    public static int lastPageIndex = -1;

    /**
     * Static, so the 500 ms click window in isClickAllowed is shared across instances.
     */
    public static long lastClickTime;
    /**
     * Holds whichever mode hint popup was shown last, from showLoadingPopup, showEndPopup or
     * showTimedPopup. Play, back, mode changes and the catalog all dismiss it before continuing.
     */
    private PopupWindow popupWindow;

    private PopupWindow secondPopupWindow;
    /**
     * Set from the "readingMode" preference on the first build. setReadingMode switches it. Case
     * 1048580 reads it to choose between wrapping and advancing.
     */
    private int loopMode = 1;
    //0:单元循环 1:连续播放（课本循环）
    private int singlePageIndex = -1;

    /**
     * -1 means no fudu page is being read. Mode changes and catalog jumps put it back to -1.
     */
    private int fuduReadingIndex = -1;
    /**
     * With savedFrameIndex, this holds the page and in-page position stored by case 1048857. The
     * resumed play click puts both back to -1.
     */
    private int savedPageIndex = -1;
    private List<PointreadPageTranslate> translates;
    private int savedFrameIndex = -1;
    public static String productId = "YOUR_PRODUCT_ID";
    /**
     * True makes a mode-3 play start at selectedStartPage. Case 1048857 clears it, and the resumed
     * play sets it back.
     */
    public boolean fromStart = true;
    Activity activity;

    /**
     * Copies the event's catalogue data into fields and derives freePageLimit, the highest pager
     * index a non-VIP catalogue may show. A MaxUserUinitNum of 0 gives a limit of 0, so
     * onPageSelected lets such users view only index 0.
     */
    private void applyCatalogMsg(FirstEventMsg msg) {
        catalogs = msg.getStairs();
        chapter = msg.getStair();
        section = msg.getSecondary();
        pageOffset = msg.getsPage();
        endPageOffset = msg.getePage();

        // Reads the limit count from the catalogue that LibMainActivity holds statically, so that
        // must be set before any catalog event arrives.
        int MaxUserUinitNum = LibMainActivity.currentCatalogue.MaxUserUinitNum;
        if (MaxUserUinitNum==0){
            freePageLimit=0;
        }else{
            Catalogue currentCatalogue = LibMainActivity.currentCatalogue;
            int temp=0;
            for(int i=0;i<currentCatalogue.getCatalog().size();i++) {
                int lenth = currentCatalogue.getCatalog().get(i).getConfiglist().size();
                temp=temp+lenth;
                if(temp>MaxUserUinitNum){
                    // Walks the chapters adding up their section counts until the total passes
                    // MaxUserUinitNum. It then takes the start page of the section picked inside
                    // that chapter, rebases it to pager indices and subtracts one, giving the last
                    // free pager index. Example: chapters of 3 and 4 sections, a limit of 5, and a
                    // first chapter starting at page 10. The total reaches 7 in the second
                    // chapter, so index 4-(7-5)=2 is picked; if that section starts at page 40,
                    // the limit is 40-10-1=29. If the total never passes the count, freePageLimit
                    // keeps its previous value.
                    freePageLimit=currentCatalogue.getCatalog().get(i).getConfiglist().get(lenth-(temp-MaxUserUinitNum)).getStartingPage()-currentCatalogue.getCatalog().get(0).getStartingPage()-1;
                    break;
                }
            }
        }

    }

    /**
     * Installs a callback on the current page layout. When the layout reports a position, the
     * translation entry for page index + pageOffset is found and its Chinese text at that position
     * is shown. A null list, an unknown page, a null sentence list or a position past its end
     * leaves the previous text in place.
     */
    public void showTranslate() {
        if (currentPageLayout == null) return;
        currentPageLayout.setTranslateText(new PageLayoutZoom.TranslateText() {
            @Override
            public void doShowPosition(int pos) {
                // Example: index 35 with pageOffset 10 looks up the entry for page 45.
                int realPageIndex = viewPager.getCurrentItem() + pageOffset;
                if (translates != null) {
                    PointreadPageTranslate tmpTranslate = new PointreadPageTranslate(realPageIndex);
                    // indexOf matches the probe object built from the page number, so the lookup
                    // depends on how PointreadPageTranslate defines equals.
                    int index = translates.indexOf(tmpTranslate);
                    if (index != -1) {
                        if (translates.get(index).getReciteTranslates() != null) {
                            if (pos < translates.get(index).getReciteTranslates().size()) {
                                String text = translates.get(index).getReciteTranslates().get(pos).getChineseText();
                                translateText.setText(text);
                                translateText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Every click first re-enables the play button. This undoes a disable from entering mode 3 or
     * from a drag, then the click is dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        playButton.setEnabled(true);
        int id = view.getId();
        if (id == R.id.rl_speedRate) {
            showSpeedRateMenu();
        } else if (id == R.id.ib_reading_back) {
            AudioPlayerUtils.stop();
            finish();
        } else if (id == R.id.tv_reading_title) {
            pausePlayback();
            showCatalogPopup();
        } else if (id == R.id.ib_reading_play1) {
            // Taps on play closer than 500 ms apart are ignored, so a double tap cannot start and
            // stop playback at once.
            if (isClickAllowed()) {
                Log.e("four_mode", "four_mode " + this.playMode);
                // A false tag means nothing is playing, so this branch starts playback. The tag is
                // flipped to true before the mode is chosen.
                if (!(boolean) view.getTag()) {
                    if (popupWindow!=null){
                        if (popupWindow.isShowing()){
                            popupWindow.dismiss();
                        }
                    }
                    if (secondPopupWindow!=null){
                        if (secondPopupWindow.isShowing()){
                            secondPopupWindow.dismiss();
                        }
                    }
                    view.setTag(true);
                    view.setBackgroundResource(R.drawable.bg_button_play);
                    // Mode 3 stops current audio, applies the red frame setting, flags the layout
                    // to remove everything, shows a one-second hint and then starts fudu reading.
                    // It moves the pager first and waits 500 ms before calling fuduReading on
                    // whatever layout is current then.
                    if (3==playMode){
                        View pageView = viewPager.findViewById(viewPager.getCurrentItem());
                        if (pageView != null) {
                            currentPageLayout = (PageLayoutZoom) pageView.getTag();
                        }
                        AudioPlayerUtils.stop();
                        if (currentPageLayout == null) return;
                        showTranslate();
                        currentPageLayout.removeFrame();
                        if (redFrameState ==0){
                            currentPageLayout.choose_red_show=true;
                            currentPageLayout.invalidate();
                        }else{
                            currentPageLayout.choose_red_show=false;
                            currentPageLayout.invalidate();
                        }
                        currentPageLayout.removeAll=true;
                        currentPageLayout.tag_FUdu=false;
                        currentPageLayout.choose_again_kaishi=false;
                        showTimedPopup();
                        currentPageLayout.showEndPopupWindow=false;
                        // Starting fresh plays the range from its first page index. Otherwise the
                        // position saved by case 1048857 is restored, but only if one was saved.
                        if (fromStart){
                            viewPager.setCurrentItem(selectedStartPage,true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentPageLayout.fuduReading(firstSelectedPage, lastSelectedPage, selectedStartPage, selectedEndPage, selectedStartPage);
                                }
                            }, 500);
                        }else{
                            // After resuming, the saved indices go back to -1 and fromStart
                            // returns to true, so the next play starts the range from the
                            // beginning.
                            if (savedPageIndex!=-1){
                                viewPager.setCurrentItem(savedPageIndex,true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentPageLayout.index=savedFrameIndex;
                                        currentPageLayout.fuduReading(firstSelectedPage, lastSelectedPage, selectedStartPage, selectedEndPage, savedPageIndex);
                                        savedFrameIndex=-1;
                                        savedPageIndex=-1;
                                        fromStart = true;
                                    }
                                }, 500);
                            }

                        }
                        // These flags are set immediately, before the delayed runnables above run.
                        currentPageLayout.forSingle=true;
                        currentPageLayout.fuduState=true;
                    }
                    else if (2 == playMode) {
                        View pageView = viewPager.findViewById(viewPager.getCurrentItem());
                        if (pageView != null) {
                            currentPageLayout = (PageLayoutZoom) pageView.getTag();
                        }
                        if (currentPageLayout == null) return;
                        showTranslate();
                        if (redFrameState==0){
                            currentPageLayout.choose_red_show=true;
                            currentPageLayout.invalidate();
                        }else{
                            currentPageLayout.choose_red_show=false;
                            currentPageLayout.invalidate();
                        }
                        currentPageLayout.index = 0;
                        currentPageLayout.danju();
                    } else {
                        View pageView = viewPager.findViewById(viewPager.getCurrentItem());
                        if (pageView != null) {
                            currentPageLayout = (PageLayoutZoom) pageView.getTag();
                        }
                        if (currentPageLayout == null) return;
                        showTranslate();
                        if (redFrameState==0){
                            currentPageLayout.choose_red_show=true;
                            currentPageLayout.invalidate();
                        }else{
                            currentPageLayout.choose_red_show=false;
                            currentPageLayout.invalidate();
                        }
                        currentPageLayout.reset();
                        currentPageLayout.autoReading();
                    }

                } else {
                    //暂停!
                    if (playMode != 2)
                        ToastUtils.show(activity, "停止", 160);
                    // Stopping clears the flag, shows the stopped icon and removes queued reading
                    // and fudu messages. A toast appears only outside mode 2.
                    view.setTag(false);
                    view.setBackgroundResource(R.drawable.bg_button_pause);
                    handler.removeMessages(1048579);
                    handler.removeMessages(1048580);
                    AudioPlayerUtils.stop();
                    currentPageLayout.removeFrame();
                    handler.removeMessages(1048672);
                }
            }
        } else if (id == R.id.tv_show_redFrame || id == R.id.ib_show_redFrame) {
            View pageView = viewPager.findViewById(viewPager.getCurrentItem());
            if (pageView != null) {
                currentPageLayout = (PageLayoutZoom) pageView.getTag();
            }
          // redFrameState 0 means choose_red_show is set true, and 1 means it is set false. It is
          // static and shared with later instances until onDestroy resets it.
          if(redFrameState==0){
              if (currentPageLayout!=null){
                  currentPageLayout.redOrblue = false;
                  currentPageLayout.removeFrame2();
                  currentPageLayout.invalidate();
              }

              redFrameState = 1;
              redFrameButton.setBackgroundResource(R.drawable.choose_false);
          }else{
              if (currentPageLayout!=null){
                  currentPageLayout.redOrblue=true;
                  currentPageLayout.removeFrame2();
                  currentPageLayout.invalidate();
              }
              redFrameState = 0;
              redFrameButton.setBackgroundResource(R.drawable.choose_true);
          }
        } else if (id == R.id.four_mode_title || id == R.id.ib_four_mode) {
            setReadingMode(this.playMode);
        }
    }

    /**
     * Moves to the mode after pMode. From 0 it sets loopMode 0 so playback wraps within the
     * chapter or section. From 1 it switches to danju, at once if playing. From 2 it clears the
     * range and disables play until an end is chosen. From 3 it clears all range state and returns
     * to continuous play with loopMode 1.
     */
    private void setReadingMode(int pMode) {
        switch (pMode) {
            case 0:
                playMode = 1;
                singlePageIndex = viewPager.getCurrentItem();
                loopMode = 0;
                modeButton.setImageResource(R.drawable.danyuanxunhuan);
                modeTitle.setText(R.string.danyuanxunhuan);
                break;
            case 1:
                playMode = 2;
                loopMode = 1;
                modeButton.setImageResource(R.drawable.danjuxunhuan);
                // If playing, danju starts at once on the current page. The layout is used only
                // when the pager child is found.
                if (((Boolean) playButton.getTag())) {
                    View view = viewPager.findViewById(viewPager.getCurrentItem());
                    if (view != null) {
                        currentPageLayout = (PageLayoutZoom) view.getTag();
                        currentPageLayout.danju();
                    }
                }
                modeTitle.setText(R.string.danjuxunhuan);
                break;
            // selectedStartPage is not cleared here. The next range start message overwrites it.
            case 2:
                playMode = 3;
                AudioPlayerUtils.stop();
                firstSelectedPage=-1;
                lastSelectedPage=-1;
                selectedEndPage=-1;
                fuduReadingIndex=-1;
                playButton.setBackgroundResource(R.drawable.bg_button_pause);
                handler.removeMessages(1048579);
                handler.removeMessages(1048580);
                View pageView = viewPager.findViewById(viewPager.getCurrentItem());
                if (pageView != null) {
                    currentPageLayout = (PageLayoutZoom) pageView.getTag();
                }
                if (currentPageLayout!=null){
                    currentPageLayout.showEndPopupWindow=true;
                    currentPageLayout.removeFrame();
                }
                // Play stays disabled until case 1048660 records the range end, although any click
                // re-enables it in onClick.
                playButton.setEnabled(false);
                modeTitle.setText(R.string.fudu);
                modeButton.setImageResource(R.drawable.fudu);
                showLoadingPopup();
                break;
            // Leaving mode 3 dismisses the hint, clears both range forms on the activity and the
            // adapter, and resets the layout's fudu fields.
            case 3:
                if (popupWindow!=null){
                    if (popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                }
                playMode=0;
                firstButtonConfig=null;
                endButtonConfig=null;
                handler.removeMessages(1048672);
                handler.removeMessages(1048675);
                // The tag is set true first so that stopReading takes its playing branch and
                // clears the tag, the icon, the queued messages and the frame. stopReading is
                // reached only when currentPageLayout is not null.
                playButton.setTag(true);
                selectedStartPage=-1;
                selectedEndPage=-1;
                pageAdapter.selectStart=-1;
                pageAdapter.selectEnd=-1;
                if (currentPageLayout!=null) {
                    currentPageLayout.firPos=-1;
                    currentPageLayout.endPos=-1;
                    currentPageLayout.endPosition=-1;
                    currentPageLayout.firstPosition=-1;
                    currentPageLayout.showEndPopupWindow = true;
                    currentPageLayout.firstdialogConfig = null;
                    currentPageLayout.endDialogButtonConfig = null;
                    currentPageLayout.tag_FUdu = false;
                    currentPageLayout.removeAll = false;
                    currentPageLayout.currentFUDUpage = -1;
                    currentPageLayout.firstFuDuPage = -1;
                    currentPageLayout.endFuDuPage = -1;
                    currentPageLayout.red_state = true;
                    currentPageLayout.showEndPopupWindow = true;
                    currentPageLayout.fuduState = false;
                    currentPageLayout.FirstOrCurrentPage = true;
                    stopReading();
                }
                // There is no break here. Falling into default does nothing more.
                playButton.setEnabled(true);
                loopMode=1;
                modeButton.setImageResource(R.drawable.lianxu);
                modeTitle.setText(R.string.lianxu);
            default:
                break;
        }

    }

    /**
     * Builds a new speed popup on each tap and places it 3 px below the speed layout. Item clicks
     * go to onItemClick, which maps positions to speeds.
     */
    private void showSpeedRateMenu() {
        speedRatePopup = new PopWindowSpeedRateList(this);
        ListView listView = (ListView) speedRatePopup.getPopWindowView().findViewById(R.id.list_speed_rate);
        SpeedRateAdapter adapter = new SpeedRateAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        speedRatePopup.showAsDropDown(speedRateLayout, 0, 3);
    }

    /**
     * State 1 is ViewPager.SCROLL_STATE_DRAGGING. Outside mode 3, play is disabled while dragging
     * and enabled again on settling or idle; mode 3 leaves the button as the range selection set
     * it. In every mode a drag removes the current page's frame.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (playMode != 3) {
            if (state == 1) {
                playButton.setEnabled(false);
            } else {
                playButton.setEnabled(true);
            }
        }
        if (state == 1) {
            View view = viewPager.findViewById(viewPager.getCurrentItem());
            if (view != null) {
                currentPageLayout = (PageLayoutZoom) view.getTag();
            }
            if (currentPageLayout == null) return;
            currentPageLayout.removeFrame();
        }
    }

    /**
     * Set by initViews when the start page is past the free limit, which keeps onCreate from
     * stacking the guide dialog on the load dialog.
     */
    boolean guideShown = false;
    /**
     * Closes the mode hint, shows the stopped icon and stops reading. Unlike other dismiss paths,
     * it also nulls popupWindow.
     */
    public void pausePlayback() {
        if (popupWindow!=null){
            if (popupWindow.isShowing()){
                popupWindow.dismiss();
                popupWindow=null;
            }
        }
        playButton.setBackgroundResource(R.drawable.bg_button_pause);
        stopReading();
    }
    /**
     * Highest pager index a non-VIP catalogue may show. It stays 0 until applyCatalogMsg computes
     * it.
     */
    int freePageLimit=0;
    /**
     * For non-VIP catalogues, a page past freePageLimit shows the load dialog and snaps back to
     * the limit. Otherwise it updates the title and resets the new page's layout. Outside mode 3
     * it also clears the fudu state and, if playing, stops audio and queues message 1048579 for
     * one second later, so reading continues on the new page.
     */
    @Override
    public void onPageSelected(int position) {

        // Example: with a limit of 29, selecting index 30 shows the dialog and sets the pager to
        // 29. That triggers this method again for 29, which passes.
        if (position > freePageLimit&&!LibMainActivity.currentCatalogue.IsVip) {
            DialogHelper.showLoadDialog(this, handler);
            viewPager.setCurrentItem(freePageLimit);
            stopReading();
            return;
        }
        // Refreshes the title and section from the new index before the page layout is looked up.
        updateTitle(viewPager.getCurrentItem());
        View view = viewPager.findViewById(viewPager.getCurrentItem());
        if (view != null) {
            currentPageLayout = (PageLayoutZoom) view.getTag();
        }

        if (currentPageLayout != null) {
            currentPageLayout.reset();
            currentPageLayout.invalidate();
            currentPageLayout.removeFrame();
        }
        // In mode 3 the range state is kept across page changes, because fudu playback itself
        // turns pages within the range.
        if (playMode != 3) {
            if (currentPageLayout!=null){
                currentPageLayout.showEndPopupWindow=true;
                currentPageLayout.firstdialogConfig=null;
                currentPageLayout.endDialogButtonConfig=null;
                currentPageLayout.removeAll=false;
                currentPageLayout.currentFUDUpage=-1;
                currentPageLayout.firstFuDuPage=-1;
                currentPageLayout.endFuDuPage=-1;
                currentPageLayout.red_state=true;
                currentPageLayout.showEndPopupWindow=true;
                currentPageLayout.fuduState=false;
                AudioPlayerUtils.stop();
                if ((boolean) playButton.getTag()) {
                    playButton.setBackgroundResource(R.drawable.bg_button_pause);
                    handler.removeMessages(1048579);
                    handler.removeMessages(1048580);
                    if (currentPageLayout!=null){
                            currentPageLayout.removeFrame();
                    }

                }
            }
            // Earlier messages were removed just above, so one page change leaves exactly one
            // queued restart while playing.
            if ((boolean) playButton.getTag()) {
                handler.sendEmptyMessageDelayed(1048579, 1000);
                playButton.setBackgroundResource(R.drawable.bg_button_play);
            }
        }
        lastPageIndex = viewPager.getCurrentItem();
        if (currentPageLayout == null) return;
        // Reapplies the red frame setting, because the layout was just reset.
        if (redFrameState==0){
            currentPageLayout.choose_red_show=true;
            currentPageLayout.invalidate();
        }else{
            currentPageLayout.choose_red_show=false;
            currentPageLayout.invalidate();
        }
    }

    /**
     * Inflates the hint shown when entering mode 3 and shows it above modeTitle with the same -1.8
     * height offset used elsewhere.
     */
    private void showLoadingPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_load11, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] pos = new int[2];
        modeTitle.getLocationInWindow(pos);
        int x = pos[0];
        int y = pos[1];
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        popupWindow.update();
        popupWindow.showAsDropDown(modeTitle, 0, (int) (modeTitle.getHeight()*-1.8));
    }

    /**
     * Inflates the hint shown after a range start is chosen and anchors it the same way. It
     * overwrites popupWindow, so later dismiss calls reach this popup.
     */
    private void showEndPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_load22, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] pos = new int[2];
        modeTitle.getLocationInWindow(pos);
        int x = pos[0];
        int y = pos[1];
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        popupWindow.showAsDropDown(modeTitle, 0, (int) (modeTitle.getHeight()*-1.8));
    }

    /**
     * Shows the play hint for mode 3 and dismisses it after 1000 ms.
     */
    private void showTimedPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_load23, null);
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] pos = new int[2];
        modeTitle.getLocationInWindow(pos);
        float x = modeTitle.getX();
        float y = modeTitle.getY();
        int xx = pos[0];
        int yy = pos[1];
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        popupWindow.showAsDropDown(modeTitle, 0, (int) (modeTitle.getHeight()*-1.8));
        // The delayed task dismisses whatever popupWindow holds when it runs. If another hint
        // replaced it within that second, the newer one is closed instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow!=null){
                    if (popupWindow.isShowing()){
                        popupWindow.dismiss();
                        popupWindow=null;
                    }
                }

            }
        },1000);
    }

    /**
     * Shows the catalog as a two-level list with every group expanded, in a popup placed 250 px
     * above topBar's bottom edge. A chapter with no sections jumps on a group click. Otherwise a
     * section is chosen by child click. Both listeners return false, so the list still handles
     * expansion itself.
     */
    private void showCatalogPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.mulichehua, null);
        String coursePath = AppUtils.getString(this, "currCoursePath");
        String catalogPath = coursePath + "catalogue.json";
        try {
            // The catalogue path is the stored course path with "catalogue.json" appended
            // directly. A JSONException is only printed, and the popup still opens with catalogs.
            JsonLoader.load(catalogPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.muli_expandlistview);
        expandableListView.setGroupIndicator(null);
        CatalogueExpandableAdapter catalogueExpandableAdapter =
                new CatalogueExpandableAdapter(this, catalogs);
        expandableListView.setAdapter(catalogueExpandableAdapter);
        for (int i = 0; i < catalogueExpandableAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        // -2 is WRAP_CONTENT for both sizes. A transparent background drawable lets
        // setOutsideTouchable close the popup on an outside tap.
        final PopupWindow popup = new PopupWindow(view, -2, -2);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.showAsDropDown(topBar, 0, -250);
        popup.update();

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                {
                    //跳转到该章节第一页
                    if (catalogs.get(groupPosition).getConfiglist().size() == 0) {
                        jumpToSection(groupPosition, 0, true, popup);
                    }
                }

                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                jumpToSection(groupPosition, childPosition, false, popup);
                return false;
            }
        });

    }

    /**
     * Reads the catalogue again on each call instead of returning the freePageLimit field.
     * jumpToSection therefore checks the target page against the current MaxUserUinitNum.
     */
    public int getFreePageLimit() {
        int MaxUserUinitNum = LibMainActivity.currentCatalogue.MaxUserUinitNum;
        if (MaxUserUinitNum==0){
            return 0;
        }else{
            Catalogue currentCatalogue = LibMainActivity.currentCatalogue;
            int temp=0;
            for(int i=0;i<currentCatalogue.getCatalog().size();i++) {
                int lenth = currentCatalogue.getCatalog().get(i).getConfiglist().size();
                temp=temp+lenth;
                if(temp>MaxUserUinitNum){
                    // Same count as applyCatalogMsg, but returned instead of stored. It returns 0
                    // when MaxUserUinitNum is 0 or when the section total never passes it.
                    return currentCatalogue.getCatalog().get(i).getConfiglist().get(lenth-(temp-MaxUserUinitNum)).getStartingPage()-currentCatalogue.getCatalog().get(0).getStartingPage()-1;
                }
            }
            return 0;
        }
    }
    /**
     * For non-VIP catalogues, a target whose rebased start page is past the free limit opens the
     * load dialog and does nothing else. Otherwise a new FirstEventMsg is posted, and this
     * activity's own subscriber rebuilds the pager at the target. The current page's fudu and
     * selection state is then cleared, 500 ms later in mode 3, and the catalog popup is dismissed.
     */
    private void jumpToSection(int groupPosition, int childPosition, boolean group, PopupWindow popup) {
        if (!LibMainActivity.currentCatalogue.IsVip) {
            if (group) {
                // A chapter's start is rebased by the first chapter's starting page, while a
                // section below is rebased by pageOffset.
                int freePageLimit = getFreePageLimit();
                if (freePageLimit < catalogs.get(groupPosition).getStartingPage() - catalogs.get(0).getStartingPage()) {
                    DialogHelper.showLoadDialog(activity, handler);
                    return;
                }
            } else {
                int freePageLimit = getFreePageLimit();
                if (freePageLimit < catalogs.get(groupPosition).getConfiglist().get(childPosition).getStartingPage() - pageOffset) {
                    DialogHelper.showLoadDialog(activity, handler);
                    return;
                }
            }
        }
        FirstEventMsg msg = new FirstEventMsg();
        // sPage is always the first chapter's start. Example: a first chapter at page 10 and a
        // target section at page 45 give pageOffset 10 and a start index of 35 in initViews.
        msg.setsPage(catalogs.get(0).getStartingPage());
        msg.setePage(endPageOffset);
        msg.setStair(catalogs.get(groupPosition));
        if (group) {
            msg.setSecondary(null);
        } else {
            msg.setSecondary(catalogs.get(groupPosition).getConfiglist().get(childPosition));
        }
        msg.setStairs(catalogs);

        // Posting while registered delivers the event to onMessageEvent, which replaces the
        // handler, adapter and current index.
        EventBusHelper.getInstance().post(msg);

        // In mode 3 the range-start hint is shown again and play is disabled until a new range end
        // is chosen.
        if (playMode == 3) {
            showLoadingPopup();
            playButton.setEnabled(false);
        }
        View view = viewPager.findViewById(viewPager.getCurrentItem());
        if (view != null) {
            currentPageLayout = (PageLayoutZoom) view.getTag();
        }

        if (currentPageLayout != null) {
            currentPageLayout.reset();
            currentPageLayout.invalidate();
            currentPageLayout.removeFrame();
            if (playMode != 3) {
                if (currentPageLayout != null) {
                    currentPageLayout.showEndPopupWindow = true;
                    currentPageLayout.firstdialogConfig = null;
                    currentPageLayout.endDialogButtonConfig = null;
                    currentPageLayout.removeAll = false;
                    currentPageLayout.currentFUDUpage = -1;
                    currentPageLayout.firstFuDuPage = -1;
                    currentPageLayout.endFuDuPage = -1;
                    currentPageLayout.red_state = true;
                    currentPageLayout.showEndPopupWindow = true;
                    currentPageLayout.fuduState = false;
                    currentPageLayout.FirstOrCurrentPage = true;
                }
            } else {
                // The mode-3 reset waits 500 ms and then clears queued reading and fudu messages,
                // the range statics and the layout's fudu fields before stopping.
                // selectedStartPage is left for the next range start to overwrite.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReadingZoomActivity.this.handler.removeMessages(1048579);
                        ReadingZoomActivity.this.handler.removeMessages(1048580);
                        ReadingZoomActivity.this.handler.removeMessages(1048672);
                        ReadingZoomActivity.this.handler.removeMessages(1048675);
                        firstSelectedPage = -1;
                        lastSelectedPage = -1;
                        selectedEndPage = -1;
                        fuduReadingIndex = -1;
                        if (currentPageLayout != null) {
                            currentPageLayout.firPos=-1;
                            currentPageLayout.endPos=-1;
                            currentPageLayout.fuduState=false;
                            currentPageLayout.endPosition=-1;
                            currentPageLayout.firstPosition=-1;
                            currentPageLayout.showEndPopupWindow = true;
                            currentPageLayout.firstdialogConfig = null;
                            currentPageLayout.endDialogButtonConfig = null;
                            currentPageLayout.tag_FUdu = false;
                            currentPageLayout.removeAll = false;
                            currentPageLayout.currentFUDUpage = -1;
                            currentPageLayout.firstFuDuPage = -1;
                            currentPageLayout.endFuDuPage = -1;
                            currentPageLayout.red_state = true;
                            currentPageLayout.showEndPopupWindow = true;
                            currentPageLayout.fuduState = false;
                            currentPageLayout.FirstOrCurrentPage = true;
                            stopReading();
                        }
                    }
                }, 500);
            }
        }
        // Clears the adapter's range marks so the rebuilt pages show no selection.
        if (pageAdapter!=null){
            pageAdapter.selectStart=-1;
            pageAdapter.selectEnd=-1;
            pageAdapter.fuduStart=-1;
            pageAdapter.fuduEnd=-1;
        }
        popup.dismiss();
    }

    /**
     * Finds the catalogue entry for page currentItem + first chapter start, shows its title and
     * sets section to match. Example: a first chapter start of 10 and index 35 give page 45, which
     * matches a section spanning pages 44 to 50. If nothing matches, the title is hidden and
     * section becomes null.
     */
    private void updateTitle(int currentItem) {
        String t = "";
        for (int i = 0; i < catalogs.size(); i++) {
            for (int j = 0; j < catalogs.get(i).getConfiglist().size(); j++) {
                // Both ends of the section's page span are inclusive. The inner break ends only
                // the section scan, so the outer scan continues and the last match found sets the
                // title.
                if (catalogs.get(0).getStartingPage() + currentItem >= catalogs.get(i).getConfiglist().get(j).getStartingPage() &&
                        catalogs.get(0).getStartingPage() + currentItem <= catalogs.get(i).getConfiglist().get(j).getEndingPage()) {
                    section = catalogs.get(i).getConfiglist().get(j);
                    t = AppUtils.joinTitles(catalogs.get(i).getFirstTitle(),
                            catalogs.get(i).getConfiglist().get(j).getSecondTitle());
                    break;
                }
            }
            // A chapter without sections is matched by testing currentItem + 2 against its own
            // start and end pages. A match there sets section to null and stops the outer scan.
            if (catalogs.get(i).getConfiglist().size() == 0) {
                if ((currentItem + 2) >= catalogs.get(i).getStartingPage() && (currentItem + 2) <= catalogs.get(i).getEndingPage()) {
                    section = null;
                    t = catalogs.get(i).getFirstTitle();
                    break;
                }
            }
        }
        // The empty title signals that no entry matched, and section is cleared so later code
        // treats the page as outside any section.
        if (t.equals("")) {
            section = null;
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(t);
    }

    /**
     * Always stops audio. Only when the play tag says playing does it also clear the tag, show the
     * stopped icon, drop queued reading messages and remove the page frame. The tag must already
     * hold a Boolean, which initViews ensures.
     */
    private void stopReading() {
        AudioPlayerUtils.stop();
        if ((boolean) playButton.getTag()) {
            playButton.setTag(false);
            playButton.setBackgroundResource(R.drawable.bg_button_pause);
            handler.removeMessages(1048579);
            handler.removeMessages(1048580);

            if (currentPageLayout!=null){
                        currentPageLayout.removeFrame();

            }
        }
    }

    /**
     * Back closes a showing mode hint first and consumes the key. Otherwise it runs the back
     * button's click, which stops audio and finishes. In both cases, one second later the current
     * page layout is reset and its frame removed if the pager exists. Other keys return false so
     * the system handles them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        View view = viewPager.findViewById(viewPager.getCurrentItem());
                        currentPageLayout = (PageLayoutZoom) view.getTag();
                        if (currentPageLayout == null) return;
                        currentPageLayout.reset();
                        currentPageLayout.removeFrame();
                    }
                }
            }, 1000);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
                return true;
            } else {
                if (backButton != null) {
                    backButton.performClick();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Watches pager touches to detect swipes. Returning false leaves every event to the pager, so
     * paging still works.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                Log.d("ReadingActivity", "downX:" + this.downX);
                break;
            case MotionEvent.ACTION_UP:
                Log.d("ReadingActivity", "event.getX():" + event.getX());
                Log.d("ReadingActivity", "event.getX()-downX=" + (event.getX() - this.downX));
                // More than 10 px of horizontal travel counts as a swipe. Playback stops and the
                // layout's firPos and endPos are cleared. Example: down at 100 and up at 85 is 15
                // px, so reading stops.
                if (Math.abs(event.getX() - this.downX) > 10) {
                    stopReading();
                    playButton.setBackgroundResource(R.drawable.bg_button_pause);
                    currentPageLayout.firPos=-1;
                    currentPageLayout.endPos=-1;
                    AudioPlayerUtils.stop();
                }
                break;
        }
        return false;
    }

    /**
     * Returns true when more than 500 ms have passed since the previous call. lastClickTime starts
     * at 0, so the first call passes.
     */
    public boolean isClickAllowed() {
        long clickUsed = System.currentTimeMillis() - lastClickTime;
        // The timestamp is updated even for rejected calls. Taps every 300 ms therefore stay
        // blocked until a gap longer than 500 ms.
        boolean allowed = clickUsed > 500;
        lastClickTime = System.currentTimeMillis();
        return allowed;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Adapter turn callback. It moves back one page with animation and stops playback. On index 0
     * it shows a tip instead.
     */
    @Override
    public void turnLeft() {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            stopReading();
        } else {
            Toast.makeText(this, R.string.turn_left_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves forward one page and stops playback. On the adapter's last page it shows a tip
     * instead.
     */
    @Override
    public void turnRight() {
        if (viewPager.getCurrentItem() < pageAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            stopReading();
        } else {
            Toast.makeText(this, R.string.turn_right_tips, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Dismisses the speed popup, stores the chosen speed in the static PageLayoutZoom.mSpeed,
     * which all page layouts share, and shows the value in speedRateText. Positions 0, 1 and 2
     * give 0.7, 1.0 and 1.3.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (speedRatePopup != null) speedRatePopup.dismiss();
        switch (position) {
            case 0:
                PageLayoutZoom.mSpeed =0.7f;
                speedRateText.setText("0.7");
                break;
            case 1:
                PageLayoutZoom.mSpeed =1.0f;
                speedRateText.setText("1.0");
                break;
            // Falling into default after the last speed has no further effect. Any position beyond
            // 2 leaves the speed unchanged.
            case 2:
                PageLayoutZoom.mSpeed =1.3f;
                speedRateText.setText("1.3");
            default:
                break;
        }
    }

}

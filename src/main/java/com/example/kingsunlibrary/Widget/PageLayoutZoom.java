/*
 * Overlays a zoomable page image with one tappable child per hotspot config, and draws a rounded
 * outline around each hotspot. Hotspot coordinates are in a 747x1046 design space. They are scaled
 * to the image's intrinsic size, then by the zoom matrix reported through OnScaleChanged, which
 * re-runs measure and layout. setConfigs must run first: it reads the drawable, registers for
 * scale changes, copies the configs and builds the children. The playback methods set the static
 * index, decrypt the hotspot's sound path, play it with AudioPlayerUtils, and use completion
 * listeners to repeat, advance through handler messages, or clear the highlight. Many fields are
 * static, so every instance and ReadingZoomActivity share that state.
 */
package com.example.kingsunlibrary.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.kingsunlibrary.LibMain.bean.DialogButtonConfig;
import com.example.kingsunlibrary.R;
import com.example.kingsunlibrary.ReadingZoomActivity.ReadingZoomActivity;
import com.example.kingsunlibrary.utils.AudioPlayerUtils;
import com.example.kingsunlibrary.utils.AppUtils;
import com.example.kingsunlibrary.utils.ViewAnimator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.peldevia.paypkg.cipher.CipherFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * DrawAllocation is suppressed because onDraw builds a new Paint and new RectF objects on every
 * pass.
 */
@SuppressLint("DrawAllocation")
public class PageLayoutZoom extends ViewGroup implements ZoomImageView.OnScaleChangeListener {

    private final String TAG = "PageLayout";
    private Context context;
    /**
     * Replaced by a copy in setConfigs; entry i describes child i and buttons[i], so the three
     * must stay in the same order and size.
     */
    private List<DialogButtonConfig> configs = new ArrayList<>();
    /**
     * Sized from configs.size() in setConfigs and refilled by every initialize call.
     */
    private SimpleDraweeView[] buttons;
    /**
     * Design-space size of a page; widthScale is mDrawableWidht / 747, so a 1494 px wide image
     * gives 2 and a hotspot at cX 100 maps to x 200 in image pixels.
     */
    private final float stanardWidth = 747f;
    private final float stanardHeight = 1046f;
    private float widthScale = 1f;
    private float heightScale = 1f;
    private int mDrawableWidht;
    private int mDrawableHeight;
    /**
     * Full spec sizes from the last onMeasure; setBorderLine uses them as the start rectangle when
     * it gets no previous config.
     */
    private float layoutWidth = 0;
    private float layoutHeight = 0;
    /**
     * Hotspot rectangle written by setBorderLine in image-pixel space, without the zoom scale or
     * translation applied.
     */
    private float frameLeft;
    private float frameTop;
    private float frameRight;
    private float frameBottom;
    private float borderStartX = 0f;
    private float borderStartY = 0f;
    private float borderStartWidth = 0f;
    private float borderStartHeight = 0f;
    /**
     * Translation and scale copied from the zoom matrix in OnScaleChanged; until that first call
     * the scales are 0, so children measure 0x0.
     */
    private float mDx;
    private float mDy;
    private float mScaleX;
    private float mScaleY;

    /**
     * Cursor for autoReading, advanced on each completion and set back to 0 after the last hotspot
     * or by reset().
     */
    private int lastIndex = 0;
    /**
     * True from the start of an autoReading or fuduReading play until its completion listener
     * runs.
     */
    public static boolean currentToread;
    public static boolean removeAll = false;
    /**
     * Set to true by onDraw whenever it outlines the chosen start hotspot; in mode 3, clickListenr
     * treats true as "start already chosen".
     */
    public static boolean tag_FUdu = false;
    /**
     * Start and end hotspots of the repeat range; onDraw outlines them in green on their own
     * pages.
     */
    public DialogButtonConfig firstdialogConfig;
    public DialogButtonConfig endDialogButtonConfig;
    public int firstPosition = -1;
    public int endPosition = -1;
    public static boolean red_state = true;
    private Handler handler;
    /**
     * Static start and end hotspot positions set by setConfigs; onDraw turns them into the two
     * configs above when they are within configs' bounds.
     */
    public static int firPos = -1;
    public static int endPos = -1;
    public static boolean forSingle =false;
    public int currentFUDUpage = -1;
    public int firstFuDuPage = -1;
    public int endFuDuPage = -1;
    private int currentPagge = -1;
    public static boolean choose_red_show = true;
    /**
     * When true, onDraw outlines idle hotspots in gray; when false, in transparent paint, so only
     * the red or green frames show.
     */
    public static boolean redOrblue = true;
    public static boolean FirstOrCurrentPage = true;
    /**
     * Becomes true once an end hotspot is picked in mode 3; later taps inside the allowed range
     * then play that single hotspot via oneRead.
     */
    public static boolean fuduState = false;
    /**
     * Armed when the user taps the already chosen start (or end) hotspot again; the next tap picks
     * a replacement instead of playing.
     */
    public static boolean choose_again_kaishi =false;
    public static boolean choose_again_jieshu =false;
    /**
     * Hotspot being played or highlighted, shared by all instances; -1 means none, and onDraw
     * paints the matching outline red.
     */
    public static int index;
    private int startPage = -1;
    private String newImgPath;//点读resPath
    public static float mSpeed = 0.7f;
    public static boolean showEndPopupWindow = true;
    /**
     * Product id refreshed on each initialize call and passed as the key argument to decryptPath.
     */
    private String pchkey;
    private int mTag = -1;
    TranslateText mTranslateText;
    /**
     * Callback told the hotspot position each time a playback method starts a hotspot.
     */
    public interface TranslateText{
        void doShowPosition(int index);
    }


    public PageLayoutZoom(Context context) {
        super(context);
        this.context = context;
        // ViewGroup skips onDraw by default; without this the hotspot outlines would never be
        // painted.
        setWillNotDraw(false);
        setOnClickListener(null);
    }

    public PageLayoutZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnClickListener(null);
    }

    /**
     * The image view must already hold a drawable, since its intrinsic size is read before
     * anything else and getDrawable returns null otherwise.
     */
    public void setConfigs(List<DialogButtonConfig> configs, Handler handler, int firPos, int endPos, int currentPageIndex, int startPage, ZoomImageView zoomImageView) {
        Drawable drawable = zoomImageView.getDrawable();
        mDrawableWidht = drawable.getIntrinsicWidth();
        mDrawableHeight = drawable.getIntrinsicHeight();
        // Registering here means every later zoom or pan calls OnScaleChanged, which updates
        // mScaleX/mScaleY/mDx/mDy and requests layout.
        zoomImageView.setOnScaleChangeListener(this);
        this.configs = new ArrayList<DialogButtonConfig>(configs);
        this.handler = handler;
        buttons = new SimpleDraweeView[configs.size()];
        currentPagge = currentPageIndex;
        this.startPage = startPage;
        PageLayoutZoom.firPos = firPos;
        PageLayoutZoom.endPos = endPos;
        // Builds children only after buttons has been sized from the new configs, since initialize
        // fills exactly buttons.length views.
        initialize();
        requestLayout();
    }

    /**
     * Returns true only when the current page and position lie strictly inside the selected range;
     * the start and end hotspots themselves are excluded. Example: start at page 2, position 3,
     * and end at page 4, position 1; on page 2, position 5 gives true, position 3 gives false, and
     * any position on page 3 gives true. Only curentPosition and static ReadingZoomActivity fields
     * decide the result.
     */
    private boolean yunei(int curentPosition, int currentFUDUpage, int firstFuDuPage, int endFuDuPage, int firstPosition, int endPosition) {
        boolean flag;
        if (ReadingZoomActivity.lastPageIndex >= ReadingZoomActivity.selectedStartPage && ReadingZoomActivity.lastPageIndex <= ReadingZoomActivity.selectedEndPage) {
            if (ReadingZoomActivity.lastPageIndex == ReadingZoomActivity.selectedStartPage
                    && ReadingZoomActivity.lastPageIndex == ReadingZoomActivity.selectedEndPage) {
                if (curentPosition > ReadingZoomActivity.firstSelectedPage && curentPosition < ReadingZoomActivity.lastSelectedPage) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (ReadingZoomActivity.lastPageIndex == ReadingZoomActivity.selectedStartPage
                    && ReadingZoomActivity.lastPageIndex < ReadingZoomActivity.selectedEndPage) {
                if (curentPosition > ReadingZoomActivity.firstSelectedPage) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (ReadingZoomActivity.lastPageIndex > ReadingZoomActivity.selectedStartPage
                    && ReadingZoomActivity.lastPageIndex == ReadingZoomActivity.selectedEndPage) {
                if (curentPosition < ReadingZoomActivity.lastSelectedPage) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = true;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断当前位置是否不在已选开始位置之前
     */
    private boolean noFrontFirstPosition(int curentPosition) {
        boolean flag;
        // An unset start page of -1 is below any page index of 0 or more, so it also takes this
        // branch and yields true; on the start page itself, positions from firstSelectedPage
        // onward pass.
        if (ReadingZoomActivity.selectedStartPage < ReadingZoomActivity.lastPageIndex) {
            flag = true;

        } else if (ReadingZoomActivity.selectedStartPage != -1 && ReadingZoomActivity.selectedStartPage == ReadingZoomActivity.lastPageIndex) {
            if (curentPosition > ReadingZoomActivity.firstSelectedPage) {
                flag = true;
            } else {
                flag = curentPosition == ReadingZoomActivity.firstSelectedPage;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Removes all children and recreates one view per config; because views are new, any selected
     * state is lost, which is why completion listeners call this to clear a played hotspot.
     */
    private void initialize() {
        // clear View
        removeAllViews();
        pchkey = ReadingZoomActivity.productId;
        // create Buttons
        for (int i = 0; i < buttons.length; i++) {
            final DialogButtonConfig config = configs.get(i);
            buttons[i] = new SimpleDraweeView(context);
            // Copying i into a final local lets each listener keep its own position instead of the
            // loop variable.
            final int tempIndex = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is assigned after clickListenr, so the tapped hotspot ends up
                    // highlighted even where clickListenr set index to 0 or cleared it through
                    // removeFrame.
                    clickListenr(tempIndex);
                    index = tempIndex;
                    invalidate();
                }
            });
            addView(buttons[i]);
        }
    }

    /**
     * Plays one hotspot once: it stops current audio, clears and rebuilds the children, marks
     * index, plays, and on completion rebuilds again while keeping index on this hotspot.
     */
    public void oneRead(final int index, DialogButtonConfig config) {
        handler.sendEmptyMessage(1048581);
        handler.sendEmptyMessage(1048857);
        AudioPlayerUtils.stop();

        removeFrame();
        PageLayoutZoom.index = index; // queue the playing Button
        setBorderLine(config, config);

        zoomInArea();
        playIndexPosition(PageLayoutZoom.index);
        // The stored course path plus the hotspot's relative sound path is decrypted with the
        // product key; only the decrypted path is handed to the player.
        String path = AppUtils.getString(context, "currCoursePath") + config.getSoundFilePath();
        newImgPath = CipherFacade.decryptPath("diandu", path, pchkey);
        AudioPlayerUtils.play(context, newImgPath);
        // The listener is attached after play, so it replaces whatever listener an earlier
        // playback left on the shared player.
        AudioPlayerUtils.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                resetArea();
                AudioPlayerUtils.getPlayer().reset();
                handler.sendEmptyMessage(1048581);
                PageLayoutZoom.index = index;
                initialize();
            }
        });
    }

    /**
     * Plays one hotspot; in play mode 2 the completion listener calls this method again with the
     * same arguments, so it loops until another call replaces the listener. In other modes
     * completion clears index to -1 and rebuilds the children.
     */
    public void repeatOrsingle(final int index, final DialogButtonConfig tempConfig) {
        AudioPlayerUtils.stop();// 停止其他地方音频点读
        handler.sendEmptyMessage(1048581);
        PageLayoutZoom.index = index; // queue the playing Button
        setBorderLine(tempConfig, tempConfig);

        // Only redraws here, unlike removeFrame, so index set just above is not reset to -1.
        removeFrame2();
        zoomInArea();
        playIndexPosition(PageLayoutZoom.index);
        String path = AppUtils.getString(context, "currCoursePath") + tempConfig.getSoundFilePath();
        String newImgPath = CipherFacade.decryptPath("diandu", path, pchkey);
        AudioPlayerUtils.play(context, newImgPath);
        if (ReadingZoomActivity.playMode == 2) {

            AudioPlayerUtils.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    resetArea();
                    repeatOrsingle(index, tempConfig);
                }
            });
        } else {
            AudioPlayerUtils.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    resetArea();
                    PageLayoutZoom.index = -1;
                    initialize();
                }
            });
        }
    }

    /**
     * With no hotspots it only posts a handler message. Otherwise it plays configs[index], where
     * an index of 0 or less is replaced by lastIndex. Completion advances index and posts a
     * delayed message rather than playing the next hotspot itself. Example with 3 hotspots: index
     * -1 and lastIndex 0 play hotspot 0; completion makes lastIndex and index 1. After hotspot 2,
     * lastIndex returns to 0 and removeFrame sets index to -1.
     */
    public void autoReading() {
        if (configs.size() == 0) {
            handler.sendEmptyMessage(1048580);
            return;
        }

        if (index <= 0) {
            index = lastIndex;
        }
        currentToread = true;

        zoomInArea();
        playIndexPosition(PageLayoutZoom.index);
        String path = AppUtils.getString(context, "currCoursePath") + configs.get(index).getSoundFilePath();
        String newImgPath = CipherFacade.decryptPath("diandu", path, pchkey);
        AudioPlayerUtils.play(context, newImgPath);

        AudioPlayerUtils.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                if (PageLayoutZoom.index < configs.size() - 1) {
                    handler.sendEmptyMessageDelayed(1048579, 1000);
                    lastIndex++;
                    PageLayoutZoom.index = lastIndex;
                } else {
                    // play finish
                    lastIndex = 0;
                    removeFrame();
                    handler.sendEmptyMessage(1048580);
                }
                currentToread = false;
                resetArea();
            }
        });

    }

    /**
     * Stores the range, then plays one hotspot and uses completion to step forward through delayed
     * handler messages. On the start page, index is raised to at least firstPosition. On other
     * pages it is raised to at least 0. The outline goes from the previous hotspot (or the whole
     * layout for the first) to the current one.
     */
    public void fuduReading(int firstPosition, int endPosition, int firstFuDuPage, int endFuDuPage, int currentPageIndex) {
        this.firstPosition = firstPosition;
        this.endPosition = endPosition;
        this.firstFuDuPage = firstFuDuPage;
        this.endFuDuPage = endFuDuPage;
        currentFUDUpage = currentPageIndex;
        if (configs.size() == 0) {
            handler.sendEmptyMessage(1048675);
            return;
        }
        if (currentPageIndex == ReadingZoomActivity.selectedStartPage && firstPosition != -1) {
            firstdialogConfig = configs.get(firstPosition);

        }
        if (currentPageIndex == endFuDuPage && endPosition != -1) {
            endDialogButtonConfig = configs.get(endPosition);
        }
        //切换精读模式为复读模式时,点读到第一个位置框
        if (currentPageIndex == ReadingZoomActivity.selectedStartPage) {
            if (index <= firstPosition) {
                index = firstPosition;
                setBorderLine(null, configs.get(index));

            } else {
                setBorderLine(configs.get(index - 1), configs.get(index));
            }
        } else {
            if (index <= 0) {
                index = 0;
                setBorderLine(null, configs.get(index));
            } else {
                setBorderLine(configs.get(index - 1), configs.get(index));
            }

        }
        currentToread = true;
        zoomInArea();
        playIndexPosition(index);
        String path = AppUtils.getString(context, "currCoursePath") + configs.get(index).getSoundFilePath();
        String newImgPath = CipherFacade.decryptPath("diandu", path, pchkey);
        AudioPlayerUtils.play(context, newImgPath);
        AudioPlayerUtils.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                resetArea();

                // On the end page, playback stops after endPosition. Example: endPosition 4, so
                // when hotspot 4 finishes, index is set to 0 and then removeFrame leaves it at -1.
                // On other pages it stops after the page's last hotspot.
                if (currentPageIndex == endFuDuPage) {
                    if (index < endPosition) {
                        index = index + 1;
                        handler.sendEmptyMessageDelayed(1048672, 1000);
                    } else {
                        index = 0;
                        removeFrame();
                        handler.sendEmptyMessage(1048675);
                    }

                } else {
                    if (index < configs.size() - 1) {
                        index = index + 1;
                        handler.sendEmptyMessageDelayed(1048672, 1000);
                    } else {

                        lastIndex = 0;
                        index = 0;
                        removeFrame();
                        handler.sendEmptyMessageDelayed(1048675, 1000);
                    }
                }
                currentToread = false;
            }
        });

    }


    /**
     * Clears the highlight and rebuilds every child, dropping selected states as well.
     */
    public void removeFrame() {
        index = -1;
        initialize();
    }

    public void removeFrame2() {
        this.postInvalidate();

    }

    /**
     * Outside play mode 3, a tap just plays the hotspot. In mode 3 without a drawn start, the
     * first tap picks the start. With a start drawn, a tap handles re-picking start or end, plays
     * out-of-range hotspots singly, rejects taps before the start, or picks the end.
     */
    private void clickListenr(int index) {
        DialogButtonConfig config = configs.get(index);
        if (3 != ReadingZoomActivity.playMode) {
            repeatOrsingle(index, config);
        } else { //运行到这里说明复读模式在运行

            if (3 == ReadingZoomActivity.playMode && tag_FUdu == true) {


                // 判断开始的点击是否相同位置 相同位置需要另行处理不能触发复读播放
                if (ReadingZoomActivity.selectedStartPage == ReadingZoomActivity.lastPageIndex
                        && ReadingZoomActivity.firstSelectedPage == index && !choose_again_kaishi) {
                    choose_again_kaishi = true;
                    handler.removeMessages(1048580);
                    AudioPlayerUtils.stop();
                    handler.removeMessages(1048672);
                    removeFrame();
                    handler.sendEmptyMessage(1048581);

                    Toast.makeText(context, R.string.select_again_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 操作第一次点击开始位置
                if (choose_again_kaishi) {
                    // With no end chosen yet, any hotspot may become the new start; otherwise the
                    // new start must come before the end. Example: end on page 5, position 2; a
                    // tap on page 5, position 2 or later, is refused.
                    if (ReadingZoomActivity.selectedEndPage == -1) {
                        ReadingZoomActivity.selectedStartPage = ReadingZoomActivity.lastPageIndex;
                        ReadingZoomActivity.firstSelectedPage = index;
                        firstdialogConfig = config;
                        setBorderLine(config, config);
                        choose_again_kaishi = false;
                    } else if (ReadingZoomActivity.selectedEndPage != -1) {
                        // 点读到结束位置在点读开始位置 不允许操作提示
                        if (ReadingZoomActivity.lastPageIndex > ReadingZoomActivity.selectedEndPage) {

                            Toast.makeText(context, R.string.beginnoend, Toast.LENGTH_SHORT).show();

                        } else if (ReadingZoomActivity.lastPageIndex == ReadingZoomActivity.selectedEndPage && index >= ReadingZoomActivity.lastSelectedPage) {

                            Toast.makeText(context, R.string.beginnoend, Toast.LENGTH_SHORT).show();

                        } else {
                            ReadingZoomActivity.selectedStartPage = ReadingZoomActivity.lastPageIndex;
                            ReadingZoomActivity.firstSelectedPage = index;
                            firstdialogConfig = config;
                            ReadingZoomActivity.firstButtonConfig = config;
                            setBorderLine(config, config);
                            choose_again_kaishi = false;
                        }
                    }

                    return;
                }

                //判断结束是否点击了相同位置
                if (ReadingZoomActivity.selectedEndPage == ReadingZoomActivity.lastPageIndex
                        && ReadingZoomActivity.lastSelectedPage == index && !choose_again_jieshu) {
                    choose_again_jieshu = true;
                    handler.removeMessages(1048580);
                    AudioPlayerUtils.stop();
                    handler.removeMessages(1048672);
                    removeFrame();
                    handler.sendEmptyMessage(1048581);

                    Toast.makeText(context, R.string.select_end_again, Toast.LENGTH_SHORT).show();
                    return;
                }
                //操作第一次结束位置
                if (choose_again_jieshu) {
                    //结束页码小于当前选中页码 不允许操作
                    if (ReadingZoomActivity.lastPageIndex < ReadingZoomActivity.selectedStartPage) {
                        Toast.makeText(context, R.string.endnobeforebegin, Toast.LENGTH_SHORT).show();

                    }
                    // 结束页等于当前页且不在当前选中的开始位置之后 不允许操作
                    else if (ReadingZoomActivity.lastPageIndex == ReadingZoomActivity.selectedStartPage && index <= ReadingZoomActivity.firstSelectedPage) {
                        Toast.makeText(context, R.string.endnobeforebegin, Toast.LENGTH_SHORT).show();

                    } else {
                        ReadingZoomActivity.selectedEndPage = ReadingZoomActivity.lastPageIndex;
                        ReadingZoomActivity.lastSelectedPage = index;
                        endDialogButtonConfig = config;
                        ReadingZoomActivity.endButtonConfig = config;
                        setBorderLine(config, config);
                        choose_again_jieshu = false;
                    }
                    return;
                }

                boolean state = yunei(index, currentFUDUpage, firstFuDuPage, endFuDuPage, firstPosition, endPosition);

                // When both ends are set and the tap is outside the range, the hotspot is played
                // singly and the range stays unchanged.
                if ((ReadingZoomActivity.firstSelectedPage != -1 && ReadingZoomActivity.lastSelectedPage != -1) && !state) {
                    repeatOrsingle(index, config);
                    return;
                }
                if(!noFrontFirstPosition(index)){

                    Toast.makeText(context, R.string.endnobeforebegin, Toast.LENGTH_SHORT).show();
                 return;
                }

                //如果复读模式开始点击
                if (fuduState) {
                    FirstOrCurrentPage = false;
                    oneRead(index, config);
                    return;
                }
                // First end pick: sends the position in arg1 and the config in obj, then records
                // the end and sets fuduState so later in-range taps take the oneRead branch.
                Message msg = new Message();
                msg.what = 1048660;
                msg.arg1 = index;
                msg.obj = config;

                handler.sendMessage(msg);
                //第一张和其他张的操作
                endPosition = index;
                PageLayoutZoom.index = 0;
                endDialogButtonConfig = config;
                setBorderLine(config, config);
                fuduState = true;
                red_state = true;

            } else if (3 == ReadingZoomActivity.playMode && tag_FUdu == false) {
                // No start drawn yet, so this tap becomes the start; tag_FUdu flips to true only
                // once onDraw outlines it.
                Message msg = new Message();
                msg.what = 1048656;
                msg.arg1 = index;
                firstPosition = index;
                PageLayoutZoom.index = firstPosition;
                handler.sendMessage(msg);

                setBorderLine(config, config);
                firstdialogConfig = config;
                red_state = false;
            }
        }
    }

    /**
     * Clears the static highlight and restarts the autoReading cursor at the first hotspot.
     */
    public void reset() {
        index = -1;
        lastIndex = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cCount = getChildCount();
        Log.i(TAG, "the size of this ViewGroup is ----> " + cCount);
        // Takes the spec sizes whatever the measure mode, so the group always reports its parent's
        // full offered size.
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.i(TAG, "**** specSize_Widht " + layoutWidth
                + " * specSize_Heigth   *****" + layoutHeight);
        // Scales are recomputed from the drawable size on every measure, so they stay 1 only until
        // setConfigs has run.
        widthScale = (float) mDrawableWidht / stanardWidth;
        heightScale = (float) mDrawableHeight / stanardHeight;
        setMeasuredDimension((int) layoutWidth, (int) layoutHeight);

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Child size is design size times image scale times zoom. Example: width 100,
            // widthScale 2, mScaleX 1.5 gives 300 px. Child i is paired with configs[i], which
            // relies on initialize adding children in config order.
            int w = (int) (configs.get(i).getWidth() * widthScale * mScaleX);
            int h = (int) (configs.get(i).getHeight() * heightScale * mScaleY);
            child.setLayoutParams(new LayoutParams(w, h));
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(TAG, "**** onLayout start ****");
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // Left edge is design x times both scales plus translation. Example: cX 50, widthScale
            // 2, mScaleX 1.5 and mDx 20 give 150 + 20 = 170.
            int cX = (int) (configs.get(i).getcX() * widthScale * mScaleX);
            int cY = (int) (configs.get(i).getcY() * heightScale * mScaleY);
            Log.i(TAG, "**** MeasuredWidth ****" + child.getMeasuredWidth());
            Log.i(TAG, "**** MeasuredHeight ****" + child.getMeasuredHeight());
            child.layout(cX + (int) mDx, cY + (int) mDy, cX + child.getMeasuredWidth() + (int) mDx, cY + child.getMeasuredHeight() + (int) mDy);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //改变笔迹颜色
        Paint paint = new Paint();
        // Stroke width and corner radius scale with the image only, not with zoom, so outlines
        // keep the same thickness when zooming.
        paint.setStrokeWidth(2 * widthScale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        for (int i = 0; i < buttons.length; i++) {
            DialogButtonConfig config = configs.get(i);
            // Gray or transparent is chosen per hotspot, then overridden with red for the one
            // matching the static index.
            if (redOrblue) {
                paint.setColor(Color.GRAY);
            } else {
                paint.setColor(Color.TRANSPARENT);
            }
            // highlight the playing button
            if (index == i) {
                paint.setColor(Color.RED);
            }
            RectF oval3 = new RectF((config.getcX() * widthScale) * mScaleX
                    + mDx, (config.getcY() * heightScale) * mScaleY + mDy,
                    ((config.getcX() + config.getWidth()) * widthScale)
                            * mScaleX + mDx,
                    ((config.getcY() + config.getHeight()) * heightScale)
                            * mScaleY + mDy);

            canvas.drawRoundRect(oval3, (1 * 15 * widthScale),
                    (1 * 15 * widthScale), paint);

        }

        // Resolving firPos/endPos here means the green frames follow the positions passed to
        // setConfigs whenever they fit this page's configs.
        if (firPos != -1 && firPos < configs.size()) {

            firstdialogConfig = configs.get(firPos);

        }

        if (endPos != -1 && endPos < configs.size()) {

            endDialogButtonConfig = configs.get(endPos);

        }

        // Drawing the start frame also sets tag_FUdu, so which branch clickListenr takes in mode 3
        // depends on this draw having happened.
        if (firstdialogConfig != null && 3 == ReadingZoomActivity.playMode && ReadingZoomActivity.selectedStartPage == ReadingZoomActivity.lastPageIndex) {

            paint.setStrokeWidth(3 * widthScale);
            paint.setColor(Color.GREEN);
            tag_FUdu = true;
            RectF oval3 = new RectF(
                    ((firstdialogConfig.getcX()) * widthScale) * mScaleX + mDx,
                    ((firstdialogConfig.getcY()) * heightScale) * mScaleY + mDy,
                    ((firstdialogConfig.getcX() + firstdialogConfig.getWidth()) * widthScale)
                            * mScaleX + mDx,
                    ((firstdialogConfig.getcY() + firstdialogConfig.getHeight()) * heightScale)
                            * mScaleY + mDy);
            canvas.drawRoundRect(oval3, (1 * 15 * widthScale),
                    (1 * 15 * widthScale), paint);
        }

        // The end frame reuses the first Paint with a thicker green stroke, drawn on the end page
        // only.
        if (endDialogButtonConfig != null && 3 == ReadingZoomActivity.playMode && ReadingZoomActivity.selectedEndPage == ReadingZoomActivity.lastPageIndex) {
            Paint paint1 = new Paint();
            paint.setStrokeWidth(3 * widthScale);
            paint.setColor(Color.GREEN);
            RectF oval3 = new RectF(
                    (endDialogButtonConfig.getcX() * widthScale) * mScaleX + mDx,
                    (endDialogButtonConfig.getcY() * heightScale) * mScaleY + mDy,
                    ((endDialogButtonConfig.getcX() + endDialogButtonConfig.getWidth()) * widthScale)
                            * mScaleX + mDx,
                    ((endDialogButtonConfig.getcY() + endDialogButtonConfig.getHeight()) * heightScale)
                            * mScaleY + mDy);
            canvas.drawRoundRect(oval3, (1 * 15 * widthScale),
                    (1 * 15 * widthScale), paint);
        }
    }

    /**
     * 根据position高亮显示点读框边框
     *
     * @param index
     */
    public void setButtonBorderLine(int index) {
        Paint paint = new Paint();
        Canvas canvas = new Canvas();
        paint.setStrokeWidth(2 * widthScale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        for (int i = 0; i < buttons.length; i++) {
            DialogButtonConfig config = configs.get(i);
            // Only the given position gets a red stroke; the others get transparent paint, using
            // the same geometry as onDraw.
            if (i == index) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.TRANSPARENT);
            }
            RectF oval3 = new RectF((config.getcX() * widthScale) * mScaleX
                    + mDx, (config.getcY() * heightScale) * mScaleY + mDy,
                    ((config.getcX() + config.getWidth()) * widthScale)
                            * mScaleX + mDx,
                    ((config.getcY() + config.getHeight()) * heightScale)
                            * mScaleY + mDy);
            canvas.drawRoundRect(oval3, (1 * 15 * widthScale),
                    (1 * 15 * widthScale), paint);
        }
    }

    /**
     * Only buttons in selected state are animated, passing each one's config and the image scales
     * but not the zoom values.
     */
    private void resetArea() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                ViewAnimator.animateView(buttons[i], configs.get(i), widthScale, heightScale);
            }
        }
    }

    /**
     * With no hotspots it posts a message and clears the frame; with index -1 it does nothing.
     * Otherwise it plays configs[index], and completion calls danju again. The current hotspot
     * therefore repeats until index becomes -1 or the listener is replaced, and it switches
     * hotspot if index changes in between.
     */
    public void danju() {
        if (configs.size() <= 0) {
            handler.sendEmptyMessage(1048855);
            removeFrame();
            return;
        }
        if (index != -1) {
            AudioPlayerUtils.stop();
            handler.sendEmptyMessage(1048853);
            setBorderLine(configs.get(index), configs.get(index));

            zoomInArea();
            playIndexPosition(index);
            String path = AppUtils.getString(context, "currCoursePath") + configs.get(index).getSoundFilePath();
            String newImgPath = CipherFacade.decryptPath("diandu", path, pchkey);
            AudioPlayerUtils.play(context, newImgPath);
            AudioPlayerUtils.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    resetArea();
                    danju();
                }
            });
        }
    }

    /**
     * A null first config makes the start rectangle the whole layout. The frame is clconfig's
     * rectangle in image pixels. Example: cX 100, width 50 and widthScale 2 give frameLeft 200 and
     * frameRight 300.
     */
    private void setBorderLine(DialogButtonConfig config, DialogButtonConfig clconfig) {
        if (config == null) {
            borderStartX = 0;
            borderStartY = 0;
            borderStartWidth = layoutWidth;
            borderStartHeight = layoutHeight;
        } else {
            borderStartX = config.getcX();
            borderStartY = config.getcY();
            borderStartWidth = config.getWidth();
            borderStartHeight = config.getHeight();
        }
        frameLeft = clconfig.getcX() * widthScale;
        frameTop = clconfig.getcY() * heightScale;
        frameRight = (clconfig.getcX() + clconfig.getWidth()) * widthScale;
        frameBottom = (clconfig.getcY() + clconfig.getHeight()) * heightScale;
        // postInvalidate may be called from any thread, so player callbacks can trigger a redraw.
        this.postInvalidate();

    }

    @Override
    public void OnScaleChanged(ZoomImageView view, Matrix matrix) {
        // Reads scale and translation straight from the 3x3 matrix, ignoring skew, then requests
        // layout so children and outlines follow the zoom.
        float[] values = new float[9];
        matrix.getValues(values);
        mScaleX = values[Matrix.MSCALE_X];
        mScaleY = values[Matrix.MSCALE_Y];
        mDx = values[Matrix.MTRANS_X];
        mDy = values[Matrix.MTRANS_Y];
        requestLayout();
    }
    /**
     * Called by each playback method just before playback starts; it does nothing until
     * setTranslateText registers a callback.
     */
    public void playIndexPosition(int position){
        if(mTranslateText!=null){
            mTranslateText.doShowPosition(position);
        }
    }
    public void setTranslateText(TranslateText translateText){
        this.mTranslateText =  translateText;
    }
    public void zoomInArea() {

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}

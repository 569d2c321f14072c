/*
 * Keeps a sliding window of page views for the reader: a left queue of previous pages and a right
 * queue whose head is the current page, followed by the next pages. openPage first makes sure each
 * chapter within two of the target has a known page count. It loads unmeasured chapters in the
 * background and records each one in loadFlags. Once all of them report back through
 * chapterLoadListener, openPageOnPrepared fills every view with its page. goPrePage and goNextPage
 * then move one view across the two queues and reload only that view.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.epubreader.engine.Chapter;
import com.neusoft.neuchild.epubreader.engine.Chapter.ChapterPosition;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.engine.EpubReaderSetting;
import com.neusoft.neuchild.epubreader.util.FindHelper;

import java.util.LinkedList;

public class EpubPageFrameLayoutAdapter {

    /**
     * Per-chapter states kept in loadFlags: LOAD_WAITING while a chapter's page count is still
     * being measured, and LOAD_OVER once it is known or when the chapter lies outside the book.
     */
    private static final int LOAD_WAITING = 99,
            LOAD_OVER = 100;

    /**
     * Number of views on each side of the current page; the right queue holds one more because its
     * head is the current page. loadFlags is sized from this value, so this field must be declared
     * above it.
     */
    private int bfcount = 2;
    private LinkedList<EpubPageViewWrapper> leftQueue = new LinkedList<>();
    private LinkedList<EpubPageViewWrapper> rightQueue = new LinkedList<>();
    private EpubPageFrameLayout pageLayout;

    /**
     * Views moved by the last goPrePage or goNextPage, kept until reLayout places them and clears
     * them.
     */
    protected EpubPageViewWrapper rbVM = null, lbVM = null;

    private Context context;

    /**
     * Target chapter and page of the open in progress; the listener and openPageOnPrepared read
     * them after the background page-count loads finish, and openPageOnPrepared may clamp
     * loadingPage.
     */
    private int loadingChapter = 0;
    private int loadingPage = 0;
    /**
     * One slot for each chapter from loadingChapter-2 to loadingChapter+2, at index chapter -
     * (loadingChapter - 2); for loadingChapter 5, slot 0 is chapter 3 and slot 4 is chapter 7.
     */
    private int[] loadFlags = new int[bfcount * 2 + 1];

    /**
     * preLoadingMode means page counts are still awaited before the views are filled; loadingMode
     * means the views themselves are loading, with loadingOverCounter holding the loads still
     * outstanding.
     */
    private boolean preLoadingMode = false;
    private boolean loadingMode = false;
    private int loadingOverCounter = 0;

    public EpubPageFrameLayoutAdapter(Context context, EpubPageFrameLayout pageLayout) {
        this.context = context;
        this.pageLayout = pageLayout;
    }

    /**
     * Creates two left and three right views, and the right ones get ids 1 to 3. Each view is
     * inserted at child index 0, so the view added last sits lowest in pageLayout's drawing order.
     */
    public void initViews() {
        for (int i = 0; i < bfcount; i++) {
            EpubPageViewWrapper viewWrapper = createPageView();
            leftQueue.add(viewWrapper);
        }
        for (int i = 0; i < bfcount + 1; i++) {
            EpubPageViewWrapper viewWrapper = createPageView();
            viewWrapper.setId(i + 1);
            rightQueue.add(viewWrapper);
        }


        for (int i = 0; i < leftQueue.size(); i++) {
            EpubPageViewWrapper viewWrapper = leftQueue.get(i);
            pageLayout.addView(viewWrapper.getMainView(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < rightQueue.size(); i++) {
            EpubPageViewWrapper viewWrapper = rightQueue.get(i);
            pageLayout.addView(viewWrapper.getMainView(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public LinkedList<EpubPageViewWrapper> getLeftQueue() {
        return leftQueue;
    }

    public LinkedList<EpubPageViewWrapper> getRightQueue() {
        return rightQueue;
    }

    private EpubPageViewWrapper createPageView() {
        EpubPageViewWrapper viewWrapper = EpubPageViewWrapper.create(context);
        // Every view shares chapterLoadListener, which is how finished loads reach the adapter's
        // flags and counter.
        viewWrapper.setPageLoadlistener(chapterLoadListener);
        return viewWrapper;
    }

    /**
     * 设置书籍的当前位置
     */
    public void openPage(int chapterIndex, int pageIndex) {
        this.loadingChapter = chapterIndex;
        this.loadingPage = pageIndex;
        EpubKernel kernel = EpubKernel.getInstance();
        if (!kernel.isOpened())
            return;

        if (chapterIndex < 0 || chapterIndex >= kernel.getChapterList().size())
            return;
        // Waiting stays on until every needed load has finished; openPageOnPrepared or the
        // listener turns it off.
        pageLayout.setWaiting(true);

        // Chapters before the target: i=0 is chapterIndex-2, loaded into leftQueue index 1, and
        // i=1 is chapterIndex-1, loaded into index 0, matching the left queue's nearest-first
        // order. Chapters before the first one count as done.
        for (int i = 0; i < bfcount; i++) {
            int ci = chapterIndex - bfcount + i;
            //检测是否 页码加载完成。有些章节的内容目前还没有，需要后台加载
            if (ci >= 0) {
                Chapter chapter = kernel.getChapterList().get(ci);
                if (chapter.getPageCount() <= 0) {
                    EpubPageViewWrapper loadView = leftQueue.get(bfcount - 1 - i);
                    ChapterPosition chapterPos = new ChapterPosition(ci, 0);
                    loadView.loadContent(chapterPos);
                    loadFlags[i] = LOAD_WAITING;
                } else
                    loadFlags[i] = LOAD_OVER;

            } else {
                loadFlags[i] = LOAD_OVER;
            }
        }


        // The target chapter and the two after it use right queue slots 0 to 2 and flag slots 2 to
        // 4; chapters past the end count as done.
        for (int i = 0; i < bfcount + 1; i++) {
            int ci = chapterIndex + i;
            if (ci < kernel.getChapterList().size()) {

                Chapter chapter = kernel.getChapterList().get(ci);
                if (chapter.getPageCount() <= 0) {
                    EpubPageViewWrapper loadView = rightQueue.get(i);
                    ChapterPosition chapterPos = new ChapterPosition(ci, 0);
                    loadView.loadContent(chapterPos);
                    loadFlags[i + bfcount] = LOAD_WAITING;
                } else
                    loadFlags[i + bfcount] = LOAD_OVER;

            } else {
                loadFlags[i + bfcount] = LOAD_OVER;
            }
        }
        // If nothing needed measuring, the views are filled at once; otherwise chapterLoadListener
        // calls openPageOnPrepared when the last flag turns LOAD_OVER.
        loadingMode = false;
        if (isLoadingAllOver()) {
            openPageOnPrepared();
            preLoadingMode = false;
        } else {
            preLoadingMode = true;
        }
    }

    private void openPageOnPrepared() {
        Chapter chapter = EpubKernel.getInstance().getChapter(loadingChapter);
        int pageCount = chapter.getPageCount();
        // Clamps the requested page to the chapter: a 10-page chapter asked for page 12 opens at
        // page 9, and a chapter with no pages opens at page 0. The result is also written to
        // pageLayout.curPos.
        if (pageCount <= 0) {
            loadingPage = 0;
            pageLayout.curPos.pageIndex = 0;
        } else if (loadingPage >= pageCount) {
            loadingPage = pageCount - 1;
            pageLayout.curPos.pageIndex = loadingPage;
        } else {
            pageLayout.curPos.pageIndex = loadingPage;
        }
        ChapterPosition tempPos;
        ChapterPosition rightPos, prePos;
        // Both cursors start at the current position. The left one steps back before each load, so
        // leftQueue[0] gets the page before the current one. The right one loads before stepping,
        // so rightQueue[0] gets the current page. A null position stops further loads on that
        // side.
        rightPos = prePos = new ChapterPosition(loadingChapter, loadingPage);

        // Only loadContent calls returning true are counted; the listener subtracts one per
        // onPageLoaded call and clears waiting at zero.
        loadingOverCounter = 0;
        for (int i = 0; i < leftQueue.size(); i++) {
            if (prePos != null) {
                prePos = prePos.getPrePosition();
                if (leftQueue.get(i).loadContent(prePos))
                    this.loadingOverCounter++;
            }
        }
        for (int i = 0; i < rightQueue.size(); i++) {
            if (rightPos != null) {
                tempPos = rightPos;
                if (rightQueue.get(i).loadContent(tempPos))
                    this.loadingOverCounter++;
                rightPos = rightPos.getNextPosition();
            }
        }

        // With no pending loads nothing will call back, so waiting is cleared here.
        if (this.loadingOverCounter > 0)
            loadingMode = true;
        else {
            loadingMode = false;
            pageLayout.setWaiting(false);
        }

    }

    /**
     * True when no slot is LOAD_WAITING, including when openPage marked every slot as done.
     */
    private boolean isLoadingAllOver() {
        for (int i = 0; i < this.loadFlags.length; i++)
            if (loadFlags[i] == LOAD_WAITING)
                return false;
        return true;
    }

    /**
     * 上一页
     */
    public EpubPageViewWrapper getPrePage() {
        return leftQueue.getFirst();
    }

    /**
     * 当前页面
     */
    public EpubPageViewWrapper getCurrPage() {
        return rightQueue.getFirst();
    }

    /**
     * 下一页
     */
    public EpubPageViewWrapper getNextPage() {
        // Valid after initViews; every page turn removes and adds one view on each side, so the
        // right queue keeps three views.
        return rightQueue.get(1);
    }

    /**
     * 依次将左边的对象 移动到右窗口，最后再将左窗口的WebView加到右窗口中
     */
    public void goPrePage() {
        // Turning back makes the nearest previous view the current page at the front of the right
        // queue. The furthest next view is moved to the far end of the left queue and reused.
        EpubPageViewWrapper leftFirstWrap = getPrePage();
        EpubPageViewWrapper rightVM_Last = rightQueue.getLast();
        EpubPageViewWrapper leftVM_Last = leftQueue.getLast();
        // If the view about to become the nearest previous page has no successful load, it is
        // reloaded at the page before pageLayout.curPos.
        if (!leftVM_Last.getSuccessLoad()) {
            ChapterPosition pos_ll = pageLayout.curPos.getPrePosition();
            if (pos_ll != null) {
                leftVM_Last.setSuccessLoad(pos_ll.isSuccess);
                leftVM_Last.loadContent(pos_ll);
            }
        }

        // Removing and re-adding without an index puts this view last among pageLayout's children,
        // so it draws on top; the reused view is reinserted at child index 3.
        pageLayout.removeView(leftQueue.getLast().getMainView());
        pageLayout.addView(leftQueue.getLast().getMainView());

        pageLayout.removeView(rightVM_Last.getMainView());
        pageLayout.addView(rightVM_Last.getMainView(), bfcount + 1);

        // Each side loses one view and gains one, so the queues stay at two and three.
        leftQueue.removeFirst();
        rightQueue.addFirst(leftFirstWrap);
        rightQueue.removeLast();

        leftQueue.addLast(rightVM_Last);

        // 加载上一页的
        ChapterPosition nextPos = pageLayout.curPos.getPrePosition();
        if (nextPos != null) {
            ChapterPosition pos_n = nextPos.getPrePosition();
            if (pos_n != null) {
                rightVM_Last.setSuccessLoad(pos_n.isSuccess);
                rightVM_Last.loadContent(pos_n);
            } else {
                rightVM_Last.loadContent(null);
            }
        } else {
            rightVM_Last.loadContent(null);
        }

        // reLayout will place this view one width to the left, off screen.
        rbVM = rightVM_Last;
    }

    /**
     * 依次将右边的对象 移动到左窗口，最后再将右窗口的WebView加到左窗口中
     */
    public void goNextPage(ChapterPosition position) {
        // Turning forward mirrors goPrePage: the current page moves to the front of the left
        // queue. The furthest previous view goes to the end of the right queue and is loaded with
        // the page two after curPos, or null.
        EpubPageViewWrapper rightVM_First = getCurrPage();
        EpubPageViewWrapper leftVM_Last = leftQueue.getLast();

        // The old current view is moved to the top of pageLayout's children and the reused view to
        // the bottom.
        pageLayout.removeView(rightVM_First.getMainView());
        pageLayout.addView(rightVM_First.getMainView());

        pageLayout.removeView(leftVM_Last.getMainView());
        pageLayout.addView(leftVM_Last.getMainView(), 0);

        rightQueue.removeFirst();
        leftQueue.addFirst(rightVM_First);
        leftQueue.removeLast();

        rightQueue.addLast(leftVM_Last);

        // 加载下一页的
        ChapterPosition nextPos = pageLayout.curPos.getNextPosition();
        if (nextPos != null) {
            ChapterPosition pos_n = nextPos.getNextPosition();
            leftVM_Last.loadContent(pos_n);
        } else {
            leftVM_Last.loadContent(null);
        }
        lbVM = leftVM_Last;
    }

    public void reLayout() {
        // Places the views recorded by the last page turn: rbVM just left of the screen, lbVM over
        // the full screen. Each is cleared so it is placed only once.
        if (rbVM != null) {
            rbVM.getMainView().layout(-pageLayout.mWidth, 0, 0, pageLayout.mHeight);
            rbVM = null;
        }
        if (lbVM != null) {
            lbVM.getMainView().layout(0, 0, pageLayout.mWidth, pageLayout.mHeight);
            lbVM = null;
        }
    }

    public void changeRowSpace() {
        // Resets the kernel's chapter page data and the views' positions, then reopens the same
        // chapter and page index; openPageOnPrepared clamps the index if the chapter now has fewer
        // pages.
        EpubKernel.getInstance().resetChapterPageData();
        resetWebviewPos();
        openPage(pageLayout.curPos.chapterIndex, pageLayout.curPos.pageIndex);
    }

    public void changeFontSize(int fontSize) {
        // Sizes outside 18 to 28 inclusive change nothing.
        if (fontSize >= 18 && fontSize <= 28) {

            EpubKernel.getInstance().resetChapterPageData();
            resetWebviewPos();
            FindHelper.getInstance().setReadyToExit();
            openPage(pageLayout.curPos.chapterIndex, pageLayout.curPos.pageIndex);
        }
    }

    public void changeBackgroundStyle(int id) {
        EpubReaderSetting.BackgroundStyle bs = EpubReaderSetting.getInstance().getBackgroundStyleById(id);
        // An unknown id yields null and leaves every view unchanged; otherwise the header color
        // tints each status bar and the style id goes to each web view.
        if (bs == null)
            return;
        int color = bs.headerColor;
        for (int i = 0; i < leftQueue.size(); i++) {
            EpubPageViewWrapper wrapper = leftQueue.get(i);
            wrapper.getMainView().setStatusColor(color);
            wrapper.getWebView().changeBackgroundStyle(id);
        }
        for (int i = 0; i < rightQueue.size(); i++) {
            EpubPageViewWrapper wrapper = rightQueue.get(i);
            wrapper.getMainView().setStatusColor(color);
            wrapper.getWebView().changeBackgroundStyle(id);
        }
    }

    private void resetWebviewPos() {
        for (int i = 0; i < leftQueue.size(); i++)
            leftQueue.get(i).resetPosition();
        for (int i = 0; i < rightQueue.size(); i++) {
            rightQueue.get(i).resetPosition();
        }
    }

    public void deleteAllWebView() {
        for (int i = 0; i < leftQueue.size(); i++)
            leftQueue.get(i).cleanWebView();
        for (int i = 0; i < rightQueue.size(); i++) {
            rightQueue.get(i).cleanWebView();
        }
    }

    /**
     * In preLoadingMode each callback marks its chapter's slot done if the chapter is in the
     * five-chapter window, and the last one triggers openPageOnPrepared. In loadingMode each
     * callback counts down one view load. Callbacks outside both modes do nothing.
     */
    EpubPageViewWrapper.LoadPageFinishedListener chapterLoadListener = new EpubPageViewWrapper.LoadPageFinishedListener() {

        @Override
        public void onPageLoaded(int chapterIndex) {
            if (preLoadingMode) {
                if (chapterIndex >= loadingChapter - bfcount && chapterIndex <= loadingChapter + bfcount) {
                    // Example: loadingChapter 5 and chapter 7 finished gives idx 7 - 3 = 4, the
                    // last slot.
                    int idx = chapterIndex - (loadingChapter - bfcount);
                    loadFlags[idx] = LOAD_OVER;
                }
                if (isLoadingAllOver()) {
                    preLoadingMode = false;
                    openPageOnPrepared();
                }
            } else {
                if (loadingMode) {
                    loadingOverCounter--;
                    if (loadingOverCounter <= 0) {
                        loadingMode = false;
                        pageLayout.setWaiting(false);
                    }
                }
            }
        }
    };

}

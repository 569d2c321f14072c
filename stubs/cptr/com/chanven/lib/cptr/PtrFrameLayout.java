// Stand-in for chanven's PtrFrameLayout (com.chanven.lib.cptr), written from the app's calls.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.LoadMoreListener;

/**
 * Pull-to-refresh and load-more around one content view (the layout's first child).
 * <ul>
 * <li>Pull: dragging down while the handler allows it (content at its top) moves the content
 * down under the header; passing the header height starts a refresh, either at once
 * (setPullToRefresh(true)) or on release (false, the default). A refresh calls the handler's
 * onRefreshBegin(this) and lasts until refreshComplete().</li>
 * <li>autoRefresh(): starts a refresh without a pull. isRefreshing(): whether a refresh is running.</li>
 * <li>Load more (ListView content, setLoadMoreEnable(true)): a footer row; scrolling to the end
 * or tapping the footer calls the listener's onLoadMore, and the load lasts until loadMoreComplete(hasMore).</li>
 * </ul>
 */
public class PtrFrameLayout extends FrameLayout {

    protected static final int STATE_PULL = 1;
    protected static final int STATE_RELEASE = 2;
    protected static final int STATE_REFRESHING = 3;
    protected static final int STATE_COMPLETE = 4;

    private View content;
    protected View header;
    private PtrHandler handler;
    private LoadMoreListener loadMoreListener;
    private boolean pullToRefresh;
    private boolean refreshing;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean hasMore = true;
    private TextView footer;
    private boolean footerAdded;

    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private float offset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContent(getChildAt(0));
        }
    }

    private void setContent(View view) {
        content = view;
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() >= view.getCount() - 1) {
                        startLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        if (header != null && header.getParent() == null) {
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight(), Gravity.TOP));
            header.setTranslationY(-headerHeight());
        }
    }

    protected void setHeaderView(View header) {
        this.header = header;
        if (content != null && header.getParent() == null) {
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight(), Gravity.TOP));
            header.setTranslationY(-headerHeight());
        }
    }

    /** Called as the header's state changes; the classic layout shows it as text. */
    protected void onHeaderState(int state) {
    }

    protected int headerHeight() {
        return (int) (56 * getResources().getDisplayMetrics().density);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** Whether a refresh is running. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the running refresh: the header closes. */
    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        onHeaderState(STATE_COMPLETE);
        moveTo(0);
    }

    /** Starts a refresh without a pull. */
    public void autoRefresh() {
        if (refreshing || handler == null) {
            return;
        }
        startRefresh();
    }

    private void startRefresh() {
        refreshing = true;
        dragging = false;
        moveTo(headerHeight());
        onHeaderState(STATE_REFRESHING);
        handler.onRefreshBegin(this);
    }

    private void moveTo(float y) {
        offset = y;
        if (content != null) {
            content.setTranslationY(y);
        }
        if (header != null) {
            header.setTranslationY(y - headerHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || handler == null || refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && handler.checkCanDoRefresh(this, content, header)) {
                    dragging = true;
                    onHeaderState(STATE_PULL);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = Math.max(0, (ev.getY() - downY) / 2);
                moveTo(pulled);
                if (pulled >= headerHeight()) {
                    if (pullToRefresh) {
                        startRefresh();
                    } else {
                        onHeaderState(STATE_RELEASE);
                    }
                } else {
                    onHeaderState(STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (!refreshing) {
                    if (offset >= headerHeight() && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        moveTo(0);
                    }
                }
                return true;
        }
        return true;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        if (loadMoreEnable) {
            hasMore = true;
        }
        if (!(content instanceof ListView)) {
            return;
        }
        ListView listView = (ListView) content;
        if (loadMoreEnable && !footerAdded) {
            if (footer == null) {
                footer = new TextView(getContext());
                footer.setGravity(Gravity.CENTER);
                int pad = (int) (14 * getResources().getDisplayMetrics().density);
                footer.setPadding(pad, pad, pad, pad);
                footer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLoadMore();
                    }
                });
            }
            listView.addFooterView(footer, null, false);
            footerAdded = true;
        } else if (!loadMoreEnable && footerAdded) {
            listView.removeFooterView(footer);
            footerAdded = false;
        }
        updateFooter();
    }

    /** Ends the running load; hasMore false leaves no further page to load. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        updateFooter();
    }

    private void startLoadMore() {
        if (!loadMoreEnable || !hasMore || loadingMore || refreshing || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        updateFooter();
        loadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        if (footer != null) {
            footer.setText(loadingMore ? "正在加载..." : hasMore ? "点击加载更多" : "没有更多了");
        }
    }
}

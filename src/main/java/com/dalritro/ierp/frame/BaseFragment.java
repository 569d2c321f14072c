/*
 * Gives fragments a shared inflater and Gson instance, page-view statistics through Baidu Mobstat
 * tied to resume and pause, and full-size status overlays (empty, loading, retry, no network)
 * shown inside contentLayout. Every show method first removes the previous overlay and then
 * inflates a new one and adds it after the real content, so at most one overlay sits at index 1.
 * Subclasses must assign contentLayout before calling any show method, and they override the click
 * hooks to react to taps on the overlays.
 */
package com.dalritro.ierp.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;

public class BaseFragment extends Fragment {
    protected FrameLayout contentLayout;

    protected View retryView;

    protected View netDisableView;

    protected View emptyView;

    protected View loadingView;

    protected LayoutInflater inflater;
    protected Gson gson;

    /**
     * A subclass can clear this before onResume to skip both the page start and page end records;
     * it should not change between the two, so that each start keeps its matching end.
     */
    protected boolean statEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs the fragment to be attached to an activity; the activity's inflater is reused
        // for every status overlay.
        inflater = getActivity().getLayoutInflater();
        gson = MyApplication.getInstance().getGson();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statEnabled) {
            // The page name is the runtime subclass's simple name, so each concrete screen is
            // counted separately.
            StatService.onPageStart(getActivity(), getClass().getSimpleName());
            Log.i("", "====onResume" + getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statEnabled) {
            StatService.onPageEnd(getActivity(), getClass().getSimpleName());
            Log.i("", "====onPause" + getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("", "====onDestroy" + getClass().getSimpleName());
    }

    /**
     * 显示空数据页面
     */
    protected void showEmptyView() {
        removeStatusView();
        // Inflated with no parent; the explicit MATCH_PARENT params below make the overlay cover
        // the whole container.
        emptyView = inflater.inflate(R.layout.empty_lay, null);
        contentLayout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmptyClick();
            }
        });
    }

    protected void showLoadingView() {
        removeStatusView();
        loadingView = inflater.inflate(R.layout.common_loading_layout, null);
        contentLayout.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty listener makes the loading overlay swallow taps, so the content underneath
        // cannot be clicked while it is shown.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public void showRetryView() {
        removeStatusView();
        retryView = inflater.inflate(R.layout.common_retry_layout, null);
        contentLayout.addView(retryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetryClick();
            }
        });
    }

    protected void showNetDisableView() {
        removeStatusView();
        netDisableView = inflater.inflate(R.layout.common_netdisable_layout, null);
        contentLayout.addView(netDisableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        netDisableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNetDisableClick();
            }
        });
    }

    /**
     * 显示多状态页面时，删除以前的状态
     */
    protected void removeStatusView() {
        // This assumes the real content is the only child at index 0 and that any overlay is at
        // index 1. For example, content plus a loading view makes two children, so index 1 (the
        // loading view) is removed before a retry view is added; with only the content present,
        // nothing is removed.
        if (contentLayout.getChildCount() > 1) {
            contentLayout.removeViewAt(1);
        }
    }

    /**
     * The three click hooks below do nothing by default; subclasses override them to reload or
     * react when the matching overlay is tapped.
     */
    protected void onRetryClick() {

    }

    protected void onEmptyClick() {

    }

    protected void onNetDisableClick() {

    }

    // 列表加载完成
    public void onLoadFinished() {

    }

    // 列表下拉刷新
    public void onRefresh() {

    }

}

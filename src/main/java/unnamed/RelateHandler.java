/*
 * Runs on the main looper and applies a page of related courses that RelateLoadTask loaded in the
 * background. It shows the rows, stops the refresh and load-more indicators, updates the load
 * state and closes the loading dialog.
 */
package unnamed;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.player.VideoPlayerRelateFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.util.List;

/**
 * 相关课程加载结果在主线程显示；不足一页时不再加载更多。
 */
public class RelateHandler extends Handler {
    public static final int MSG_LOADED = 1;

    private VideoPlayerRelateFragment fragment;

    public RelateHandler(VideoPlayerRelateFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null view means the fragment's view is gone, so the result is dropped rather than
        // touching views that no longer exist.
        if (msg.what != MSG_LOADED || fragment.getView() == null) {
            return;
        }
        List list = (List) msg.obj;
        // A null list from a failed load, or fewer rows than DataHelper.PAGE_SIZE, marks the end
        // of the data.
        if (list == null || list.size() < DataHelper.PAGE_SIZE) {
            // This is set before showCourses and updateLoadState so both see the end-of-data
            // state.
            fragment.noMoreData = true;
        }
        VideoPlayerRelateFragment.showCourses(fragment, list);
        VideoPlayerRelateFragment.setRefreshing(fragment, false);
        View listView = fragment.getView().findViewById(R.id.main_listview);
        // The load-more footer is stopped only when the list is an IPowerListView.
        if (listView instanceof IPowerListView) {
            ((IPowerListView) listView).stopLoadMore();
        }
        VideoPlayerRelateFragment.updateLoadState(fragment);
        Dialog loadingDialog = VideoPlayerRelateFragment.getLoadingDialog(fragment);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

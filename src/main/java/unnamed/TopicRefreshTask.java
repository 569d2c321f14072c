/*
 * Fetches the topic classifies on the thread that runs it, then posts to the host activity's main
 * thread. There it ends the loading state and either hands the list to the fragment or shows the
 * retry view.
 */
package unnamed;

import com.dalritro.ierp.bean.topic.TopicClassifyItem;
import com.dalritro.ierp.topic.SpecialTopicFragment;

import java.util.List;

/**
 * 首次加载：取专题分类，在主线程结束加载提示并交给fragment（之后由它加载专题）；失败则显示重试。
 */
public class TopicRefreshTask implements Runnable {
    private SpecialTopicFragment fragment;

    public TopicRefreshTask(SpecialTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final List<TopicClassifyItem> classifies = SpecialTopicFragment.getDataSource(fragment).getClassifies();
        SpecialTopicFragment.getHostActivity(fragment).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment's view may be gone by the time the post runs; in that case nothing
                // is touched.
                if (fragment.getView() == null) {
                    return;
                }
                // Loading ends in both branches, so a null result never leaves the indicator
                // showing.
                SpecialTopicFragment.finishLoading(fragment);
                if (classifies == null) {
                    fragment.showRetryView();
                } else {
                    SpecialTopicFragment.deliverClassifies(fragment, classifies);
                }
            }
        });
    }
}

/*
 * Loads one page of topics for the current category, order and charge filter off the main thread.
 * Back on the main thread it hands the list to the fragment, or shows a retry view if the load
 * failed.
 */
package unnamed;

import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.topic.SpecialTopicFragment;

import java.util.List;

/**
 * 按当前分类与筛选加载专题列表（条件在创建时于主线程读取），结果在主线程交给fragment。
 */
public class ClassifyLoadTask implements Runnable {
    private SpecialTopicFragment fragment;
    private String classifyId;
    private String fieldOrder;
    private String chargeType;
    private int pageIndex;

    public ClassifyLoadTask(SpecialTopicFragment fragment) {
        // The filter values are copied here on the creating thread, so a change made while the
        // task runs does not alter this request.
        this.fragment = fragment;
        TopicLoader loader = SpecialTopicFragment.getTopicLoader(fragment);
        classifyId = loader.getClassifyId();
        fieldOrder = loader.getFieldOrder();
        chargeType = loader.getChargeType();
        pageIndex = SpecialTopicFragment.getPageIndex(fragment);
    }

    @Override
    public void run() {
        // load blocks; a null list is treated as a failure below.
        final List<TopicItem> topics = SpecialTopicFragment.getTopicLoader(fragment)
                .load(classifyId, fieldOrder, chargeType, pageIndex);
        SpecialTopicFragment.getHostActivity(fragment).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fragment whose view is gone is left alone, so no UI is touched after its view
                // is destroyed.
                if (fragment.getView() == null) {
                    return;
                }
                if (topics == null) {
                    fragment.showRetryView();
                } else {
                    SpecialTopicFragment.deliverTopics(fragment, topics);
                }
            }
        });
    }
}

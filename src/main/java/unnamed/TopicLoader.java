/*
 * Reads the topic page's current filters from the fragment's grid and two radio groups, and
 * fetches one page of topics from the fragment's data source. The charge-type filter is applied
 * locally afterwards. The getters read widgets, while load takes their results as plain strings,
 * so the filter values are captured before load runs on another thread.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.dalritro.ierp.bean.topic.TopicClassifyItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.topic.SpecialTopicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 按专题页当前的筛选条件加载专题：网格中选中的分类、第一组的排序、第二组的资费类型。
 * 筛选条件在主线程读取，加载在后台线程进行。
 */
public class TopicLoader {
    private static final int PAGE_SIZE = 10;

    private SpecialTopicFragment fragment;

    public TopicLoader(SpecialTopicFragment fragment) {
        this.fragment = fragment;
    }

    /** 网格中选中的分类值，""为全部专题 */
    public String getClassifyId() {
        TopicGridAdapter gridAdapter = SpecialTopicFragment.getGridAdapter(fragment);
        // selectedPosition is read straight from the grid adapter; a null item at that position
        // yields the empty classify value.
        TopicClassifyItem item = gridAdapter.getItem(gridAdapter.selectedPosition);
        return item == null ? "" : item.getValue();
    }

    public String getFieldOrder() {
        return checkedTag(SpecialTopicFragment.getOrderGroup(fragment));
    }

    public String getChargeType() {
        return checkedTag(SpecialTopicFragment.getChargeTypeGroup(fragment));
    }

    private String checkedTag(RadioGroup group) {
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        // An unchecked group and a checked button without a tag both give the empty string, which
        // load treats as no charge filter.
        return checked == null || checked.getTag() == null ? "" : checked.getTag().toString();
    }

    /**
     * @param chargeType ""为全部，否则只保留资费类型相同的专题
     */
    public List<TopicItem> load(String classifyId, String fieldOrder, String chargeType, int pageIndex) {
        // The offset is pageIndex times PAGE_SIZE, so page 2 requests items 20 to 29.
        List<TopicItem> topics = SpecialTopicFragment.getDataSource(fragment).getTopics(classifyId, fieldOrder,
                pageIndex * PAGE_SIZE, PAGE_SIZE);
        // A null result passes through unchanged, so callers can tell a failed fetch from an empty
        // page. chargeType must not be null.
        if (topics == null || chargeType.length() == 0) {
            return topics;
        }
        // Filtering happens after paging, so a page may hold fewer than ten topics even when later
        // pages still have matches. A topic is kept when its isCharged value as text equals the
        // tag; for example, tag "1" keeps topics with isCharged 1.
        List<TopicItem> filtered = new ArrayList<TopicItem>();
        for (TopicItem topic : topics) {
            if (String.valueOf(topic.getIsCharged()).equals(chargeType)) {
                filtered.add(topic);
            }
        }
        return filtered;
    }
}

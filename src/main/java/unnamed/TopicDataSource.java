/*
 * Fetches topic classifications and pages of topics from TopicApi. A response counts only with
 * code 0 and non-null data.
 */
package unnamed;

import com.dalritro.ierp.bean.topic.TopicClassify;
import com.dalritro.ierp.bean.topic.TopicClassifyItem;
import com.dalritro.ierp.bean.topic.TopicData;
import com.dalritro.ierp.bean.topic.TopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题数据：专题分类和按分类、排序分页的专题列表。出错时返回null。
 */
public class TopicDataSource {
    private TopicApi topicApi = new TopicApi();

    /** 返回可修改的列表（调用方会在开头插入"全部专题"） */
    public List<TopicClassifyItem> getClassifies() {
        try {
            TopicClassify classify = topicApi.getTopicClassify();
            if (classify != null && classify.getCode() == 0 && classify.getData() != null) {
                // A copy is returned, so the caller's insert does not change the response object.
                return new ArrayList<TopicClassifyItem>(classify.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<TopicItem> getTopics(String classifyId, String fieldOrder, int start, int length) {
        // Exceptions from this call reach the caller; only a failed response turns into null.
        TopicData data = topicApi.getTopics(classifyId, fieldOrder, start, length);
        if (data != null && data.getCode() == 0 && data.getData() != null) {
            return data.getData().getRows();
        }
        return null;
    }
}

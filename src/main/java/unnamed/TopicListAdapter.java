/*
 * Binds a list of topic items to rows showing name, description and price. setData only swaps the
 * list reference, so the caller must notify the adapter afterwards for rows to change. With no
 * list set, the adapter reports zero rows, so getItem is never reached.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.topic.SpecialTopicFragment;

import java.util.List;

/**
 * 专题列表：名称、简介和价格。
 */
public class TopicListAdapter extends BaseAdapter {
    private SpecialTopicFragment fragment;
    private List<TopicItem> data;

    public TopicListAdapter(SpecialTopicFragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<TopicItem> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public TopicItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_special_topic, parent, false);
        }
        // Rows are recycled through convertView and every field is rewritten each time, so no text
        // is left over from a previous item. An item with isCharged 0 shows the free label; any
        // other value, for example 1 with rmbprice 30, shows the currency sign followed by 30.
        TopicItem topic = getItem(position);
        ((TextView) convertView.findViewById(R.id.special_topic_name)).setText(topic.getTopicalName());
        ((TextView) convertView.findViewById(R.id.special_topic_descr)).setText(topic.getTopicalDescr());
        ((TextView) convertView.findViewById(R.id.special_topic_price)).setText(
                topic.getIsCharged() == 0 ? "免费" : "￥" + topic.getRmbprice());
        return convertView;
    }
}

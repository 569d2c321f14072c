/*
 * Adapts the topic classifications to a grid, showing each text and marking the cell at
 * selectedPosition as activated for the highlight.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicClassifyItem;
import com.dalritro.ierp.topic.SpecialTopicFragment;

import java.util.List;

/**
 * 专题分类网格，selectedPosition项高亮。
 */
public class TopicGridAdapter extends BaseAdapter {
    /**
     * Public, so the fragment sets it directly; the grid redraws only after notifyDataSetChanged.
     */
    public int selectedPosition = 0;

    private SpecialTopicFragment fragment;
    private List<TopicClassifyItem> data;

    public TopicGridAdapter(SpecialTopicFragment fragment, List<TopicClassifyItem> data) {
        this.fragment = fragment;
        this.data = data;
    }

    /**
     * The list is swapped without a redraw; the caller must call notifyDataSetChanged.
     */
    public void setData(List<TopicClassifyItem> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public TopicClassifyItem getItem(int position) {
        // Returns null outside the list range instead of throwing.
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_topic_classify, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.topic_classify_text);
        textView.setText(getItem(position).getText());
        // The activated state is set on the text view and reset on every call, so recycled cells
        // drop an old highlight.
        textView.setActivated(position == selectedPosition);
        return convertView;
    }
}

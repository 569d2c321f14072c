/*
 * A list adapter that renders TopicItem rows for a host fragment. Rows are recycled through a view
 * holder that is created on the first inflate. Each bind loads the thumbnail, then sets the title,
 * the suite text, the rating and the points price. What the purchase button shows and does depends
 * on whether the host is a TopicOrderFragment or a TopicFragment. Data only grows through
 * addItems, which does not call notifyDataSetChanged, so the caller must refresh the list.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.topic.TopicCommentCommitActivity;
import com.dalritro.ierp.course.topic.TopicFragment;
import com.dalritro.ierp.me.order.TopicOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for topic items.
 */
public class TopicItemAdapter extends BaseAdapter {

    /**
     * Supplies the Activity used for inflating rows and receives the result of the comment screen.
     */
    private Fragment fragment;

    /**
     * Created in the constructor, so it is non-null unless replaced. getCount still guards against
     * null.
     */
    private List<TopicItem> items;

    public TopicItemAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.items = new ArrayList<TopicItem>();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends to the existing rows. Passing null throws from ArrayList.addAll.
     */
    public void addItems(List<TopicItem> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the live backing list rather than a copy, so changes to it alter what the adapter
     * shows.
     */
    public List<TopicItem> getItems() {
        return this.items;
    }

    @Override
    public View getView(final int position, final View view, ViewGroup parent) {
        View convertView = view;
        TopicItemViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TopicItemViewHolder();
            convertView = View.inflate(this.fragment.getActivity(), R.layout.list_item_topic_item, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.topic_item_img);
            viewHolder.suite = (TextView) convertView.findViewById(R.id.topic_item_suite);
            viewHolder.title = (TextView) convertView.findViewById(R.id.topic_item_title);
            viewHolder.rating = (SimpleRatingBar) convertView.findViewById(R.id.topic_item_rating);
            viewHolder.purchaseButton = (TextView) convertView.findViewById(R.id.topic_item_purchase_btn);
            viewHolder.integral = (TextView)convertView.findViewById(R.id.topic_item_integral);
            // Read while the TextView still holds its inflated text, before any item is bound to
            // it.
            viewHolder.suitePrefix = viewHolder.suite.getText().toString();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopicItemViewHolder) convertView.getTag();
        }
        final TopicItem item = this.items.get(position);

        // The image URL is adminServerUrl + "/" + relativePath, and the drawable is the
        // placeholder image.
        AppUtils.displayImage(item.getAdminServerUrl()+"/"+item.getRelativePath(),viewHolder.thumbnail, R.drawable.icon_video_no_video);

        viewHolder.title.setText(item.getTopicalName());

        String suite=viewHolder.suitePrefix;
        suite += item.getSuitObject();
        viewHolder.suite.setText(suite);

        // Points are halved for the rating bar, so 8 points shows as a rating of 4.0.
        viewHolder.rating.setRating(item.getTopicalPoints() / 2f);

        // The price is wrapped in a fixed currency prefix and a fixed suffix.
        viewHolder.integral.setText("￥"+item.getPointPrice() + "积分");

        if(this.fragment instanceof TopicOrderFragment) {
            // "0" offers a comment action and "1" only changes the label. Any other value leaves
            // the button in whatever state the recycled row had.
            if ("0".equals(item.getIsComment())) {
                viewHolder.purchaseButton.setText("立即评价");
                viewHolder.purchaseButton.setVisibility(View.VISIBLE);
                viewHolder.purchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(fragment.getActivity(), TopicCommentCommitActivity.class);
                        // The whole TopicItem is sent as the "data" extra, which requires it to be
                        // Serializable or Parcelable.
                        intent.putExtra("data", item);
                        // Started through the fragment, so the result with request code 100 is
                        // delivered to the fragment's onActivityResult.
                        fragment.startActivityForResult(intent, 100);
                    }
                });
            } else if ("1".equals(item.getIsComment())) {
                viewHolder.purchaseButton.setText("已评价");
            }
        }else if(this.fragment instanceof TopicFragment){
            // In the plain topic list the button is always hidden.
            viewHolder.purchaseButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views and the suite label, so a recycled row skips findViewById.
     */
    static class TopicItemViewHolder {

        private ImageView thumbnail;

        private TextView suite;

        /** Label text of the suite view as inflated, so recycled rows do not repeat the suit object. */
        private String suitePrefix;

        private TextView title;

        private SimpleRatingBar rating;

        private TextView purchaseButton;

        private TextView integral;
    }
}

/*
 * Presents collected topics as swipeable rows. Each TopicCollectionItem wraps a TopicItem whose
 * thumbnail, name, target audience, rating and point price are bound into a SlideView built around
 * list_item_topic_item. Row clicks go to TopicCollectionFragment.onPositionSelected with the
 * position stored in the holder view's tag. onSlideChanged records the opened row and asks the
 * previous one to shrink. When the parent IPowerListView reports that it is measuring, recycled
 * rows are returned without rebinding.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicCollectionItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.collection.TopicCollectionFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.SlideView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class TopicCollectionAdapter extends BaseAdapter implements
		SlideView.OnSlideListener {

	static class TopicViewHolder {
		private ImageView thumbnail;
		private TextView suiteText;
		private TextView titleText;
		private SimpleRatingBar ratingBar;
		private View purchaseButton;
		private TextView integralText;
		public ViewGroup holder;

		TopicViewHolder(View view) {
			thumbnail = (ImageView) view.findViewById(R.id.topic_item_img);
			suiteText = (TextView) view.findViewById(R.id.topic_item_suite);
			titleText = (TextView) view.findViewById(R.id.topic_item_title);
			ratingBar = (SimpleRatingBar) view.findViewById(R.id.topic_item_rating);
			purchaseButton = view.findViewById(R.id.topic_item_purchase_btn);
			integralText = (TextView) view.findViewById(R.id.topic_item_integral);
			holder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	private TopicCollectionFragment fragment;
	private List<TopicCollectionItem> items;
	private LayoutInflater inflater;
	private FinalBitmap imageLoader;
	private Bitmap defaultBitmap;
	private Resources resources;

	private boolean editMode = false;

	private SlideView openSlideView;

	public TopicCollectionAdapter(TopicCollectionFragment fragment,
			List<TopicCollectionItem> items) {
		// Resources, the inflater and the bitmap cache all come from the fragment. The fragment
		// must therefore already be attached to an activity when this adapter is built.
		this.resources = fragment.getResources();
		this.items = items;
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(fragment.getActivity());
		this.imageLoader = ((MyApplication) fragment.getActivity()
				.getApplication()).getBitmapCache();
		this.defaultBitmap = BitmapFactory.decodeResource(this.resources,
				R.drawable.icon_video_no_video);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int positoin) {
		return positoin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView slideView = (SlideView) convertView;
		TopicViewHolder holder = null;

		if (slideView == null) {
			// createConvertView
			View itemView = inflater.inflate(
					R.layout.list_item_topic_item, null);
			slideView = new SlideView(inflater.getContext());
			slideView.setContentView(itemView);

			holder = new TopicViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
			// Attached once per new row, so the position is read from the view's tag at click time
			// instead of being captured here.
			holder.holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onPositionSelected((Integer) v.getTag());
				}
			});
		} else {
			holder = (TopicViewHolder) slideView.getTag();

			// While the list is measuring, a recycled row is handed back as it is. Skipping the
			// bind also skips the image request and the shrink below.
			if (parent instanceof IPowerListView) {
				// 列表正在测量时直接返回复用的视图
				if (((IPowerListView) parent).getIsOnMeasure())
					return slideView;
			}
		}

		// The assignment compiles because TopicCollectionItem is a SlideViewHolder, and the item
		// is read twice, once through each type. Pointing it at the current row and calling shrink
		// stops a recycled row that was slid open from showing another item as open.
		SlideViewHolder slideHolder = items.get(position);
		slideHolder.slideView = slideView;
		slideHolder.slideView.shrink();

		// Refreshed on every bind, so the click listener reads the position the row currently
		// shows.
		holder.holder.setTag(Integer.valueOf(position));

		TopicCollectionItem item = items.get(position);
		TopicItem topicItem = item.getTopicItem();
		bindItem(holder, topicItem, position, slideView);

		return slideView;
	}

	/**
	 * The thumbnail URL joins the admin server URL and relative path with a literal "/". Points
	 * are halved with float division for the rating, so getTopicalPoints of 7 gives 3.5.
	 */
	public void bindItem(TopicViewHolder holder, TopicItem topicItem,
			int position, View view) {
		// 缩率图
		imageLoader.display(holder.thumbnail,
				topicItem.getAdminServerUrl() + "/"
						+ topicItem.getRelativePath(), defaultBitmap,
				defaultBitmap);

		// 名称
		holder.titleText.setText(topicItem.getTopicalName());

		// 适用对象
		holder.suiteText.setText(resources.getString(R.string.topic_suit_prefix)
				+ topicItem.getSuitObject());

		// 评分
		holder.ratingBar.setRating(topicItem.getTopicalPoints() / 2f);

		// 积分
		holder.integralText.setText("￥" + topicItem.getPointPrice() + "积分");

		// 购买/兑换按钮
		holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void enableEditMode() {
		editMode = true;
	}

	/**
	 * A change reported by any other row asks the recorded row to shrink. The reporting row
	 * becomes the recorded one only when its status is SLIDE_STATUS_ON.
	 */
	@Override
	public void onSlideChanged(View v, int status) {
		if (openSlideView != null && openSlideView != v) {
			openSlideView.shrink();
		}
		// 状态2时记录当前滑开的项
		if (status == SlideView.SLIDE_STATUS_ON) {
			openSlideView = (SlideView) v;
		}
	}
}

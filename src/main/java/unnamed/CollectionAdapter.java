/*
 * Lists collected video courses, wrapping each row in a SlideView that can be swiped open and
 * sending row taps to the CollectionFragment by position. getView builds a SlideView around an
 * inflated row or reuses one, records it on the item, collapses it and hands the course to
 * bindItem for texts, price, thumbnail and tag badge. As listener of each SlideView it tracks the
 * opened row in openedSlide and collapses the previous one when another row moves.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetCollectionBean;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.course.collection.CollectionFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.SlideView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CollectionAdapter extends BaseAdapter implements SlideView.OnSlideListener
{
	private List<NetCollectionBean> items;
	private CollectionFragment fragment;
	private LayoutInflater inflater;
	private FinalBitmap imageLoader;
	private Bitmap placeholder;
	private boolean editMode = false;
	/**
	 * The row last reported as opened, collapsed when a different row slides.
	 */
	private SlideView openedSlide;
	private Resources resources;

	public CollectionAdapter(CollectionFragment cf,
			List<NetCollectionBean> items)
	{
		this.resources = cf.getResources();
		this.items = items;
		this.fragment = cf;
		this.inflater = LayoutInflater.from(cf.getActivity());
		MyApplication app = (MyApplication) cf.getActivity()
				.getApplication();
		this.imageLoader = app.getBitmapCache();
		this.placeholder = BitmapFactory.decodeResource(cf.getResources(),
				R.drawable.icon_video_no_video);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the course wrapped by the collection entry, not the entry itself.
		return items.get(position).getVc();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SlideView slideView = (SlideView) convertView;
		View v = null;
		ViewHolder holder = null;
		if (slideView == null)
		{
			View itemView = inflater.inflate(
					R.layout.list_item_video_course_filter, null);
			slideView = new SlideView(inflater.getContext());
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
			// Created once per new row; it reads the position from the tag at click time, so it
			// stays correct after the row is reused for another position.
			holder.holder.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					fragment.onPositionSelected(((Integer) v.getTag()).intValue());
				}
			});
		}
		else
		{
			v = slideView;
			holder = (ViewHolder) v.getTag();
			// During a measuring pass of IPowerListView the reused row is returned as it is,
			// without binding.
			if (parent instanceof IPowerListView
					&& ((IPowerListView) parent).getIsOnMeasure())
			{
				return slideView;
			}
		}
		// The entry keeps a reference to the slide view now showing it.
		SlideViewHolder ih = items.get(position);
		ih.slideView = slideView;
		// Collapsing on every bind keeps a reused row that was swiped open from appearing open for
		// a new item.
		ih.slideView.shrink();
		holder.holder.setTag(position);
		bindItem(holder, items.get(position).getVc(), position, slideView);
		return slideView;
	}

	public interface Callback
	{
	}

	public void bindItem(ViewHolder holder, NetSpecialVideoCourseInfo video,
			int position, View v)
	{
		holder.schoolView.setText("学校："
				+ AppUtils.trimToEmpty(video.getSchool()));
		holder.teacherView.setText("老师："
				+ AppUtils.trimToEmpty(video.getTeacherName()));
		holder.playCountView.setText(" " + video.getPlayTimes());
		holder.praiseCountView.setText(" " + video.getPraiseTimes());
		holder.titleView.setText(video.getCourseTitle());
		holder.timeView.setText(AppUtils.formatDuration(video.getLength()));
		imageLoader.display(holder.imageView, video.getMaterialServerUrl()
				+ File.separator + video.getImagePath(), placeholder,
				placeholder);
		// An exact price of 0.0 shows the free label in the resource color; any other price shows
		// the yuan sign and amount in red.
		if (video.getRmbPrice() == 0.0)
		{
			holder.freeLabel.setText(" 免费");
			holder.freeLabel.setTextColor(resources
					.getColor(R.color.course_select_selected_text_color));
		}
		else
		{
			holder.freeLabel.setText(" ￥" + video.getRmbPrice());
			holder.freeLabel.setTextColor(Color.RED);
		}
		int recommendFlag = video.getRecommendFlag();
		long recommendTime = parseDate(video.getRecommendTime());
		// Either of the two flag values marks the course as recommended.
		boolean recommendable = (recommendFlag == 109 || recommendFlag == 108);
		// Seven days is 604,800,000 ms, which still fits in int; a time that failed to parse is 0,
		// so the difference is huge and the course is not new.
		boolean newCourse = System.currentTimeMillis() - recommendTime < 7 * 24 * 60 * 60 * 1000;
		// Four cases: new and recommended, new only, recommended only, or neither, which clears
		// the badge background.
		if (newCourse && recommendable)
		{
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag);
		}
		else if (newCourse && !recommendable)
		{
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag_new);
		}
		else if (!newCourse && recommendable)
		{
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag_rec);
		}
		else
		{
			holder.tagView.setBackgroundDrawable(null);
		}
		holder.divider.setVisibility(View.VISIBLE);
	}

	public void enterEditMode()
	{
		editMode = true;
	}

	@Override
	public void onSlideChanged(View view, int status)
	{
		// A slide change on any other row collapses the one recorded as open.
		if (this.openedSlide != null && this.openedSlide != view)
		{
			this.openedSlide.shrink();
		}
		// state 2: the slide view has been opened
		if (status == SlideView.SLIDE_STATUS_ON)
		{
			this.openedSlide = (SlideView)view;
		}
	}

	/**
	 * Parses a yyyy-MM-dd date into epoch milliseconds in the default time zone; a null or
	 * malformed string is logged and gives 0.
	 */
	private long parseDate(String source)
	{
		try
		{
			Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(source);
			return parsedDate.getTime();
		} catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Looks up the row's subviews once, by id, from the SlideView built around the inflated row.
	 */
	static class ViewHolder
	{
		private TextView freeLabel;
		private TextView schoolView;
		private TextView teacherView;
		private TextView timeView;
		private TextView titleView;
		private ImageView imageView;
		private TextView playCountView;
		private TextView praiseCountView;
		private View divider;
		private View tagView;
		public ViewGroup holder;

		ViewHolder(View v)
		{
			freeLabel = (TextView) v.findViewById(R.id.video_free);
			schoolView = (TextView) v.findViewById(R.id.video_school);
			teacherView = (TextView) v.findViewById(R.id.video_teacher);
			timeView = (TextView) v.findViewById(R.id.video_time);
			titleView = (TextView) v.findViewById(R.id.video_title);
			imageView = (ImageView) v.findViewById(R.id.video_img);
			playCountView = (TextView) v.findViewById(R.id.video_playtimes);
			praiseCountView = (TextView) v.findViewById(R.id.video_praisetimes);
			divider = v.findViewById(R.id.video_divider);
			tagView = v.findViewById(R.id.video_tag);
			holder = (ViewGroup) v.findViewById(R.id.holder);
		}
	}

}

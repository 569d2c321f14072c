/*
 * Shows videos two per list row, each in a VideoSummaryImageView carrying title, formatted
 * duration and thumbnail URL. Row position p binds the videos at 2p and 2p+1, and the click
 * listener passed in is attached to both cells of each newly inflated row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.VideoSummaryImageView;

import java.io.File;
import java.util.List;

public class VideoRowAdapter extends BaseAdapter
{

	private List<NetSpecialVideoCourseInfo> videos;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;

	public VideoRowAdapter(Context ctx,
			List<NetSpecialVideoCourseInfo> videos,
			View.OnClickListener clickListener)
	{
		this.videos = videos;
		this.inflater = LayoutInflater.from(ctx);
		this.clickListener = clickListener;
	}

	@Override
	public int getCount()
	{
		// Rounded up, so 5 videos give 3 rows and the last row shows one video.
		return (videos.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position)
	{
		return videos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.list_item_main_page_video, null);
			holder.leftView = (VideoSummaryImageView) v
					.findViewById(R.id.left_video_img);
			holder.rightView = (VideoSummaryImageView) v
					.findViewById(R.id.right_video_img);
			v.setTag(holder);
			holder.leftView.setOnClickListener(clickListener);
			holder.rightView.setOnClickListener(clickListener);
		}
		else
		{
			v = convertView;
			// During a measuring pass of IPowerListView the reused row is returned unbound.
			if (parent instanceof IPowerListView
					&& ((IPowerListView) parent).getIsOnMeasure())
			{
				return v;
			}
			holder = (ViewHolder) v.getTag();
		}
		int len = videos.size();
		int position2 = (position << 1);
		int position3 = position2 + 1;
		// With 5 videos, row 2 binds index 4 on the left; index 5 is past the end, so the right
		// cell is hidden.
		if (position3 < len)
		{
			holder.rightView.setVisibility(View.VISIBLE);
			bindVideo(holder.rightView, videos.get(position3));
		}
		else
		{
			// INVISIBLE rather than GONE, so the right cell still takes up its space.
			holder.rightView.setVisibility(View.INVISIBLE);
		}
		bindVideo(holder.leftView, videos.get(position2));
		return v;
	}

	private void bindVideo(VideoSummaryImageView view,
			NetSpecialVideoCourseInfo video)
	{
		view.setTitleText(video.getCourseTitle());
		// The course's original name becomes the tag of the view the shared click listener
		// receives.
		view.setTag(video.getCourseOrginName());
		view.setSubjectText(AppUtils.formatDuration(video.getLength()));
		view.setImageUrl(video.getMaterialServerUrl() + File.separator
				+ video.getImagePath());
	}

	static class ViewHolder
	{
		VideoSummaryImageView leftView;
		VideoSummaryImageView rightView;
	}

}

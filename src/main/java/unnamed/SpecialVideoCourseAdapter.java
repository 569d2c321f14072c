/*
 * Fills list rows for topic-lecture video courses. Each row shows school, teacher, play and praise
 * counts, title, duration, a cover image loaded through the application's FinalBitmap cache, a
 * price label and a corner tag. Items arrive in pages through addItems and are dropped by
 * clearItems, and getCount treats a missing list as empty. The corner tag is chosen from two
 * tests: a recommend flag, and whether the recommend date lies within the last seven days.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 专题精讲课程列表适配器
 */
public class SpecialVideoCourseAdapter extends BaseAdapter{
	
	static class SpecialCourseViewHolder {
		private TextView freeText;
		private TextView schoolText;
		private TextView teacherText;
		private TextView durationText;
		private TextView titleText;
		private ImageView coverImage;
		private TextView playCountText;
		private TextView praiseText;
		private View divider;
		private View tagView;
	}  
	
	private Context context;
	private FinalBitmap imageLoader;
	private Bitmap defaultBitmap;
	private Resources resources;
	private List<NetSpecialVideoCourseInfo> items;
	
	public SpecialVideoCourseAdapter(Context context){
		super();
		this.context = context;
		this.resources = context.getResources();
		this.imageLoader= ((MyApplication)context.getApplicationContext()).getBitmapCache();
		this.defaultBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video_no_video);
	}
	
	/**
	 * 添加课程列表
	 * @param items
	 */
	public void addItems(List<NetSpecialVideoCourseInfo> items) {
		// The first list passed in becomes the backing list without being copied, so later pages
		// are appended into the caller's own list object.
		if (this.items == null) {
			this.items = items;
		} else {
			this.items.addAll(items);
		}
	}
	
	/**
	 * 清空课程列表
	 */
	public void clearItems() {
		// Setting null rather than emptying the list detaches the caller's list. The next addItems
		// then adopts its argument as the new backing list.
		this.items = null;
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


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialCourseViewHolder holder;
		View view;
		// A new row has its child views looked up once and stored in the tag, while a recycled row
		// reuses that holder. Every field below must therefore be set again on each bind.
		if (convertView == null) {
			holder = new SpecialCourseViewHolder();
			view = View.inflate(context, R.layout.list_item_video_course_filter, null);
			holder.freeText = (TextView) view.findViewById(R.id.video_free);
			holder.schoolText = (TextView) view.findViewById(R.id.video_school);
			holder.teacherText = (TextView) view.findViewById(R.id.video_teacher);
			holder.durationText=(TextView)view.findViewById(R.id.video_time);
			holder.titleText = (TextView) view.findViewById(R.id.video_title);
			holder.coverImage = (ImageView) view.findViewById(R.id.video_img);
			holder.playCountText = (TextView) view.findViewById(R.id.video_playtimes);
			holder.praiseText = (TextView) view.findViewById(R.id.video_praisetimes);
			holder.divider = view.findViewById(R.id.video_divider);
			holder.tagView = view.findViewById(R.id.video_tag);
			view.setTag(holder);
		} else{
			holder = (SpecialCourseViewHolder) convertView.getTag();
			view = convertView;
		}	
		NetSpecialVideoCourseInfo info = (NetSpecialVideoCourseInfo)getItem(position);
		
		holder.schoolText.setText("学校："+ AppUtils.trimToEmpty(info.getSchool()));
		holder.teacherText.setText("老师："+ AppUtils.trimToEmpty(info.getTeacherName()));
		holder.playCountText.setText(" "+info.getPlayTimes());
		holder.praiseText.setText(" "+info.getPraiseTimes());
		holder.titleText.setText(info.getCourseTitle());
		holder.durationText.setText(AppUtils.formatDuration(info.getLength()));
		// The cover URL joins the material server URL and the image path with File.separator.
		// defaultBitmap is passed for both bitmap arguments of display.
		imageLoader.display(holder.coverImage, info.getMaterialServerUrl()+File.separator+info.getImagePath(), defaultBitmap, defaultBitmap);
		// A price of 0 shows the free label in the selected-text color; any other value shows the
		// price after a yuan sign, in red.
		if (info.getRmbPrice() == 0) {
			holder.freeText.setText(" 免费");
			holder.freeText.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
		} else {
			holder.freeText.setText(" ￥"+info.getRmbPrice());
			holder.freeText.setTextColor(Color.RED);
		}	
		int recommendFlag = info.getRecommendFlag();
		// A null date, or one that cannot be parsed as yyyy-MM-dd, yields 0 here.
		long recommendTime = parseDateMillis(info.getRecommendTime());
		boolean IS_NEW = false;
		boolean IS_RECOMMENDED = false;
		
		// Flags 108 and 109 both count as recommended; no other value does.
		if (recommendFlag == 109 || recommendFlag == 108) {
			IS_RECOMMENDED = true;
		}

		// The window is 7*24*3600*1000 = 604,800,000 ms, which still fits in an int. A recommend
		// date three days back gives about 259,200,000 ms and marks the course new. A failed parse
		// gives 0, so the difference is the whole current epoch time and the course is not new. A
		// future date gives a negative difference and counts as new.
		if (System.currentTimeMillis() - recommendTime < 7 * 24 * 3600 * 1000) {
			IS_NEW = true;
		}
		
		// There are four cases: new and recommended, new only, recommended only, or neither. The
		// last clears the background so that a recycled row does not keep an earlier course's tag.
		if (IS_NEW && IS_RECOMMENDED) {
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag);
		} else if (IS_NEW && !IS_RECOMMENDED) {
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag_new);
		} else if (!IS_NEW && IS_RECOMMENDED) {
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag_rec);
		} else {
			holder.tagView.setBackgroundDrawable(null);
		}	
		return view;
	}

	/**
	 * Parses only the date part, so the result is midnight of that day in the device's default
	 * time zone, which SimpleDateFormat uses unless told otherwise.
	 */
	private long parseDateMillis(String datetime) {
		long time = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(datetime);
			time = date.getTime();
		} catch (Exception e) {
		}
		return time;
	}	
}

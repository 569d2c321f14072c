/*
 * Shows watch-history entries as swipeable rows, where each SectionListItem is either a day header
 * (itemTitle set) or a watched video (bean set). getView wraps each inflated row in a SlideView
 * and keeps the view holder in its tag. It also stores the row position in the inner holder view,
 * so clicks reach HistoryActivity.onPositionSelected with that position. onSlideChanged records
 * the row slid open and asks the previously recorded one to shrink. The item list lives in a
 * static field, so every instance of the adapter shares it.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetHistoryBean;
import com.dalritro.ierp.course.history.HistoryActivity;
import com.dalritro.ierp.widget.SlideView;

import java.util.List;

public class HistoryAdapter extends BaseAdapter implements
SlideView.OnSlideListener {

	static class HistoryViewHolder{
		private TextView titleText;
		private TextView subjectText;
		private View divider;
		private View detailLayout;
		private TextView dayText;
		public ViewGroup holder;
		
		/**
		 * Looks up the child views of one row once, so a recycled row can be rebound without
		 * repeated findViewById calls.
		 */
		HistoryViewHolder(View view) {
			titleText = (TextView) view.findViewById(R.id.video_title);
			subjectText = (TextView) view.findViewById(R.id.video_subject);
			divider = view.findViewById(R.id.divider);
			detailLayout = view.findViewById(R.id.video_detail_layout);
			dayText = (TextView)view.findViewById(R.id.day_textv);
			// Returning true reports every touch on the day header as handled, so the header's own
			// click and touch handling never runs.
			dayText.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			holder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
	HistoryActivity activity;
	private LayoutInflater inflater;

	private SlideView openSlideView;
	public static List<SectionListItem> historyItems;

	
	
	public HistoryAdapter(HistoryActivity activity,List<SectionListItem> items) {
		
		this.historyItems = items;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return historyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return historyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView slideView = (SlideView) convertView;
		HistoryViewHolder holder=null;
		// Only a new row gets the holder and listeners; a recycled SlideView already carries them,
		// with the holder in its tag.
		if (slideView == null) {
			// createConvertView
			View itemView = inflater.inflate(
					R.layout.list_item_history_listview, null);
			slideView = new SlideView(inflater.getContext());
			slideView.setContentView(itemView);

			holder = new HistoryViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
			// The listener is attached once per row, so it reads the position from the view's tag
			// at click time. Capturing position here would go stale once the row is recycled for
			// another item.
			holder.holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("", "ondelete view = "+v +",status = ");
					activity.onPositionSelected((Integer) v.getTag());
				}
			});
			
			
			
		} else {
			holder = (HistoryViewHolder) slideView.getTag();
		}

		int section = historyItems.size();
		
		// Refreshed on every bind, so the click listener above always reports the position the row
		// currently shows.
		holder.holder.setTag(position);
		
		SectionListItem item = historyItems.get(position);
		// The item keeps a reference to the row now showing it. shrink is called so that a
		// recycled row that was slid open does not appear open for a different item.
		item.slideView = slideView;
		item.slideView.shrink();

		// A non-null itemTitle marks a day header: the detail layout is hidden and sliding is
		// turned off. Otherwise the detail layout is shown, sliding is allowed and the video bean
		// is bound.
		if(item.itemTitle!=null){
			holder.dayText.setVisibility(View.VISIBLE);
			holder.detailLayout.setVisibility(View.GONE);
			holder.dayText.setText(item.itemTitle);
			slideView.setCanTouch(false);
		}else{
			holder.dayText.setVisibility(View.GONE);
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.dayText.setText("");
			slideView.setCanTouch(true);
			bindItem(holder, item.bean);
		}
		
		Log.e("", position+","+slideView);
		return slideView;
	}
	
	/**
	 * Sets nothing when getVc() returns null. Otherwise the subtitle shows the played seconds
	 * formatted by AppUtils.formatWatchedTime.
	 */
	public void bindItem(HistoryViewHolder holder, NetHistoryBean courseInfoBean) { 
		if (courseInfoBean.getVc() != null) {
			holder.titleText.setText(courseInfoBean.getVc().getCourseTitle());
			int seconds = courseInfoBean.getPlayedSeconds();
			String second = AppUtils.formatWatchedTime(seconds);
			holder.subjectText.setText(second);
		}
	}

	@Override
	public void onSlideChanged(View v, int status) {
		// When a different row reports a change, the previously recorded row is asked to shrink.
		// The reporting row becomes the recorded one only when its status is SLIDE_STATUS_ON.
		if (openSlideView != null && openSlideView != v) {
			openSlideView.shrink();
		}
		// 状态2时记录当前滑开的项
		if (status == SlideView.SLIDE_STATUS_ON) {
			openSlideView = (SlideView) v;
		}
	}
}

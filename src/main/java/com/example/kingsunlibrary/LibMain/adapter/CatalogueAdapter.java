/*
 * Backs an expandable catalogue list: each CatalogBean in a private copy of the given list is a
 * group, and the entries of its getConfiglist() are that group's children. The constructor fixes
 * the book's page window, with firstPage taken from the first entry and lastPage derived from the
 * app's page count. The child click handler later uses that window both to gate access and to fill
 * the FirstEventMsg. Group and child rows are recycled through holder objects kept in the view
 * tag, so every bind resets the states it toggles. Tapping a child either shows the load dialog or
 * posts a sticky message and opens ReadingZoomActivity.
 */
package com.example.kingsunlibrary.LibMain.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kingsunlibrary.LibMain.LibMainActivity;
import com.example.kingsunlibrary.R;
import com.example.kingsunlibrary.ReadingZoomActivity.ReadingZoomActivity;
import com.example.kingsunlibrary.dao.Catalogue.CatalogBean;
import com.example.kingsunlibrary.eventbus.FirstEventMsg;
import com.example.kingsunlibrary.percent.PerRelativeLayout;
import com.example.kingsunlibrary.utils.AppUtils;
import com.example.kingsunlibrary.utils.DensityUtils;
import com.example.kingsunlibrary.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventBusHelper;

public class CatalogueAdapter extends BaseExpandableListAdapter  {
	
	private LayoutInflater inflater = null;
	private LibMainActivity activity = null;
	private List<CatalogBean> catalogList = new ArrayList<CatalogBean>();
	private int firstPage = 0;
	private int lastPage = 0;
	private int subTextSize = 0;
	Handler handler;
	
	/**
	 * Reads stairs twice: once copied into catalogList, and once for the first entry's starting
	 * page, which stays 0 when the list is empty.
	 */
	public CatalogueAdapter(Activity activity, List<CatalogBean> stairs,Handler handler) {
		super();
		this.handler = handler;
		this.activity = (LibMainActivity)activity;
		this.catalogList = new ArrayList<CatalogBean>(stairs);
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(null != stairs && stairs.size() > 0){
			this.firstPage = stairs.get(0).getStartingPage();
		}
		// Inclusive last page of the window; for example firstPage 5 with a page count of 100
		// gives 5 + 100 - 1 = 104, which is sent as the end page when a child is opened.
		this.lastPage = this.firstPage + AppUtils.getPageCount(activity) - 1;
		// Pixel size that applyTitleSpans uses for every title line after the first.
		this.subTextSize = (int)((new DensityUtils(activity)).getScaledSize(0.06f));
	}

	@Override
	public int getGroupCount() {
		return catalogList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Requires each CatalogBean to have a non-null config list.
		return catalogList.get(groupPosition).getConfiglist().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return catalogList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return catalogList.get(groupPosition).getConfiglist().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		StairHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// the tag supplies the child views without another findViewById.
		if(null == convertView){
			holder = new StairHolder();
			convertView = inflater.inflate(R.layout.item_course_catalogue_stair, null);
			holder.firstTitle = (TextView)convertView.findViewById(R.id.tv_stair_first_title);
			holder.lastTitle = (TextView)convertView.findViewById(R.id.tv_stair_last_title);
			holder.arrow = (ImageView)convertView.findViewById(R.id.iv_stair_arrows);
			holder.greyLine = convertView.findViewById(R.id.v_stair_bottom_grey);
			holder.whiteLine = convertView.findViewById(R.id.v_stair_bottom_white);
			convertView.setTag(holder);
		}else{
			holder = (StairHolder)convertView.getTag();
		}
		
		// The arrow icon and which bottom line shows both follow the expanded state, and each
		// branch sets all three, so a recycled row never keeps the previous group's state.
		if(isExpanded){
			holder.arrow.setImageResource(R.drawable.icon_fold_expand);
			holder.greyLine.setVisibility(View.GONE);
			holder.whiteLine.setVisibility(View.VISIBLE);
		}else{
			holder.arrow.setImageResource(R.drawable.icon_fold_packup);
			holder.greyLine.setVisibility(View.VISIBLE);
			holder.whiteLine.setVisibility(View.GONE);
		}
		// splitTitle must return at least two entries, as indices 0 and 1 are read directly.
		final String[] titles = AppUtils.splitTitle(catalogList.get(groupPosition).getFirstTitle());
		holder.firstTitle.setText(titles[0]);
		holder.lastTitle.setText(titles[1]);
		// Replaces the plain text just set on firstTitle with a spanned version when titles[0] is
		// non-empty; for an empty or null part the plain text stays.
		applyTitleSpans(holder.firstTitle, titles[0]);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		SecondaryHolder holder =  null;
		if(null == convertView){
			holder = new SecondaryHolder();
			convertView = inflater.inflate(R.layout.item_course_catalogue_secondary, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_secondary_icon);
			holder.lastLine = (ImageView)convertView.findViewById(R.id.iv_secondary_lastline);
			holder.firstTitle = (TextView)convertView.findViewById(R.id.tv_secondary_first_title);
			holder.lastTitle = (TextView)convertView.findViewById(R.id.tv_secondary_last_title);
			holder.lineLayout = (PerRelativeLayout)convertView.findViewById(R.id.prl_secondary_lastline);
			holder.pageText = (TextView)convertView.findViewById(R.id.tv_secondary_page);
			convertView.setTag(holder);
		}else{
			holder = (SecondaryHolder)convertView.getTag();
		}
		
		// Hides the closing line first because the view may be recycled from a last child; only
		// the final child of the group shows it again.
		holder.lastLine.setVisibility(View.GONE);
		holder.lineLayout.setVisibility(View.GONE);
		if(childPosition == getChildrenCount(groupPosition) - 1){
			holder.lastLine.setVisibility(View.VISIBLE);
			holder.lineLayout.setVisibility(View.VISIBLE);
		}
		
		String[] secondTitleAry= AppUtils.splitTitle(catalogList.get(groupPosition).getConfiglist().get(childPosition).getSecondTitle());
		// When the title has no first part, the second part moves up into firstTitle and lastTitle
		// is cleared, so the row does not start with a blank line.
		if(null == secondTitleAry[0]  || secondTitleAry[0].isEmpty()){
			holder.firstTitle.setText(secondTitleAry[1]);
			holder.lastTitle.setText("");
		}else{
			holder.firstTitle.setText(secondTitleAry[0]);
			holder.lastTitle.setText(secondTitleAry[1]);
		}
		
		// Shows the child's starting page, so a starting page of 12 gives "p.12".
		holder.pageText.setText("p." + catalogList.get(groupPosition).getConfiglist().get(childPosition).getStartingPage());
		final SecondaryHolder holder2 = holder;
		// A fresh listener is attached on every bind so it captures the current group and child
		// positions rather than those of the row the view was recycled from.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the tap to the icon and both title views before the row's own handling
				// runs.
				holder2.icon.performClick();
				holder2.firstTitle.performClick();
				holder2.lastTitle.performClick();
				// Non-VIP users may only open children whose offset from firstPage is within
				// getMaxReadPage(); e.g. firstPage 5 and a child starting at page 20 give offset
				// 15, so a max read page of 10 shows the load dialog instead of opening the
				// reader.
				if(!LibMainActivity.currentCatalogue.IsVip
						&& activity.getMaxReadPage() < catalogList.get(groupPosition).getConfiglist().get(childPosition).getStartingPage() - firstPage){
					DialogHelper.showLoadDialog(activity, handler);
				}else{
					FirstEventMsg firstEventMsg = new FirstEventMsg();
					// Start page comes from the first entry of the list, the same value firstPage
					// was taken from in the constructor.
					firstEventMsg.setsPage(catalogList.get(0).getStartingPage());
					firstEventMsg.setePage(lastPage);
					firstEventMsg.setStairs(catalogList);
					firstEventMsg.setStair(catalogList.get(groupPosition));
					// A child with ending page 0 is sent as no secondary, so the receiver gets
					// only the group.
					if(catalogList.get(groupPosition).getConfiglist().get(childPosition).getEndingPage() == 0){
						firstEventMsg.setSecondary(null);
					}else{
						firstEventMsg.setSecondary(catalogList.get(groupPosition).getConfiglist().get(childPosition));
					}
					//发送消息
					EventBusHelper.getInstance().postSticky(firstEventMsg);
					// The message is posted as sticky before the reader activity starts, so it is
					// already held when that activity is created.
					Intent intent = new Intent(activity,ReadingZoomActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the group row's views in its tag so rebinding skips the lookups.
	 */
	class StairHolder{
		public TextView firstTitle;
		public TextView lastTitle;
		public ImageView arrow;
		public View greyLine,whiteLine;
	}
	
	/**
	 * Same caching for child rows; icon is kept so a row tap can be forwarded to it.
	 */
	class SecondaryHolder{
		public ImageView icon;
		public ImageView lastLine;
		public TextView firstTitle;
		public TextView lastTitle;
		public PerRelativeLayout lineLayout;
		public TextView pageText;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	// Breaks the title at spaces and shrinks everything after the first line
	private void applyTitleSpans(TextView title, String oldTitle) {
		if (null == oldTitle || oldTitle.equals(""))
			return;
		title.getTextSize();
		String xiuGaiTitle = oldTitle.replaceAll(" +", "\\\n");
		SpannableString s = new SpannableString(xiuGaiTitle);
		String[] temp = xiuGaiTitle.split("\\\n");
		s.setSpan(null, 0, temp[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		s.setSpan(new AbsoluteSizeSpan(subTextSize), temp[0].length(),
				xiuGaiTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		title.setText(s);
	}
}

/*
 * Fills bookmark list rows from EpubBookMark items in the base class's mList. It uses the
 * view-holder pattern: a new row is inflated once with its four TextViews cached in its tag, and a
 * recycled row is just refilled.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.epubreader.data.EpubBookMark;
import com.neusoft.neuchild.epubreader.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EpubBookMarkListAdapter extends EpubCatalogAdapterBase{
	
	public EpubBookMarkListAdapter(final Context context, final List list) {
		super(context, list);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Layout and view IDs are resolved by name through MResource each time a new row is
		// inflated.
		if(convertView == null) {
			view = View.inflate(mContext, MResource.getIdByName(getContext(), "layout", "epubreader_bookmark_list_item"), null);
			holder = new ViewHolder();
			holder.tv_chaptername = (TextView) view.findViewById(MResource.getIdByName(getContext(), "id", "tv_chaptername"));
			holder.tv_time = (TextView) view.findViewById(MResource.getIdByName(getContext(), "id", "tv_time"));
			holder.tv_pagenum = (TextView) view.findViewById(MResource.getIdByName(getContext(), "id", "tv_pagenum"));
			holder.tv_desc = (TextView) view.findViewById(MResource.getIdByName(getContext(), "id", "tv_desc"));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The cast assumes every element of mList is an EpubBookMark.
		EpubBookMark bookMark = (EpubBookMark) mList.get(position);
		holder.tv_chaptername.setText(bookMark.getChapterName());
		// A new formatter is made for every row and formats in the default time zone.
		// getUpdatetime is passed to Date, which takes milliseconds since the epoch.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm"); 
		String formatTime = sdf.format(new Date(bookMark.getUpdatetime()));
		holder.tv_time.setText(formatTime);
		// The page number is stored zero-based and shown one-based; for example, 0 displays as
		// "1".
		holder.tv_pagenum.setText("" + (bookMark.getPageNum() + 1));
		holder.tv_desc.setText(bookMark.getDesc());
		return view;
	}
	
	static class ViewHolder {
		private TextView tv_chaptername;
		private TextView tv_time;
		private TextView tv_pagenum;
		private TextView tv_desc;

		private ViewHolder() {
		}
	}
	
}

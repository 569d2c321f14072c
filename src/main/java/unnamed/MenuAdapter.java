/*
 * Adapts a list of MenuEntry to a list view, showing each title. The row at selectedPosition is
 * marked activated so its layout can draw the highlight.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritro.ierp.R;

import java.util.List;

/**
 * 左侧菜单列表适配器，选中项高亮。
 */
public class MenuAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0 and no rows are asked for.
	 */
	private List<MenuEntry> items;
	private LayoutInflater inflater;
	private int selectedPosition;

	public MenuAdapter(List<MenuEntry> items, Context context, int selectedPosition) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition = selectedPosition;
	}

	/**
	 * This does not redraw the list; the caller must call notifyDataSetChanged for the highlight
	 * to move.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MenuEntry getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse their inflated layout, and only the title and activated state are
		// reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.left_menu_item, parent, false);
		}
		TextView titleView = (TextView) convertView.findViewById(R.id.left_menu_item_title);
		titleView.setText(getItem(position).getTitle());
		// This is set on every call because a recycled row keeps the activated state of the row it
		// last showed.
		convertView.setActivated(position == selectedPosition);
		return convertView;
	}
}

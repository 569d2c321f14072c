package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicClassifyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shows a classify switch spinner.
 */
public class ClassifyPopup extends PopupWindow {

	/** The context. */
	private Context context = null;
	
	/** The inflater. */
	private LayoutInflater inflater = null;
	
	/** The list view. */
	public ListView listView = null;
	
	/** The layout. */
	public LinearLayout layout = null;
	
	/** The classify items. */
	private List<TopicClassifyItem> items = new ArrayList<TopicClassifyItem>();
	
	/** The anchor. */
	private View anchor = null; // the clicked button
	
	/** The listener. */
	private ClassifyItemListener listener;
	
	/**
	 * The Interface ClassifyItemListener.
	 * Implement this interface to handle the user click on an item.
	 */
	public static interface ClassifyItemListener {
		
		/**
		 * On item selected method.
		 *
		 * @param item the item selected
		 */
		public void onItemSelected(TopicClassifyItem item);
	}
	
	/**
	 * Instantiates a new classify popup.
	 * Initialize views and setup the action listener.
	 *
	 * @param context the activity context
	 * @param items the classify items
	 * @param anchor the anchor button
	 * @param listener the listener
	 */
	public ClassifyPopup(Context context, List<TopicClassifyItem> items,
			View anchor, ClassifyItemListener listener) {
		
		super(context);
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Copies the items, so changes the caller makes to its list later do not reach an open
		// popup.
		this.items.addAll(items);
		this.anchor = anchor;
		this.listener = listener;
		
		initViews();
	}
	
	/**
	 * Show a popup UI at certain anchor view.
	 *
	 * @param context the activity context
	 * @param items the classify items
	 * @param anchor the anchor(button)
	 * @param listener the item selection listener
	 * @return the classify popup
	 */
	public static ClassifyPopup showAtAnchor(Context context,
			List<TopicClassifyItem> items, View anchor,
			ClassifyItemListener listener) {
		
		ClassifyPopup pop = new ClassifyPopup(context, items, anchor, listener);
		
		// Drops the popup directly below the anchor with no offset.
		pop.showAsDropDown(anchor, 0, 0);
		
		return pop;
	}
	
	/**
	 * Initializes all the views.
	 */
	private void initViews() {
		this.setAnimationStyle(R.style.my_class_pop_window);
		this.layout = (LinearLayout) inflater.inflate(R.layout.widget_listview,
				null);
		this.setContentView(this.layout);
		// Spans the full width, with height following the list.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the back key and outside touches reach the popup and dismiss it.
		this.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		
		// PopupWindow needs a background drawable set before it will dismiss on outside touch or
		// back on older Android versions. An empty BitmapDrawable meets that without drawing
		// anything.
		this.setBackgroundDrawable(new BitmapDrawable());
		
		listView = (ListView) this.layout.findViewById(R.id.widget_listview);
		ClassifyAdapter adapter = new ClassifyAdapter(context, items);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// getItemAtPosition returns the adapter's getItem, which is the TopicClassifyItem
				// at that row.
				TopicClassifyItem classify = (TopicClassifyItem) parent
						.getItemAtPosition(position);
				
				if (listener != null) {
					listener.onItemSelected(classify);
				}
				// The popup closes after the callback, even when no listener is set.
				ClassifyPopup.this.dismiss();
			}
		});
	}
	
	/**
	 * This is list adapter.
	 */
	class ClassifyAdapter extends BaseAdapter  {
		
		/** The item data list. */
		List<TopicClassifyItem> items;
		
		/** The inflater. */
		LayoutInflater inflater;
		
		/**
		 * Instantiates a new classify adapter.
		 *
		 * @param context the activity context
		 * @param items the items
		 */
		public ClassifyAdapter(Context context, List<TopicClassifyItem> items) {
			// Holds the popup's own copied list, so this is never null when built by initViews.
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}
		
		/**
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		
		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return items.get(position);
		}
		
		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * @see android.widget.Adapter#getView(int,
		 *      android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused. Each call builds a fresh TextView, which is acceptable
			// for a short classify list.
			TopicClassifyItem itemData = items.get(position);
			
			TextView itemView = new TextView(context);
			
			itemView.setText(itemData.getText());
			// The size is in sp, so it scales with the user's font setting.
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			itemView.setTextColor(context.getResources().getColor(R.color.common_text_color_black));
			// getDimension returns pixels as a float, and the cast drops the fraction.
			itemView.setHeight((int)context.getResources().getDimension(R.dimen.spinner_height));
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			// Only left padding is applied, taken from this dimen. The other sides stay 0.
			itemView.setPadding((int)context.getResources().getDimension(R.dimen.home_left_menu_textsize), 0, 0, 0);
			
			return itemView;
		}
		
	}
}

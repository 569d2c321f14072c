package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ReplyMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the reply menu for a comment. It offers like, reply
 * and delete actions for the target comment.
 *
 */
public class ReplyMenuDialog extends Dialog {

	/** The listener. */
	ReplyMenuListener listener = null;

	/** Indicates the delete action. */
	public static final String ACTION_DELETE = "delete";

	/** Indicates the reply action. */
	public static final String ACTION_REPLY = "reply";

	/** Indicates the ACTION_UP action. */
	public static final String ACTION_UP = "up";

	/** Default menu item list. */
	private static List<ReplyMenu> DEFAULT_MENUS = new ArrayList<ReplyMenu>();

	/** The context. */
	private Context context = null;

	/** The inflater. */
	private LayoutInflater inflater = null;

	/** The list view. */
	public ListView listView = null;

	/** The layout. */
	public LinearLayout layout = null;

	/** The menu item list.*/
	private List<ReplyMenu> menus = new ArrayList<ReplyMenu>();

	/** The target comment id. */
	private String targetId;

	//Initializes the DEFAULT_MENUS
	static {
		// The order here (like, reply, delete) is relied on by setupMenu, which removes entries by
		// fixed index 2 and 0.
		ReplyMenu up = new ReplyMenu();
		up.setMenuAction(ACTION_UP);
		up.setMenuName("点赞");

		ReplyMenu reply = new ReplyMenu();
		reply.setMenuAction(ACTION_REPLY);
		reply.setMenuName("回复");

		ReplyMenu delete = new ReplyMenu();
		delete.setMenuAction(ACTION_DELETE);
		delete.setMenuName("删除该评论");

		DEFAULT_MENUS.add(up);
		DEFAULT_MENUS.add(reply);
		DEFAULT_MENUS.add(delete);
	}

	/**
	 * Caches the row's text view in the row tag so recycled rows skip findViewById.
	 */
	class MenuViewHolder {
		TextView menuName;
	}

	class ReplyMenuAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public ReplyMenuAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			// Reads the dialog's own menus list, so the rows match what is left after setupMenu
			// has removed entries.
			return menus.size();
		}

		public Object getItem(int index) {
			return menus.get(index);
		}

		public long getItemId(int index) {
			// The list position doubles as the row id, because menu items have no id of their own.
			return index;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MenuViewHolder holder;
			View row = convertView;

			// A null convertView means no row is free for reuse, so a new row is inflated and its
			// holder is stored in the tag.
			if (row == null) {
				holder = new MenuViewHolder();

				row = inflater.inflate(R.layout.list_item_reply_menu_pop, null);
				holder.menuName = (TextView) row.findViewById(R.id.menu_name);
				row.setTag(holder);
			} else {
				holder = (MenuViewHolder) row.getTag();
			}

			ReplyMenu menu = menus.get(position);

			holder.menuName.setText(menu.getMenuName());

			return row;
		}
	}

	/**
	 * Dialog layout constructor.
	 *
	 * @param context the context
	 * @param targetId the target comment id
	 * @param noup the noup flag
	 * @param delete the delete flag
	 * @param listener action listener
	 */
	public ReplyMenuDialog(Context context, String targetId, boolean noup,
			boolean delete, ReplyMenuListener listener) {

		// Applies the CommonDialog theme to the window.
		super(context, R.style.CommonDialog);

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.targetId = targetId;

		this.listener = listener;

		// setupMenu takes (delete, noup), which is the reverse of this constructor's argument
		// order.
		setupMenu(delete, noup);
	}

	/**
	 * Button listener interface.
	 * The method is called when an item is selected.
	 */
	public static interface ReplyMenuListener {
		/**
		 * On menu selected.
		 *
		 * @param targetId the target comment id
		 * @param action the action performed
		 */
		public void onMenuSelected(int targetId, String action);
	}

	/**
	 * Displays the menu as a popup.
	 *
	 * @param activity the current activity
	 * @param targetId the comment id relevant with this
	 * @param noup the noup flag
	 * @param delete the deletable flag
	 * @param listener the action listener
	 * @return the created reply menu dialog
	 */
	public static ReplyMenuDialog showMenu(Activity activity,
			String targetId, boolean noup, boolean delete,
			ReplyMenuListener listener) {

		ReplyMenuDialog dialog = new ReplyMenuDialog(activity, targetId, noup,
				delete, listener);

		// The dialog is shown at once, and the returned reference lets the caller dismiss it.
		dialog.show();

		return dialog;
	}

	/**
	 * Dynamically set up a pop up menu.
	 *
	 * @param delete if this comment could be deleted
	 * @param noup if the like item should be left out
	 */
	private void setupMenu(boolean delete, boolean noup) {
		// Copies the shared defaults so the removals below never change the static list used by
		// later dialogs.
		menus.addAll(DEFAULT_MENUS);

		// Delete is removed first, at index 2, while the list is still full. Removing like first
		// would shift delete to index 1. For example, noup=true and delete=false leave only reply.
		if (!delete) {
			menus.remove(2);
		}

		// Index 0 is still like, whether or not delete was removed.
		if (noup) {
			menus.remove(0);
		}

		this.layout = (LinearLayout) inflater.inflate(
				R.layout.widget_reply_menu_pop_window, null);
		this.setContentView(this.layout);

		layout.setFocusableInTouchMode(true);

		ListView menuListView = (ListView) layout.findViewById(R.id.main_listview);

		menuListView.setAdapter(new ReplyMenuAdapter(context));

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long rowId) {

				if (listener != null) {
					// targetId must be a decimal integer string. Integer.valueOf throws
					// NumberFormatException for null or non-numeric text.
					listener.onMenuSelected(Integer.valueOf(targetId), menus
							.get(pos).getMenuAction());
				}
				// The dialog closes after any selection, even when no listener is set.
				ReplyMenuDialog.this.dismiss();
			}
		});

		// Sets the content again with wrap-content params so the window sizes to the menu list.
		this.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}

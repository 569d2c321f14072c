/*
 * Shows a full-width drop-down under an anchor view that lists ClassTypeBean entries. The entry
 * whose type id equals selectedTypeId is drawn in green and the rest in gray. Tapping a row makes
 * it the selection, redraws the list, hands the bean and anchor to the listener and then closes
 * the popup. The down-arrow icon is visible only while rows remain below the visible area, and
 * tapping it also closes the popup. showPopup builds and shows the popup in one call.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeBean;

import java.util.ArrayList;
import java.util.List;

public class ClassPopupWindow extends PopupWindow implements
        AbsListView.OnScrollListener {

    private Context context = null;

    private LayoutInflater inflater = null;

    public ListView listView = null;

    public LinearLayout contentLayout = null;

    /**
     * Filled in the constructor by copying the caller's list, so later changes to that list don't
     * reach the adapter; the beans themselves are shared.
     */
    private List<ClassTypeBean> classList = new ArrayList<ClassTypeBean>();

    private View anchorView = null;

    private View downIcon = null;

    PopupWindow.OnDismissListener dismissListener = null;

    /**
     * Compared with equals in getView, so null highlights no row; replaced by the tapped row's id.
     */
    String selectedTypeId = null;

    private OnClassSelectedListener listener;

    public interface OnClassSelectedListener {
        void onClassSelected(ClassTypeBean type, View anchor);
    }

    /**
     * initView runs last because it reads the fields set above: the list, the listener and the
     * dismiss listener.
     */
    public ClassPopupWindow(Context context, List<ClassTypeBean> classList,
                            View anchor, OnClassSelectedListener itemListener,
                            PopupWindow.OnDismissListener dismissListener, String selectedTypeId) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.classList.addAll(classList);
        anchorView = anchor;
        this.dismissListener = dismissListener;
        this.listener = itemListener;
        this.selectedTypeId = selectedTypeId;
        initView();
    }

    public static ClassPopupWindow showPopup(Context context,
                                             List<ClassTypeBean> classList, View anchor,
                                             OnClassSelectedListener itemListener, PopupWindow.OnDismissListener dismissListener, String selectedTypeId) {
        // A null list becomes an empty one because the constructor copies with addAll, which
        // throws on null.
        if (classList == null) classList = new ArrayList<ClassTypeBean>();
        ClassPopupWindow popup = new ClassPopupWindow(context, classList, anchor, itemListener, dismissListener, selectedTypeId);
        // Offsets of 0 place the popup directly below the anchor, aligned to its left edge.
        popup.showAsDropDown(anchor, 0, 0);
        return popup;
    }

    private void initView() {
        setAnimationStyle(R.style.my_class_pop_window);


        contentLayout = (LinearLayout) inflater
                .inflate(R.layout.widget_video_select_pop, null);
        setContentView(contentLayout);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        // Older platform versions need a non-null background before a PopupWindow reacts to
        // outside touches and the back key; together with setFocusable, this lets the popup close
        // that way.
        setBackgroundDrawable(new BitmapDrawable());

        listView = (ListView) contentLayout.findViewById(R.id.class_listview);
        downIcon = contentLayout.findViewById(R.id.down_icon);
        final ClassAdapter adapter = new ClassAdapter(context, classList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                ClassTypeBean bean = (ClassTypeBean) arg0.getItemAtPosition(position);
                // The selection changes before notifyDataSetChanged, so getView repaints the new
                // row green and the old one gray.
                selectedTypeId = bean.getTypeId();
                adapter.notifyDataSetChanged();
                // Without a listener, the selection is repainted but the popup stays open.
                if (listener != null) {
                    listener.onClassSelected(bean, anchorView);
                    // Posting with zero delay defers dismiss until the current click handling and
                    // the listener call have returned, so the popup closes on a later pass of the
                    // main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 0);
                }
            }
        });

        downIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // When given, this listener also runs after a row tap or an icon tap, since both end in
        // dismiss.
        if (dismissListener != null)
            setOnDismissListener(dismissListener);
    }


    class ClassAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ClassTypeBean> items;

        public ClassAdapter(Context context, List<ClassTypeBean> lstItems) {
            this.items = lstItems;
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag: a new row is inflated and its views
            // looked up once, and a reused row gets its holder back from the tag. Color and
            // visibility are set on every call because a recycled row keeps the state of the row
            // it showed before.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_class_select_pop, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.class_name);
                holder.markView = (TextView) convertView.findViewById(R.id.class_mark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ClassTypeBean t = items.get(position);
            holder.nameView.setText(t.getTypeName());
            if (t.getTypeId().equals(selectedTypeId)) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.common_text_color_green));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.common_text_color_gray));
            }
            // Only the first row shows the mark. The others use INVISIBLE rather than GONE, so
            // every row keeps the same layout.
            if (position == 0) {
                holder.markView.setVisibility(View.VISIBLE);
            } else {
                holder.markView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView nameView;
        View markView;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The last row is reached when the first visible index plus the visible count equals the
        // total. Example: with 10 rows, first visible 4 and 6 visible gives 10, so the icon hides;
        // first visible 2 gives 8, so it shows. An empty list gives 0 + 0 == 0, so it hides.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            downIcon.setVisibility(View.GONE);
        } else {
            downIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the positions passed to onScroll drive the icon, so the scroll state is ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}

/*
 * Adapts a list of Grade objects to list rows that show each grade name. The row at selectedIndex
 * is drawn with the selected background and green text, and every other row with the normal
 * background and black text.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.courseselect.Grade;

import java.util.List;

public class GradeAdapter extends BaseAdapter {

	class GradeViewHolder {
		TextView textView;
		LinearLayout layout;
	}

	private List<Grade> grades;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first grade is highlighted until a caller changes it; an index outside
	 * the list highlights no row.
	 */
	private int selectedIndex = 0;
	private Context context;

	public GradeAdapter(Context context, List<Grade> grades) {
		this.grades = grades;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Only stores the index; rows already on screen keep their look until the list redraws them,
	 * for example after notifyDataSetChanged.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	@Override
	public int getCount() {
		return grades.size();
	}

	@Override
	public Object getItem(int index) {
		return grades.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so no look carries over from an earlier row.
		convertView = inflater.inflate(R.layout.list_item_course_select, null);

		TextView textView = (TextView) convertView
				.findViewById(R.id.test_textv);
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.list_item_course_lay);

		Grade grade = grades.get(position);
		textView.setText(grade.getGradeName());

		// Example: with selectedIndex 2, position 2 gets grade_item_sel and green text, while
		// positions 0, 1 and 3 get grade_item_nor and black text; colors are resolved through the
		// Context's resources.
		if (position == this.selectedIndex) {
			textView.setBackgroundResource(R.drawable.grade_item_sel);
			textView.setTextColor(context.getResources().getColor(
					R.color.common_text_color_green));
		} else {
			textView.setTextColor(context.getResources().getColor(
					R.color.common_text_color_black));
			textView.setBackgroundResource(R.drawable.grade_item_nor);
		}
		return convertView;
	}
}

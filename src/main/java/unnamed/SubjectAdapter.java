/*
 * Feeds a grid of subjects, each cell showing the subject name, an icon loaded through the
 * application's FinalBitmap cache and the subject's course count. getView builds a cell once and
 * keeps its views in a SubjectViewHolder stored as the cell's tag. It rebinds all three fields
 * whenever the grid reuses that cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.courseselect.Subject;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 科目网格Adapter
 */

public class SubjectAdapter extends BaseAdapter {

	/**
	 * 科目网格Holder
	 */
	static class SubjectViewHolder {
		ImageView icon;
		TextView nameText;
		TextView numText;
	}
	
	private List<Subject> subjects;
	private LayoutInflater inflater;
	private FinalBitmap imageLoader;
	private Bitmap defaultBitmap;

	public SubjectAdapter(Context context, List<Subject> subjects) {
		this.subjects = subjects;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ((MyApplication)context.getApplicationContext()).getBitmapCache();
		// The logo drawable is decoded once here and passed as both placeholder bitmaps for every
		// icon request.
		this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectViewHolder holder;
		View view;

		// Only a missing convertView triggers inflation and view lookups. A reused cell must carry
		// the SubjectViewHolder tag set by this same method, or the cast below fails.
		if (convertView == null) {
			holder = new SubjectViewHolder();
			view = inflater.inflate(R.layout.grid_item_course_select, null);
			holder.icon = (ImageView) view.findViewById(R.id.course_img);
			holder.nameText = (TextView) view.findViewById(R.id.course_text);
			holder.numText = (TextView) view.findViewById(R.id.course_num);
			view.setTag(holder);
		} else{
			holder = (SubjectViewHolder) convertView.getTag();
			view = convertView;
		}
		Subject subject = subjects.get(position);
		holder.nameText.setText(subject.getSubjectName());
		// The icon URL is the material server URL, then File.separator ("/" on Android), then the
		// relative path. For example, "base" and "img/a.png" give "base/img/a.png".
		imageLoader.display(holder.icon, subject.getMaterialServerUrl()+File.separator+subject.getRelativePath(), defaultBitmap, defaultBitmap);
		// For example, a subject whose getNums() is 12 shows "(12课)".
		holder.numText.setText("("+subject.getNums()+"课)");
		return view;
	}

}

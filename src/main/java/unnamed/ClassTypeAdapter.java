/*
 * Feeds a grid of course categories, one cell per ClassTypeSimpleBean, showing the category name
 * and an image loaded from the bean's server URL and image path. The constructor prepares what all
 * cells share: the inflater, four text colors, a cell width of a quarter of the given total width,
 * the application's FinalBitmap loader and a decoded placeholder bitmap. getView recycles cells
 * through a ViewHolder kept in the view's tag, then rebinds text, color and image for the
 * position.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeSimpleBean;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ClassTypeAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<ClassTypeSimpleBean> classTypes;
	/**
	 * Text colors for the first four cells, in position order.
	 */
	private int[] colors = new int[4];
	private int itemWidth;
	private FinalBitmap imageLoader;
	private MyApplication app;
	private Bitmap placeholder;

	public ClassTypeAdapter(Activity act,
			List<ClassTypeSimpleBean> classTypes, int totalWidth)
	{
		this.classTypes = classTypes;
		this.inflater = LayoutInflater.from(act);
		this.colors[0] = Color.rgb(0xf0, 0x65, 0x3b);
		this.colors[1] = Color.rgb(0x42, 0x93, 0xcd);
		this.colors[2] = Color.rgb(0x8a, 0xc3, 0x1c);
		this.colors[3] = Color.rgb(0xff, 0x97, 0x20);
		// Integer division, so a total width of 1080 gives 270-pixel cells and any remainder is
		// dropped.
		itemWidth = totalWidth / 4;
		app = (MyApplication) act.getApplication();
		imageLoader = app.getBitmapCache();
		placeholder=BitmapFactory.decodeResource(act.getResources(), R.drawable.main_class_no_icon_bg);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty.
		return classTypes == null ? 0 : classTypes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return classTypes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.grid_item_main_class, null);
			holder.nameView = (TextView) v.findViewById(R.id.class_name);
			holder.imageView = (ImageView) v.findViewById(R.id.class_img);
			v.setTag(holder);

			// Each new cell gets the fixed quarter width and the full height of its parent.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
		}
		else
		{
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		ClassTypeSimpleBean ct = classTypes.get(position);
		holder.nameView.setText(ct.getTypeName());
		// Only positions 0 to 3 get a color here; later cells keep whatever text color their view
		// already had.
		if (position < colors.length)
		{
			holder.nameView.setTextColor(colors[position]);
		}
		String url = ct.getMaterialServerUrl() + File.separatorChar
				+ ct.getImgUrl();
		// The one placeholder bitmap fills both bitmap arguments of FinalBitmap.display.
		imageLoader.display(holder.imageView, url, placeholder, placeholder);
		return v;
	}

	static class ViewHolder
	{
		TextView nameView;
		ImageView imageView;

	}
}

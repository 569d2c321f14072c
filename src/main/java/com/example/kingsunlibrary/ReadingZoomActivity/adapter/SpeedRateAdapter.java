/*
 * Lists the three speech rates as text rows and marks the one equal to PageLayoutZoom.mSpeed as
 * selected; item ids are positions.
 */
package com.example.kingsunlibrary.ReadingZoomActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.kingsunlibrary.R;
import com.example.kingsunlibrary.Widget.PageLayoutZoom;

/**
 * 语速列表：0.7、1.0、1.3，顺序与 ReadingZoomActivity.onItemClick 的 position 对应，当前语速高亮
 */
public class SpeedRateAdapter extends BaseAdapter {
    /**
     * getItem and getView index this array by position, so reordering it changes which rate a
     * given row stands for.
     */
    private static final float[] RATES = {0.7f, 1.0f, 1.3f};
    private Context context;

    public SpeedRateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return RATES.length;
    }

    @Override
    public Object getItem(int position) {
        return RATES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_speed_rate, parent, false);
        }
        TextView rateText = (TextView) convertView.findViewById(R.id.tv_speed_rate_item);
        rateText.setText(String.valueOf(RATES[position]));
        // The highlight needs mSpeed to hold exactly one of these float values, because == allows
        // no rounding difference.
        rateText.setSelected(RATES[position] == PageLayoutZoom.mSpeed);
        return convertView;
    }
}

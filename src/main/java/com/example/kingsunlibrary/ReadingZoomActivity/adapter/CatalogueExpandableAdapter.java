/*
 * Adapts a list of CatalogBean chapters to an ExpandableListView. Each bean is a group shown by
 * its FirstTitle, and the entries of its config list are its children, shown by their SecondTitle.
 * Both row kinds reuse a recycled view when the list offers one.
 */
package com.example.kingsunlibrary.ReadingZoomActivity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.kingsunlibrary.R;
import com.example.kingsunlibrary.dao.Catalogue.CatalogBean;

import java.util.List;

/**
 * 点读页目录弹窗：一级为章（FirstTitle），二级为节（SecondTitle）
 */
public class CatalogueExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<CatalogBean> catalogs;

    public CatalogueExpandableAdapter(Activity activity, List<CatalogBean> catalogs) {
        this.inflater = LayoutInflater.from(activity);
        this.catalogs = catalogs;
    }

    @Override
    public int getGroupCount() {
        // A null list shows an empty catalogue instead of failing.
        return catalogs == null ? 0 : catalogs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose config list is null reports no sections, so the list asks for none of
        // its children.
        return catalogs.get(groupPosition).getConfiglist() == null ? 0 : catalogs.get(groupPosition).getConfiglist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return catalogs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return catalogs.get(groupPosition).getConfiglist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false: the list must not
        // expect them to survive a data change.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row may still show another position's title, so the title is set again on
        // every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_muli_stair, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_muli_stair_title);
        title.setText(catalogs.get(groupPosition).getFirstTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_muli_secondary, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_muli_secondary_title);
        title.setText(catalogs.get(groupPosition).getConfiglist().get(childPosition).getSecondTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

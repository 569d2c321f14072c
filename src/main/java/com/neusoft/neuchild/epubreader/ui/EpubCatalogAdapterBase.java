/*
 * Holds the context and the item list and answers BaseAdapter's count, item and id calls, leaving
 * getView to subclasses.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the given items for the catalogue and bookmark lists; subclasses build rows.
 */
public abstract class EpubCatalogAdapterBase extends BaseAdapter {
	protected Context mContext;
	protected List mList;

	public EpubCatalogAdapterBase(Context context, List list) {
		mContext = context;
		mList = list;
	}

	public Context getContext() {
		return mContext;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay stable when the list changes.
		return position;
	}
}

/*
 * Fills table-of-contents rows from CatalogItem entries. Each row shows the entry's label, and a
 * side bar is visible only on the row whose chapterIndex equals the current chapter. Each row's
 * ViewCache is kept in its tag and looks up its child views lazily on first use.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.epubreader.util.MResource;

import java.util.List;

public class EpubCatalogListAdapter extends EpubCatalogAdapterBase {
	
	/**当前章节索引*/
	private int currentChapter;

	public EpubCatalogListAdapter(final Context context, final List list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		if(convertView == null) {   
            final LayoutInflater inflater = getLayoutInflater();  
            view = inflater.inflate(MResource.getIdByName(getContext(), "layout", "epubreader_catalog_list_item"), null);
            view.setTag(new ViewCache(view));
            } else {  
                view = convertView;  
            }
		// The tag is read for both new and recycled rows, so every row must carry a ViewCache.
		ViewCache cache = (ViewCache) view.getTag();
		CatalogItem catalogItem = (CatalogItem) mList.get(position);
		cache.getBookNameTextView().setText(catalogItem.navLabel);
		if(catalogItem.chapterIndex == this.currentChapter) {
			cache.getLeftSideBar().setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the bar's space, so labels line up whether or not a
			// row is marked.
			cache.getLeftSideBar().setVisibility(View.INVISIBLE);
		}
		return view;
	}

	class ViewCache {
		private View baseView;
		private TextView book_name;
		private ImageView leftSideBar;

		public ViewCache(final View baseView) {
			this.baseView = baseView;
		}

		/**
		 * findViewById runs only on the first call for each row; later calls return the cached
		 * view.
		 */
		public TextView getBookNameTextView() {
			if (book_name == null) {
				book_name = (TextView) baseView.findViewById(MResource.getIdByName(getContext(), "id", "epub_catalog_item_chapter_name"));
			}
			return book_name;
		}
		
		public ImageView getLeftSideBar() {
			if (leftSideBar == null) {
				leftSideBar = (ImageView) baseView.findViewById(MResource.getIdByName(getContext(), "id", "epub_catalog_item_index_bar"));
			}
			return leftSideBar;
		}
	}

	/**
	 * 
	 * @param pCurrentChapter the currentChapter
	 */
	public void setCurrentChapter(final int pCurrentChapter) {
		this.currentChapter = pCurrentChapter;
	}

	/**
	 * Only chapterIndex and navLabel are used in this adapter.
	 */
	public static class CatalogItem {
			/**当前章节索引*/
			public int chapterIndex;
			/** 目录索引*/
			public String navId;
			/** 目录标题 */
			public String navLabel;
			/** 目录指向文件 */
			public String navSrc;
			/** 阅读顺序*/
			public String playOrder;
	}
}

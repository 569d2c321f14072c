/*
 * Shows a book's table of contents and its saved bookmarks as two tabs on one full-screen page,
 * and reports the reader's choice back to the activity that started it. The intent extras supply
 * the current chapter and the book; chapter titles and the book name come from the shared
 * EpubKernel instance, and bookmarks come from BookDataControl by book id. Picking a catalog row
 * returns its chapter index, and picking a bookmark returns a chapter and page index, both with
 * RESULT_OK. The back button returns RESULT_CANCELED with no data.
 */
package com.neusoft.neuchild.epubreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.epubreader.data.Book;
import com.neusoft.neuchild.epubreader.data.EpubBookMark;
import com.neusoft.neuchild.epubreader.engine.Chapter;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.engine.EpubKernel.EpubNavMapItem;
import com.neusoft.neuchild.epubreader.ui.EpubBookMarkListAdapter;
import com.neusoft.neuchild.epubreader.ui.EpubCatalogListAdapter;
import com.neusoft.neuchild.epubreader.ui.EpubCatalogListAdapter.CatalogItem;
import com.neusoft.neuchild.epubreader.util.BookDataControl;
import com.neusoft.neuchild.epubreader.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Meant to be started for a result; the caller reads "chapterIndex" and, for bookmarks only,
 * "pageIndex" from the returned intent.
 */
public class EpubCatalogActivity extends Activity {

	private ImageView backBtn;
	private TextView novelNameText, autherNameText, chapterCountText, txtOverlay;
	private ListView mCatalogListView;
	private ListView mBookmarkListView;
	private TextView mCatalogTitleText;
	private TextView mBookmarkTitleText;
	private TextView mBookmarkCountTextView;
	private View emptyView;
	private FrameLayout catalogLayout;
	private LinearLayout bookmarkLayout, ll_catalog;
	private RelativeLayout mNoneBookmarkLayout;

	private EpubCatalogListAdapter mCatalogAdapter;
	private EpubBookMarkListAdapter mBookMarkAdapter;

	/**
	 * Holds only the chapters that have a navigation entry, so a row's position can differ from
	 * its chapter index; the catalog click handler relies on this list to map one to the other.
	 */
	private List<CatalogItem> mCatalogList;
	private ArrayList<EpubBookMark> mBookMarks;
	/**
	 * Chapter the reader is on, taken from the extras; it defaults to 0 when the key is absent.
	 */
	private int currentChapter;

	/**
	 * Created only when the extras carry a book.
	 */
	private BookDataControl mBookDataControl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(MResource.getIdByName(getApplication(), "layout", "epubreader_catalog_main"));
		initUI();
		initListener();
		Bundle data = getIntent().getExtras();
		// Without extras, both lists are left without adapters or click handlers and the counts
		// keep their layout text.
		if (data == null) {
			return;
		}
		initData(data);
	}

	private void initUI() {
		novelNameText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "novel_name_text"));
		autherNameText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "auther_name_text"));

		mCatalogListView = (ListView) findViewById(MResource.getIdByName(getApplication(), "id", "novel_catalog_listview"));
		mBookmarkListView = (ListView) findViewById(MResource.getIdByName(getApplication(), "id", "novel_bookmark_listview"));

		mCatalogTitleText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id",
				"novel_content_catalog_catalog_title_text"));
		mBookmarkTitleText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id",
				"novel_content_catalog_bookmark_title_text"));
		chapterCountText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "chapter_count_text"));
		mBookmarkCountTextView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id",
				"novel_content_catalog_bookmark_count_text"));

		emptyView = findViewById(MResource.getIdByName(getApplication(), "id", "empty_view"));

		catalogLayout = (FrameLayout) findViewById(MResource.getIdByName(getApplication(), "id", "catalog_layout"));
		bookmarkLayout = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id",
				"novel_content_catalog_bookmark_layout"));
		mNoneBookmarkLayout = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id",
				"novel_content_catalog_bookmark_none"));

		backBtn = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "novel_catalog_back"));

		txtOverlay = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "char_hint"));
		// The hint overlay starts hidden.
		txtOverlay.setVisibility(View.GONE);
		ll_catalog = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id", "novel_content_catalog_cataloglayout"));
		// 点击“目录”
		ll_catalog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_catalog.setBackgroundResource(MResource.getIdByName(getApplication(), "drawable", "epub_catalog_tabbar_selected"));
				bookmarkLayout.setBackgroundResource(MResource.getIdByName(getApplication(), "drawable", "epub_catalog_tabbar"));
				// INVISIBLE rather than GONE keeps both lists' layout space, so switching tabs
				// only swaps which list is drawn.
				mCatalogListView.setVisibility(View.VISIBLE);
				mBookmarkListView.setVisibility(View.INVISIBLE);
			}
		});
		// 点击“书签”
		bookmarkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_catalog.setBackgroundResource(MResource.getIdByName(getApplication(), "drawable", "epub_catalog_tabbar"));
				bookmarkLayout.setBackgroundResource(MResource.getIdByName(getApplication(), "drawable", "epub_catalog_tabbar_selected"));
				mCatalogListView.setVisibility(View.INVISIBLE);
				mBookmarkListView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initData(Bundle data) {
		currentChapter = data.getInt("currentChapter");
		Book book = (Book) data.getSerializable("book");
		if (book != null) {
			mBookDataControl = new BookDataControl(this);
			// The bookmark count shown next line is the size of this list, loaded for this book's
			// id.
			mBookMarks = mBookDataControl.getEpubBookMarks(book.getId());
			// 书签总数
			mBookmarkCountTextView.setText("" + mBookMarks.size());
		}
		novelNameText.setText(EpubKernel.getInstance().getBookName());// 书名
		autherNameText.setText(EpubKernel.getInstance().getBookAuther());// 作者

		mCatalogList = new ArrayList<CatalogItem>();
		List<Chapter> ChapterList = EpubKernel.getInstance().getChapterList();
		int position = 0;
		for (int i = 0; i < ChapterList.size(); i++) {
			Chapter chapter = ChapterList.get(i);// 章节
			// A chapter is listed only if its href has an entry in the kernel's navigation map.
			EpubNavMapItem item = EpubKernel.getInstance().getNavItemMap().get(chapter.getHref());
			if (item != null) {
				CatalogItem catalogItem = new CatalogItem();
				catalogItem.navId = item.navId;
				catalogItem.navLabel = item.navLabel;
				catalogItem.navSrc = item.navSrc;
				catalogItem.playOrder = item.playOrder;
				// Keeps the real chapter index, since skipped chapters shift list positions.
				// Example: if chapter 2 has no nav entry, row 2 holds chapterIndex 3.
				catalogItem.chapterIndex = i;
				mCatalogList.add(catalogItem);
				// Records the row of the current chapter. If that chapter has no nav entry,
				// position stays 0 and the list is not scrolled.
				if (currentChapter == i) {
					position = mCatalogList.size() - 1;
				}
			}
		}
		// 章节总数
		chapterCountText.setText("" + mCatalogList.size());
		mCatalogAdapter = new EpubCatalogListAdapter(this, mCatalogList);
		// The adapter gets the chapter index rather than the row position.
		mCatalogAdapter.setCurrentChapter(currentChapter);
		mCatalogListView.setAdapter(mCatalogAdapter);
		mCatalogListView.setOnItemClickListener(catalogListClickListener);
		// Scrolls so the current row sits a few rows below the top instead of at it. Example: with
		// position 7, setSelection(3) puts row 3 at the top and the current row fifth.
		if (position > 4) {
			mCatalogListView.setSelection(position - 4);
		}
		mBookMarkAdapter = new EpubBookMarkListAdapter(this, mBookMarks);
		mBookmarkListView.setAdapter(mBookMarkAdapter);
		mBookmarkListView.setOnItemClickListener(bookMarkListClickListener);
		backBtn.setOnClickListener(backBtnClickListener);
	}

	private void initListener() {

	}

	// 目录条目的点击事件
	OnItemClickListener catalogListClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Translates the tapped row to its chapter through mCatalogList, since a row position
			// is not a chapter number.
			intent.putExtra("chapterIndex", mCatalogList.get(position).chapterIndex);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	// 书签条目的点击事件
	OnItemClickListener bookMarkListClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Bookmarks carry both a chapter and a page, so this result also has "pageIndex",
			// which the catalog result lacks.
			intent.putExtra("chapterIndex", mBookMarks.get(position).getChapterNum());
			intent.putExtra("pageIndex", mBookMarks.get(position).getPageNum());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	// 返回按钮的点击事件
	View.OnClickListener backBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Signals that no chapter was chosen, with no intent data.
			setResult(RESULT_CANCELED);
			finish();
		}
	};
}

/*
 * Wraps one EpubPageView with an EpubWebView that fills it, applies the current reader background,
 * and loads or scrolls chapters into it. loadContent either reloads a chapter in the web view or
 * scrolls within the chapter already shown, and it records the chapter and page in position. When
 * the web view reports a chapter's page count, or after such a scroll, the chapter index is posted
 * to handler. The handler estimates page counts for every chapter from file sizes and keeps them
 * in the EpubPageInfo table per book. It then sets the absolute page, total and title on the page
 * view and notifies an optional LoadPageFinishedListener.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.neusoft.neuchild.epubreader.data.EpubPageInfo;
import com.neusoft.neuchild.epubreader.engine.Chapter;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.engine.EpubReaderSetting;
import com.neusoft.neuchild.epubreader.engine.EpubWebView;
import com.neusoft.neuchild.epubreader.util.FileSizeUtil;
import com.neusoft.neuchild.epubreader.util.UIHelper;
import com.neusoft.neuchild.epubreader.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EpubPageViewWrapper {

	private EpubWebView webcontent;// 内容
	private EpubPageView mainView;
	private Chapter.ChapterPosition position;
	private Context context;
	private LoadPageFinishedListener pageLoadlistener;
	private boolean isSuccess = true;
	private int id = 0;
	public EpubPageViewWrapper(Context context, EpubPageView pageView) {
		this.context = context;
		mainView = pageView;
		webcontent = new EpubWebView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Index 0 makes the web view the first child, so it is drawn beneath any other children of
		// the page view.
		mainView.addView(webcontent, 0, params);
		webcontent.setEpubProperties();
		EpubReaderSetting.BackgroundStyle style = EpubReaderSetting.getInstance()
				.getCurrentBackgroundStyle();
		// 2: solid color background, 1: picture background
		if (style.type == EpubReaderSetting.BACKGROUND_TYPE_COLOR) {
			// The earlier background resource is cleared so the solid color shows; the picture
			// branch likewise zeroes the color before setting its drawable.
			webcontent.setBackgroundResource(0);
			webcontent.setBackgroundColor(style.backgroundColor);
		} else if (style.type == EpubReaderSetting.BACKGROUND_TYPE_PIC) {
			webcontent.setBackgroundColor(0);
			BitmapDrawable bitmapDrawable = UIHelper.getAssetsDrawable(
					context, style.backgroundPic);
			UIHelper.setViewBackgroundDrawable(webcontent, bitmapDrawable);
		}
		// Registered last; its callback stores the chapter's page count and posts to handler.
		webcontent.setLoadListener(chapterLoadListener);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSuccessLoad(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean getSuccessLoad() {
		return this.isSuccess;
	}

	public static EpubPageViewWrapper create(Context context) {
		EpubPageView pageView = new EpubPageView(context);
		return new EpubPageViewWrapper(context, pageView);
	}

	/**
	 * @return the mainView
	 */
	public EpubPageView getMainView() {
		return mainView;
	}

	public boolean needDispatchToAndroid(float x, float y) {
		return webcontent.needDispatchToAndroid(x, y);
	}

	public EpubWebView getWebView() {
		return webcontent;
	}

	/**
	 * Only drops this wrapper's reference; the view is not removed from mainView.
	 */
	public void cleanWebView() {
		webcontent = null;
	}

	/**
	 * 加载章节内容
	 * 
	 * @param position
	 */
	public boolean loadContent(Chapter.ChapterPosition position) {
		if (position == null) {
			return false;
		}
		int chapterIndex = position.chapterIndex;
		int pageIndex = position.pageIndex;
		EpubKernel kernel = EpubKernel.getInstance();
		if (chapterIndex < 0
				|| chapterIndex >= kernel.getChapterList().size()) {
			return false;
		}
		
		// this.position is null before the first load or after resetPosition, which forces a fresh
		// chapter load.
		if (this.position == null || this.position.chapterIndex != chapterIndex) {
			// 如果是同一个EpubPageViewWrapper对象，且章节不一样，则请求的页是新的一页，重新加载内容
			webcontent.loadChapter(chapterIndex, pageIndex);
		} else {
			// else 请求的不是新章节（是同一个章节的回翻页），则不重新加载
			if (kernel.isStart()) {
				kernel.setStart(false);
				// 如果是初次进入书 重新加载chapter
				webcontent.loadChapter(chapterIndex, pageIndex);
			} else {
				// No reload happens here, so the chapter index is posted directly to recompute the
				// page label for the new page.
				webcontent.scrollToPage(pageIndex);
				handler.sendEmptyMessage(chapterIndex);
			}
		}
		// Position is stored only after the range check passes, and its fields are copied so the
		// caller's object is not kept.
		if (this.position == null) {
			this.position = new Chapter.ChapterPosition();
		}
		this.position.chapterIndex = chapterIndex;
		this.position.pageIndex = pageIndex;
		return true;
	}

	private EpubWebView.LoadPageCountListener chapterLoadListener = new EpubWebView.LoadPageCountListener() {

		@Override
		public void loadPageCount(EpubWebView epubWebView, int chapterIndex,
				int pageCount) {
			Chapter chapter = EpubKernel.getInstance().getChapter(chapterIndex);
			chapter.setPageCount(pageCount);

			handler.sendEmptyMessage(chapterIndex);
		}
	};

	/**
	 * Created with no Looper argument, so it runs on the thread that built the wrapper; msg.what
	 * carries the chapter index.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mainView == null || position == null) {
				return;
			}
			final int chapterIndex = msg.what;
			final EpubKernel kernel = EpubKernel.getInstance();
			final Chapter chapter = kernel.getChapter(chapterIndex);
			String string = chapter.getSpinePath();
			// For encrypted books "@" is appended before the size lookup; the estimates below
			// append it the same way.
			if (kernel.isEncrypt()) {
				string += "@";
			}
			// f is bytes per page for this chapter, e.g. 30000 bytes over 10 pages gives 3000.
			float size = (float) getTotalSize(string);
			float u = Utils.getEpubPageSize(context);
			float f = size / chapter.getPageCount();
			boolean isChanged;
			// When this chapter's size reaches the stored total size, its ratio replaces the
			// stored page size if different and isChanged is set; otherwise the stored page size
			// is used as f.
			if (size >= Utils.getEpubTotalSize(context)) {
				isChanged = false;
				if(f != u){
					isChanged = true;
					Utils.setEpubStateSize(context, size, f);
				}
			} else {
				isChanged = false;
				f = Utils.getEpubPageSize(context);
			}

			int nTotal = 0;
			DbUtils dbUtils = DbUtils.create(context);
			List<EpubPageInfo> infoList = null;

			try {
				infoList = dbUtils
						.findAll(Selector.from(EpubPageInfo.class)
								.where("bookId", "=", kernel.getBookID())
								.orderBy("chapterNum"));

				// Existing rows: rows already updated count as stored, the current chapter's row
				// gets its exact count and is marked updated, and the rest are rescaled or
				// estimated.
				if (infoList != null && infoList.size() != 0) {
					for (int i = 0; i < infoList.size(); i++) {

						EpubPageInfo epubinfo = infoList.get(i);
						if (epubinfo.isUpdate()) {
							nTotal += epubinfo.getPageNum();
						} else {
							if (epubinfo.getChapterNum() == position.chapterIndex) {
								// 当前页数即为该章节总页数
								epubinfo.setPageNum(chapter.getPageCount());
								epubinfo.setUpdate(true);
								dbUtils.update(epubinfo);

								nTotal += chapter.getPageCount();
							} else {

								if (epubinfo.getPageNum() > 0) {

									if (isChanged) {
										// Rescales by old/new page size, e.g. 8 pages with u 2000
										// and f 4000 adds 4 (the compound assignment narrows to
										// int) and stores (int)(4+1) = 5.
										nTotal += epubinfo.getPageNum() * u / f;

										epubinfo.setPageNum((int) (epubinfo
												.getPageNum() * u / f + 1));

										dbUtils.update(epubinfo);

									} else {
										nTotal += epubinfo.getPageNum();
									}

								} else {
									// Rows without pages get size / f, using i as the chapter
									// index since rows are ordered by chapterNum.
									Chapter dbChapter = EpubKernel.getInstance()
											.getChapter(i);
									int n = (int) (getTotalSize(dbChapter.getSpinePath() + (kernel.isEncrypt() ? "@" : "")) / f);
									epubinfo.setPageNum(n);
									dbUtils.update(epubinfo);
									nTotal += n;
								}
							}
						}
					}
				} else {
					// First visit for this book: one row per chapter is built with estimated
					// counts and saved in a single call.
					if (infoList == null) {
						infoList = new ArrayList<EpubPageInfo>();
					}

					for (int i = 0; i < EpubKernel.getInstance().getChapterList()
							.size(); i++) {

						Chapter dbChapter = EpubKernel.getInstance().getChapter(i);
						String s = dbChapter.getSpinePath();
						if (kernel.isEncrypt()) {
							s += "@";
						}
						int id = (int) (getTotalSize(s) / f);

						EpubPageInfo epubinfo = new EpubPageInfo();
						epubinfo.setBookId(EpubKernel.getInstance().getBookID());
						epubinfo.setPath(dbChapter.getSpinePath());
						epubinfo.setPageNum(id);
						epubinfo.setChapterNum(i);
						epubinfo.setUpdate(false);
						infoList.add(epubinfo);
						nTotal += id;

					}

					dbUtils.saveAll(infoList);
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

			// Absolute page is the sum of earlier chapters' counts plus pageIndex, e.g. counts 5
			// and 7 before chapter 2 with pageIndex 3 give 15.
			int size1 = 0;
			for (int i = 0; i < position.chapterIndex; i++) {
				EpubPageInfo info = infoList.get(i);
				size1 += info.getPageNum();
			}

			int page = size1 + position.pageIndex;
			mainView.setChapterPageAndTitle(page, nTotal,
					kernel.getChapterTitle(chapterIndex));
			if(pageLoadlistener!=null){
				pageLoadlistener.onPageLoaded(chapterIndex);
			}
			
			// The database handle is created and closed for each message.
			dbUtils.close();

		}
	};

	private double getTotalSize(String path) {
		// size in bytes
		return FileSizeUtil.getFileOrFilesSize(
				path.replace("file:///", ""), 1);
	}
	public void setPageLoadlistener(LoadPageFinishedListener listener) {
		this.pageLoadlistener = listener;
	}
	public void resetPosition(){
		position = null;
	}
	public interface LoadPageFinishedListener {
		/**
		 * 加载一页完毕
		 */
		void onPageLoaded(int chapterIndex);
	}
}

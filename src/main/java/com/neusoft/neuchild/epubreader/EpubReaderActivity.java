/*
 * Hosts an EPUB reading screen. onCreate reads the intent extras and requires a source code. It
 * calls init at once if the device is already activated, and otherwise once the validation
 * callback reports status 0; mIsInitialized stops init from running twice. init resolves the book
 * path, unzipping an .epub into a sibling folder when that folder is absent, opens it in the
 * shared EpubKernel, and lays out pages from the first saved reading position. A three-state menu
 * flag lets the tap listener and a Handler attach the menu view once, below the status bar. The
 * reading position is saved on a second back press within four seconds or through activityFinish.
 */
package com.neusoft.neuchild.epubreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.epubreader.data.Activation;
import com.neusoft.neuchild.epubreader.data.Book;
import com.neusoft.neuchild.epubreader.data.Bookmark;
import com.neusoft.neuchild.epubreader.data.EpubBookMark;
import com.neusoft.neuchild.epubreader.engine.Chapter;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.engine.EpubReaderSetting;
import com.neusoft.neuchild.epubreader.ui.EpubMenuViewWrapper;
import com.neusoft.neuchild.epubreader.ui.EpubPageFrameLayout;
import com.neusoft.neuchild.epubreader.util.BookDataControl;
import com.neusoft.neuchild.epubreader.util.FindHelper;
import com.neusoft.neuchild.epubreader.util.MResource;
import com.neusoft.neuchild.epubreader.util.NeuLog;
import com.neusoft.neuchild.epubreader.util.NeuToast;
import com.neusoft.neuchild.epubreader.util.SDKVolidate;
import com.neusoft.neuchild.epubreader.util.UnZipUtils;
import com.neusoft.neuchild.epubreader.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipException;

public class EpubReaderActivity extends Activity {

	private Context mContext = this;
	/**
	 * @Fields isEncrypt : 内容是否加密
	 */
	private boolean isEncrypt = false;
	
	/** 顶部状态栏高度 */
	private int topStatusBarHeight = 0;
	
	/*定义菜单界面对象*/
	private EpubMenuViewWrapper menuViewWrapper;
	/*菜单显示状态*/
	private static int MENU_STATES_HIDE = 0;
	/**
	 * Shown means the menu view is attached and visible.
	 */
	private static int MENU_STATES_SHOW = 1;
	/**
	 * Waiting covers the time between showing the status bar and attaching the menu in the
	 * handler; taps are ignored then.
	 */
	private static int MENU_STATES_WAITING = -1;
	/**
	 * Starts hidden; only onMenuClicked, the handler and quitMenu change it.
	 */
	private int menuStates = MENU_STATES_HIDE;
	
	private static int HANDLER_MESSAGE_SHOW_MENU = 1;
	
	/**加载等待控件*/
	private TextView loadingView;
	
	
	/**
	 * Time of the last back press that showed the exit hint. At 0 the first press always counts as
	 * more than 4000 ms ago, so it only shows the hint.
	 */
	private long exitTime = 0;
	
	private Book mBook;
	private String workingPath;
	private EpubKernel epubKernel;
	private RelativeLayout mRl_background;
	private EpubPageFrameLayout pageLayout;
	/** 解压目录 */
	private String mFolder;
	
	/**
	 * Set in onCreate before validation; the search listeners reach the current position and
	 * openPage through this static rather than the enclosing instance.
	 */
	public static EpubReaderActivity activity;
	static public int CATALOG_REQUEST_CODE = 100;

	/**
	 * Set at the start of init so that a validation callback arriving after an activated-device
	 * init does not build the views again.
	 */
	private boolean mIsInitialized = false;
	/** 书签 */
	private ArrayList<EpubBookMark> mBookMarks;
	private BookDataControl mBookDataControl = null;
	
	/**
	 * 点击检索按钮
	 */
	public View.OnClickListener onSearchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is registered before findAll starts, so it is in place when results
			// arrive. It removes itself after the first result, so a later search does not jump
			// twice.
			FindHelper.getInstance().addOnFindListener(
					new FindHelper.OnFindListener() {

						@Override
						public void onFindFinished(
								SparseArray<List<Integer>> result,
								int total) {
							int chapterIndex = EpubReaderActivity.activity.getCurrentChapter();
							int pageIndex = EpubReaderActivity.activity.getCurrentPage();
							// Asks for the match nearest the current chapter and page, passing
							// true where find-next passes false; a null result leaves the page
							// unchanged.
							FindHelper.FoundPosition fp = FindHelper.getInstance().getNext(chapterIndex, pageIndex, true);
							if (fp != null) {
								EpubReaderActivity.activity.openPage(fp.chapter,
										fp.page);
							}
							FindHelper.getInstance().removeOnFindListener(this);
						}
					});

			FindHelper.getInstance().findAll(
					mRl_background,
					"猴王");
		}
	};
	
	/**
	 * 查找下一个
	 */
	public View.OnClickListener onFindNextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Moves from the current position to the next match of the last search; it does
			// nothing when getNext returns null.
			int chapterIndex = EpubReaderActivity.activity.getCurrentChapter();
			int pageIndex = EpubReaderActivity.activity.getCurrentPage();
			FindHelper.FoundPosition fp = FindHelper.getInstance().getNext(chapterIndex, pageIndex, false);
			if (fp != null) {
				EpubReaderActivity.activity.openPage(fp.chapter,
						fp.page);
			}
		}
	};
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NeuLog.d("EpubReader", "start onCreate");
		
		// Window features must be requested before setContentView, so these calls and the flags
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// Layout and view ids are looked up by resource name through MResource instead of a
		// generated R class.
		setContentView(MResource.getIdByName(getApplication(), "layout", "epubreader_main"));



		// 初始化webView
		pageLayout = (EpubPageFrameLayout) findViewById(MResource.getIdByName(getApplication(), "id", "pageview"));
		loadingView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "loading_view"));
		Utils.isTablet(mContext);
		pageLayout.setLoadingView(loadingView);
		activity = this;
		
		//获取传入参数
		String mobile = getIntent().getStringExtra("epub_reader_mobile");
		// Missing numeric extras default to -1 and are passed on to validation as is.
		int user_id = getIntent().getIntExtra("epub_reader_user_id", -1);
		int goods_id = getIntent().getIntExtra("epub_reader_goods_id", -1);
		String appCode = getIntent().getStringExtra("epub_reader_source");
		//应用编号为空
		if (appCode == null) {
			NeuToast.show(this, "请传递source参数进行校验", Toast.LENGTH_LONG);
			finish();
			return;
		}
		
		
		//是否已激活
		if (Utils.isEpubActivate(mContext)) {
			init();
		}
		new SDKVolidate(mContext, appCode).mobile(mobile).userId(user_id)
		.goodsId(goods_id).getVolidateInfo(new SDKVolidate.Callback() {
			
			@Override
			public void onResponse(Activation activationInfo) {
				int statuscode = activationInfo.getStatuscode();
				// Status 0 is success. Any other status shows the error text only when it is
				// non-empty, then finishes, even if init has already run.
				if (statuscode == 0) {
					if (!mIsInitialized) {
						init();
					}
				} else {
					if (!TextUtils.isEmpty(activationInfo.getError())) {
						NeuToast.show(mContext, activationInfo.getError(), Toast.LENGTH_LONG);
					}
					//验证失败 关闭系统
					finish();
				}
				
			}
		});
	}
	
	private void init() {
		// Flag goes up before loading, so it is set even when the book fails to open and the
		// screen finishes.
		mIsInitialized = true;
		if (isNeedUpdateLayout()) 
			initView();
		else
			this.finish();
	}
	
	/** 
	 * 读取书籍数据，必要时解压epub文件
	 *
	 */	
	private boolean isNeedUpdateLayout() {
		NeuLog.d("EpubReader", "start isNeedUpdateLayout");
		// The book must arrive as the serializable bookinfo extra. Its saved page bookmarks are
		// read before the path is checked.
		mBook = (Book) getIntent().getSerializableExtra("bookinfo");

		// 读取书签
		// 初始化书签
		mBookDataControl = new BookDataControl(mContext);
		mBookMarks = mBookDataControl.getEpubBookMarks(mBook.getId());

		String filePathLocal = mBook.getFilePathLocal();
		File fileBookDir = new File(filePathLocal);

		// Three cases: an existing directory is opened as is; an .epub file is extracted next to
		// itself; a missing path or any other file fails with a toast and false.
		if (fileBookDir.exists()) {
			/* 存在 */
			if (fileBookDir.isDirectory()) {
				/* 是文件夹直接打开 */
				this.mFolder = mBook.getFilePathLocal();
				loadEpubWebView();
				NeuLog.d("EpubReader", "end isNeedUpdateLayout");
				return true;
			} else {
				if (filePathLocal.endsWith(".epub")) {
					/*是压缩文件，解压开之后获取来*/
					this.mFolder = filePathLocal
							.substring(0, filePathLocal.lastIndexOf("."))
							+ "/";
					File mfile = new File(mFolder);
					// An existing folder is taken as already extracted and is not unpacked again.
					if (!mfile.exists()) {
						mfile.mkdir();
						try {
							// 把epub解压到mFolder文件夹
							unzipFile(filePathLocal, new OnFinishListenner() {
								
								@Override
								public void onFinish() {
									NeuLog.d("EpubReader", "callback unzip");
									loadEpubWebView();
								}
							});
							NeuLog.d("EpubReader", "end isNeedUpdateLayout");
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							// The partial folder is removed so a later launch does not take it for
							// a finished extraction.
							deleteDir(mfile);
							NeuToast.show(mContext, "解压数据失败，请重试！", Toast.LENGTH_LONG);
							return false;
						}

					} else {
						loadEpubWebView();
						NeuLog.d("EpubReader", "end isNeedUpdateLayout");
						return true;
					}

				} else {
					NeuToast.show(mContext, "传入格式不正确，请确认后重试！", Toast.LENGTH_LONG);
					return false;
				}
			}
		} else {
			NeuToast.show(mContext, "数据路径不存在，请确认后重试！", Toast.LENGTH_LONG);
			return false;
		}

	}
	/** 
	 * 打开epub数据并检查内容是否加密
	 *
	 */	
	private void loadEpubWebView() {
		NeuLog.d("EpubReader", "start loadEpubWebView");
		// From here the book's path points at the folder, so later bookmarks store the folder
		// rather than the archive.
		mBook.setFilePathLocal(mFolder);
		workingPath = mFolder;
		// 初始化EPUB数据，便于之后的目录、搜索等操作
		epubKernel = EpubKernel.getInstance();
		try {
			epubKernel.openEpubFile(workingPath);
			epubKernel.setBookID(mBook.getId());
		} catch (Exception e) {
			// A failed open only shows a toast; the encryption check and layout still go ahead.
			NeuToast.show(mContext, "读取数据失败，请重试！", 1);
		}
		
		String configFilePath = workingPath + "config.xml";
		File configFile = new File(configFilePath);
		// A config.xml in the book folder is the only sign used to mark the content as encrypted.
		if (configFile.exists()) {
			//如果有对应config文件，说明内容已加密
			isEncrypt = true;
		}
		
		NeuLog.d("EpubReader", "end loadEpubWebView");
	}
	/** 
	 * init view for activity
	 *
	 */	
	private void initView() {
		NeuLog.d("EpubReader", "start initView()");
		mRl_background = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "rl_bg"));
		
		loadingView.setVisibility(View.GONE);
		// Consumes every touch so that taps do not pass through the loading view to the pages
		// below it.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		pageLayout.setOnMenuClickListener(epubMenuListener);
		
		ArrayList<Bookmark> bookmarks = mBookDataControl.getBookmarks(mBook.getId());
		// The first stored Bookmark is the last reading position, which saveBookMark writes;
		// EpubBookMark items are separate user bookmarks.
		if (bookmarks != null && bookmarks.size() > 0) {
			NeuLog.d("EpubReader", "get Bookmark");
			Bookmark bookmark = bookmarks.get(0);
			pageLayout.initViews(bookmark.chapterIndex, bookmark.pageIndex);
		} else {
			//默认显示章节章节首页
			pageLayout.initViews(0, 0);
		}
		
		//初始化菜单对象
		menuViewWrapper = EpubMenuViewWrapper.create(this);
		NeuLog.d("EpubReader", "end initView()");
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NeuLog.d("EpubReader", "start onDestroy()");
		// pageLayout can still be set when the screen closes before init ran, so the web views are
		// released only if the layout exists.
		if (pageLayout != null) {
			pageLayout.deleteAllWebView();
		}
		NeuLog.d("EpubReader", "end onDestroy()");
	}
	
	/*
	 * 退出菜单
	 */
	public void quitMenu() {
		// Does nothing unless the menu is shown, so onActivityResult can call it whatever the
		// state.
		if (menuStates != MENU_STATES_SHOW) return;
		menuStates = MENU_STATES_HIDE;
		doHideSystemBar();
		doHideMenu();
	}
	/**
	 * 隐藏系统顶部状态栏
	 */
	private void doHideSystemBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Setting FLAG_FULLSCREEN hides the status bar; doShowSystemBar clears the same bit to
		// show it again.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}
	/**
	 * 显示系统顶部状态栏
	 */
	private void doShowSystemBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}
	private void doHideMenu() {
		NeuLog.d("EpubReader", "doHideMenu");
		menuViewWrapper.getMainView().setVisibility(View.GONE);
	}
	private void doShowMenu() {
		NeuLog.d("EpubReader", "start ShowMenu()");
		menuViewWrapper.getMainView().setVisibility(View.VISIBLE);
		menuViewWrapper.onMenuWillAppear();
		// The bookmark toggle in the menu reflects whether the page now on screen is bookmarked.
		if (isBookMarkWithCurPage()) {
			menuViewWrapper.onMenuMarkView(true);
		} else {
			menuViewWrapper.onMenuMarkView(false);
		}
		NeuLog.d("EpubReader", "end ShowMenu()");
	}
	/**
	 * 菜单点击响应
	 */
	private EpubPageFrameLayout.OnMenuClickListener epubMenuListener = new EpubPageFrameLayout.OnMenuClickListener() {
		
		@Override
		public void onMenuClicked(Chapter.ChapterPosition chapterPosition) {
			if (menuStates == MENU_STATES_WAITING) {
				return;
			}
			if (menuStates == MENU_STATES_HIDE) {
				// No parent means the menu view has never been added. The status bar is shown
				// first and the attach is deferred to a handler message, so the top inset is
				// measured after this tap.
				if (menuViewWrapper.getMainView().getParent() == null) {
					/*第一次调出菜单，需要显示系统顶部状态栏，并且重新测量显示高度*/
					menuStates = MENU_STATES_WAITING;
					doShowSystemBar();
					handler.sendEmptyMessage(HANDLER_MESSAGE_SHOW_MENU);
				} else {
					menuStates = MENU_STATES_SHOW;
					doShowSystemBar();
					doShowMenu();
				}
			} else {
				// Any state other than hidden or waiting here is shown, so the tap hides the menu
				// and the status bar.
				menuStates = MENU_STATES_HIDE;
				doHideSystemBar();
				doHideMenu();
			}
		}

	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_MESSAGE_SHOW_MENU) {
				Rect rect = new Rect();
				mRl_background.getWindowVisibleDisplayFrame(rect);
				// The top of the visible frame is the status bar height. For example, rect.top of
				// 50 gives the menu a top margin of 50 so it sits below the bar.
				topStatusBarHeight = rect.top;
				RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				menuParams.topMargin = topStatusBarHeight;
				
				// Index -1 appends the menu as the last child, drawn above the page layout.
				mRl_background.addView(menuViewWrapper.getMainView(),
						-1, menuParams);
				menuStates = MENU_STATES_SHOW;
				doShowMenu();
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		quitMenu();
		// Only RESULT_OK opens a page. Missing chapter or page extras fall back to 0, the first
		// page of the first chapter.
		if (Activity.RESULT_OK == resultCode) {
			int cIndex = data.getExtras().getInt("chapterIndex", 0);
			int pIndex = data.getExtras().getInt("pageIndex", 0);
			pageLayout.openPage(cIndex, pIndex);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 增大字体
	 */
	public void increaseFontSize() {
		// Changes are skipped while the page layout is busy laying out.
		if (pageLayout.isWaiting()) return;
		
		EpubReaderSetting instance = EpubReaderSetting.getInstance();
		int fSize = instance.getFontSize() + 1;
		// Font size stays within 18 to 28. At 28, increasing gives 29 and is rejected; at 18,
		// decreasing would give 17 and is rejected.
		if (fSize <= 28) {
			instance.setFontSize(fSize);
			pageLayout.changeFontSize(fSize);
		}
		
	}
	/*
	 * 减小字体
	 */
	public void decreaseFontSize() {
		if (pageLayout.isWaiting()) return;
		
		EpubReaderSetting instance = EpubReaderSetting.getInstance();
		int fSize = instance.getFontSize();
		if (fSize - 1 >= 18) {
			fSize -= 1;
			instance.setFontSize(fSize);
			pageLayout.changeFontSize(fSize);
		}
	}
	/**
	 * 更新行距
	 */
	public void rowSpaceUpdate(){
		pageLayout.changeRowSpace();
	}
	/**
	 * 改变背景样式
	 * @param backgroundStyle 背景样式
	 */
	public void changeBackgroundStyle(int backgroundStyle) {
		pageLayout.changeBackgroundStyle(backgroundStyle);
	}


	public boolean isEncrypt() {
		return isEncrypt;
	}


	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}
	
	public int getCurrentChapter() {
		return pageLayout.getCurrentPostion().chapterIndex;
	}
	
	public int getCurrentPage() {
		return pageLayout.getCurrentPostion().pageIndex;
	}
	
	public void openPage(int chapterIndex, int pageIndex) {
		pageLayout.openPage(chapterIndex, pageIndex);
	}
	
	public Book getBook() {
		return mBook;
	}
	/** 
	 *当前页是否有书签
	 *Boolean FALSE:无
	 * 	    TURE:有
	 */	
	public boolean isBookMarkWithCurPage() {
		// Linear scan; a bookmark matches only when both chapter and page equal the current
		// position.
		boolean isBookMark = false;
		if (mBookMarks != null && mBookMarks.size() > 0) {
			Chapter.ChapterPosition cp = pageLayout.getCurrentPostion();
			for (EpubBookMark bookmark : mBookMarks) {
				if (cp.chapterIndex == bookmark.getChapterNum()
						&& cp.pageIndex == bookmark.getPageNum()) {
					isBookMark = true;
					break;
				}
			}
		}
		return isBookMark;
	}
	
	
	/** 
	 *点击书签
	 *如果已有书签和当前页一致,删除.
	 *否则添加新书签
	 */	
	public void bookMarkOnclick() {
		boolean isBookMark = false;
		EpubBookMark delectMark = null;
		// 检查是否已包含当前页
		Chapter.ChapterPosition cp = pageLayout.getCurrentPostion();
		if (mBookMarks != null && mBookMarks.size() > 0) {
			for (EpubBookMark bookmark : mBookMarks) {
				if (cp.chapterIndex == bookmark.getChapterNum()
						&& cp.pageIndex == bookmark.getPageNum()) {
					isBookMark = true;
					delectMark = bookmark;
					break;
				}
			}
		}
		if (isBookMark) {
			// 如果已添加含书签，删除
			mBookDataControl.deleteEpubBookMark(delectMark);

		} else {
			// 如果没有该书签，添加到书签内
			EpubKernel epubKernel = EpubKernel.getInstance();
			Chapter chapter = epubKernel.getChapter(cp.chapterIndex);
			EpubBookMark bookMark = new EpubBookMark();
			bookMark.setBookId(mBook.getId());
			bookMark.setBookName(mBook.getName());
			bookMark.setBookPath(mBook.getFilePathLocal());
			bookMark.setChapterNum(cp.chapterIndex);
			bookMark.setChapterName(epubKernel
					.getChapterTitle(cp.chapterIndex));
			bookMark.setPageNum(cp.pageIndex);
			bookMark.setUpdatetime(System.currentTimeMillis());
			// Total pages of the current chapter come from the kernel's chapter object.
			bookMark.setPageTotal(chapter.getPageCount());
			// Indexes are zero-based and shown one-based. For example, chapter index 2 and page
			// index 0 read as chapter 3, page 1.
			bookMark.setDesc("章节名：" + bookMark.getChapterName() + "\n" + "第"
					+ (cp.chapterIndex + 1) + "章,第" + (cp.pageIndex + 1)
					+ "页");
			mBookDataControl.updateEpubBookMark(bookMark);
		}
		mBookMarks.clear();
		mBookMarks = mBookDataControl.getEpubBookMarks(mBook.getId());
	}

	
	public void activityFinish() {
		// 保存书签
		saveBookMark();
		finish();
	}
	
	/**
	 * Overwrites the first stored reading position, or builds a new one when none exists;
	 * addBookmark persists both cases.
	 */
	private void saveBookMark() {
		NeuLog.d("EpubReader", "start saveBookMark");
		Chapter.ChapterPosition cp = pageLayout.getCurrentPostion();
		ArrayList<Bookmark> bookmarks = mBookDataControl.getBookmarks(mBook.getId());
		Bookmark bookmark = null;
		if (bookmarks != null && bookmarks.size() > 0) {
			bookmark = bookmarks.get(0);
			bookmark.chapterIndex = cp.chapterIndex;
			bookmark.pageIndex = cp.pageIndex;
		} else {
			bookmark = new Bookmark();
			bookmark.bookId = mBook.getId();
			bookmark.description = "";
			bookmark.bookPath = mBook.getFilePathLocal();
			bookmark.chapterIndex = cp.chapterIndex;
			bookmark.pageIndex = cp.pageIndex;
		}
		mBookDataControl.addBookmark(bookmark);
		NeuLog.d("EpubReader", "end saveBookMark");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 4秒内连按两次返回键保存书签并退出
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			NeuLog.d("EpubReader", "start dispatchKeyEvent");
			// Example: a first press at time t shows the hint and sets exitTime to t. A second
			// press before t+4000 saves and finishes; a later one shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 4000) {
				Toast.makeText(
						getApplicationContext(),
						mContext.getResources()
								.getString(MResource.getIdByName(mContext, "string", "yg_str_epub_click_again_exit")),
						Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 保存书签
				saveBookMark();
				finish();
			}
			NeuLog.d("EpubReader", "end dispatchKeyEvent");
			// Both presses are consumed so the default back handling does not close the screen
			// without saving.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	private void unzipFile(String localfile, OnFinishListenner listenner) throws Exception {
		NeuLog.d("EpubReader", "start unzip");
		File file = new File(localfile);
		// Same folder rule as isNeedUpdateLayout: the path up to the last dot plus a slash.
		String dirstr = localfile.substring(0, localfile.lastIndexOf(".")) + "/";
		if (file.exists()) {
			try {
				int result = UnZipUtils.upZipFile(file, dirstr);
				// The listener is called only for a zero result, on the calling thread. A nonzero
				// result or a missing file returns without calling it or throwing.
				if (result == 0) {
					NeuLog.d("EpubReader", "Unzip sccessfull " + dirstr);
					listenner.onFinish();
				}
			} catch (ZipException e1) {
				e1.printStackTrace();
				// Zip and IO errors are rethrown so the caller can delete the folder and report
				// the failure.
				throw e1;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} 
		}
		NeuLog.d("EpubReader", "end unzip");
	}
	
	/**
	 * Deletes children first, because File.delete removes a directory only when it is empty.
	 */
	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
	
	/**
	 * Runs unzipFile on its own thread, so its listener is called on that thread. Any exception is
	 * reported with a toast instead of being rethrown.
	 */
	class Mythread extends Thread{
		String mlocalfile;
		OnFinishListenner mlistener;
		
		public Mythread(String mlocalfile,OnFinishListenner listenner) {
			this.mlocalfile = mlocalfile;
			this.mlistener = listenner;
		}

		@Override
		public void run() {
			try {
				unzipFile(mlocalfile, mlistener);
			} catch (Exception e) {
				NeuToast.show(mContext, "数据路径不存在，请确认后重试！", Toast.LENGTH_LONG);
			}
			
			super.run();
		}

	}
	
	/**
	 * Callback fired after an archive has been extracted with a zero result.
	 */
	public interface OnFinishListenner{
		public void onFinish();
	}
}

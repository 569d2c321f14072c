/*
 * Searches every chapter of the open EPUB for a keyword by loading each chapter, one after
 * another, into a hidden WebView and running injected JavaScript that wraps each match in a
 * highlight element and reports its horizontal offset back through the AndroidFind bridge. Offsets
 * become page numbers, collected per chapter in the shared singleton, while a dimmed overlay with
 * a progress bar covers the parent view. Each chapter's script signals when it is done, which
 * moves the chain to the next chapter on the UI thread. After the last chapter the views are
 * removed and listeners receive the results, which getNext then walks to jump between matches.
 */
package com.neusoft.neuchild.epubreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.epubreader.engine.Chapter;
import com.neusoft.neuchild.epubreader.engine.EpubJavaScript;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class FindHelper {
	private static final String TAG = "FindHelper";
	/**
	 * Lazily created single instance, volatile so the double-checked locking in getInstance
	 * publishes a fully built object.
	 */
	private static volatile FindHelper sSearchHelper = null;

	/**
	 * Formatted with the keyword (%s) and chapter index (%d); the function declarations are
	 * hoisted, so the leading call works. Element children are visited last to first. In each text
	 * node every case-insensitive occurrence is split off into a highlight element and the search
	 * continues in the remaining text. The match's x offset, summed over its offsetParent chain by
	 * getPos, goes to setResult. When the whole body is done, onLoadFinished(chapter) is called,
	 * which drives the next chapter.
	 */
	public static final String JS_FIND = "findAll(document.body, \"%s\", %d);" +
					"var results = \"\";" +
					"function findAll(element, keyword, chapter) {" +
					"find(element, keyword, chapter);" +
					"AndroidFind.onLoadFinished(chapter);" +
					"}" +
					"function find(element, keyword, chapter) {" +
					"if (element) {" +
					"if (element.nodeType == 3) {" + //Text node
					" while (true) {" +
					"var value = element.nodeValue;" +
					"var index = value.toLowerCase().indexOf(keyword.toLowerCase());" +
					"if (index < 0) {" + //not found, break
					"break;" +
					"}" +
					//将关键字用<span>标记，并加上类
					"var span = document.createElement(\"" + EpubJavaScript.HIGHLIGHT_NODE + "\");" +
					"span.className = \"" + EpubJavaScript.HIGHLIGHT_CLASS + "\";" +
					"var text = document.createTextNode(value.substr(index, keyword.length));" +
					"span.appendChild(text);" +

					"var rightTextNode = document.createTextNode(value.substr(index + keyword.length));" +
					"element.deleteData(index, value.length - index);" +
					"var nextNode = element.nextSibling;" +
					"if (nextNode != null && nextNode != \"\") {" +
					//在右子树之前（与后序遍历相反）
					"element.parentNode.insertBefore(rightTextNode, nextNode);" +
					"element.parentNode.insertBefore(span, rightTextNode);" +
					"} else {" +
					"element.parentNode.appendChild(span);" +
					"element.parentNode.appendChild(rightTextNode);" +
					"}" +
					"element = rightTextNode;" +

					"results += getPos(span).x + \";\";" +
					"AndroidFind.setResult(chapter, getPos(span).x);" +
					"}" +
					"} else if (element.nodeType == 1) {" + //Element node
					"for (var i = element.childNodes.length - 1; i >= 0; i--) {" +
					"find(element.childNodes[i], keyword, chapter);" +
					"}" +
					"}" +
					"}" +
					"}" +
					"function getPos(el) {" +
					"for (var lx=0, ly=0; el != null; lx += el.offsetLeft, ly += el.offsetTop, el = el.offsetParent);" +
					"return {x: lx,y: ly};" +
					"}";
	
	/**
	 * Undoes the highlighting: each element with the highlight class is replaced by its first
	 * child, and every parent that lost one gets normalize() so the split text nodes merge back
	 * into one.
	 */
	public static final String JS_CANCEL_FIND = "cancelFind(document.body);" +
					"function cancelFind(element) {" +
					"if (element) {" +
					"if (element.nodeType == 1) {" +
					"if (element.getAttribute(\"class\") == \"" + EpubJavaScript.HIGHLIGHT_CLASS + "\") {" +
					"var text = element.removeChild(element.firstChild);" +
					"element.parentNode.insertBefore(text,element);" +
					"element.parentNode.removeChild(element);" +
					"return true;" +
					"} else {" +
					"var normalize = false;" +
					"for (var i=element.childNodes.length-1; i>=0; i--) {" +
					"if (cancelFind(element.childNodes[i])) {" +
					"normalize = true;" +
					"}" +
					"}" +
					"if (normalize) {" +
					"element.normalize();" +
					"}" +
					"}" +
					"}" +
					"}" +
					"return false;" +
					"}";

	/**
	 * Container that receives the hidden WebView and the overlay; its context must be an Activity
	 * because onLoadFinished casts it to post back to the UI thread.
	 */
	private ViewGroup mParent;
	private WebView mWebView;
	private RelativeLayout mProgressBarLayout;
	private ProgressBar mProgressBar;

	/**
	 * Non-null from findAll until reset, so it also acts as the flag read by hasFound and
	 * onLoadFinished.
	 */
	private String mKeyword; //关键字
	private int mCount; //匹配结果总数
	/**
	 * SparseArray keeps chapter keys sorted ascending, and getNext depends on that order.
	 */
	private SparseArray<List<Integer>> mResult; //匹配结果 chapter->page

	private List<OnFindListener> mOnFindListeners;

	/**
	 * Screen width in dip, the divisor that turns a match's x offset into a page index.
	 */
	private int mPageWidth;
	/**
	 * Chapter count, refreshed on each findAllInternal step and used for the end test and the
	 * progress percentage.
	 */
	private int mChapterNum;

	private boolean mIsReadyToExit;

	private FindHelper() {
		mIsReadyToExit = false;
		mCount = 0;
		mResult = new SparseArray<List<Integer>>();
	}

	public static FindHelper getInstance() {
		if (null == sSearchHelper) {
			synchronized (FindHelper.class) {
				if (null == sSearchHelper) {
					sSearchHelper = new FindHelper();
				}
			}
		}
		return sSearchHelper;
	}

	public SparseArray<List<Integer>> getResult() {
		return mResult;
	}

	/**
	 * On the first search mWebView is still null, and the catch absorbs that failure so cancelFind
	 * can always run first.
	 */
	private void removeView() {
		try {
			mWebView.destroy();
			mParent.removeView(mWebView);
			mParent.removeView(mProgressBarLayout);
		} catch (Exception e) {
		}
	}

	/**
	 * Clears search state but keeps the listeners; a later findAll builds fresh views.
	 */
	public void reset() {
		mParent = null;
		mWebView = null;
		mKeyword = null;
		mCount = 0;
		mResult.clear();
		mIsReadyToExit = false;
	}

	/**
	 * Afterwards mWebView no longer matches the owner captured by the old JsObject, so late
	 * callbacks from the dropped search are ignored.
	 */
	public void cancelFind() {
		removeView();
		reset();
	}

	public String getKeyword() {
		return mKeyword;
	}

	public void addOnFindListener(OnFindListener listener) {
		if (null == mOnFindListeners) {
			mOnFindListeners = new ArrayList<FindHelper.OnFindListener>();
		}
		mOnFindListeners.add(listener);
	}

	public void removeOnFindListener(OnFindListener listener) {
		if (null != mOnFindListeners) {
			mOnFindListeners.remove(listener);
		}
	}

	public boolean hasFound() {
		return null != mKeyword;
	}

	/**
	 * Only takes effect while a keyword is set; reset clears the mark.
	 */
	public void setReadyToExit() {
		if (hasFound()) {
			mIsReadyToExit = true;
		}
	}

	public boolean isReadyToExit() {
		return mIsReadyToExit;
	}

	/**
	 * Scans chapters in ascending key order and takes the first qualifying page in each list's
	 * stored order; a later chapter contributes its first page. E.g. with {2:[1,4], 5:[0]},
	 * (2,4,false) finds no page above 4 in chapter 2 and returns (5,0). (6,0,false) finds nothing
	 * and wraps to (2,1). Returns null only when there are no results.
	 */
	public FoundPosition getNext(int chapter, int page, boolean includeCurrent) {
		if (null == mResult || 0 == mResult.size()) {
			return null;
		}
		FoundPosition result = null;
		int foundPage = -1;
		for (int i = 0; i < mResult.size(); i++) {
			if (mResult.keyAt(i) == chapter) {
				for (Integer p : mResult.valueAt(i)) {
					// && binds tighter than ||, so this reads (includeCurrent and p >= page) or
					// (not includeCurrent and p > page).
					if (includeCurrent && p >= page || !includeCurrent && p > page) {
						foundPage = p;
						result = new FoundPosition(mResult.keyAt(i), foundPage);
						break;
					}
				}
				if (foundPage != -1) {
					break;
				}
			} else if (mResult.keyAt(i) > chapter) {
				result = new FoundPosition(mResult.keyAt(i), mResult.valueAt(i).get(0));
				// Any value other than -1 marks success, so the wrap-around below is skipped.
				foundPage = 0;
				break;
			}
		}
		// nothing after the current position: wrap around to the first match
		if (foundPage == -1) {
			return new FoundPosition(mResult.keyAt(0), mResult.valueAt(0).get(0));
		}
		return result;
	}

	public static class FoundPosition {
		public int chapter;
		public int page;

		public FoundPosition(int chapter, int page) {
			this.chapter = chapter;
			this.page = page;
		}
	}

	/**
	 * Cancels any running search, then stacks an invisible full-size WebView with the AndroidFind
	 * bridge and a half-transparent overlay with a 0 to 100 horizontal progress bar on the parent.
	 * It starts at chapter 0, and results arrive later through OnFindListener.
	 */
	public void findAll(ViewGroup parent, String keyword) {
		cancelFind();
		this.mParent = parent;
		this.mKeyword = keyword;
		mWebView = new WebView(parent.getContext());
		parent.addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// JsObject captures mWebView at construction, so the WebView must already be assigned
		// here.
		mWebView.addJavascriptInterface(new JsObject(), "AndroidFind");
		mWebView.setVisibility(View.INVISIBLE);

		mProgressBarLayout = new RelativeLayout(parent.getContext());
		mProgressBarLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
		parent.addView(mProgressBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarLayout.addView(mProgressBar, progressBarParams);

		findAllInternal(parent, mWebView, 0, keyword);
	}

	/**
	 * Past the last chapter this finishes. Chapters with no spine path, no HTML or a thrown
	 * exception are skipped by recursing straight to the next. Otherwise it loads the decorated
	 * chapter, and once loaded runs JS_FIND, whose completion callback continues the chain.
	 */
	private void findAllInternal(final ViewGroup parent, final WebView webView, final int chapter, final String keyword) {
		List<Chapter> chapters = EpubKernel.getInstance().getChapterList();
		mChapterNum = chapters.size();
		if (chapter >= mChapterNum) {
			finishFind();
			return;
		}
		try {
			String path = chapters.get(chapter).getSpinePath();
			if (path == null) {
				findAllInternal(parent, webView, chapter + 1, keyword);
				return;
			} else {
				// The width is kept in mPageWidth for the page calculation in setResult.
				mPageWidth = UIHelper.getScreenWidthDip(parent.getContext());
				int pageHeight = UIHelper.getScreenHeightDip(parent.getContext());
				String html = HtmlUtils.decorHtmlInPath(path, mPageWidth, pageHeight);
				if (html == null) {
					NeuLog.d("EpubWebView", "html is null");
					findAllInternal(parent, webView, chapter + 1, keyword);
					return;
				}

				// escape the keyword so it stays inside the JS string literal
				final String jsKeyword = keyword == null ? null : keyword.replace("\\", "\\\\")
						.replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
				// The base URL is the path up to and including its last slash, so relative
				// references in the chapter resolve against its folder.
				String dir = path.substring(0, path.lastIndexOf("/") + 1);
				webView.loadDataWithBaseURL(dir, html, "text/html", "UTF-8", null);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// Runs only after loading completes, so the script walks the DOM of the
						// chapter just loaded.
						view.loadUrl(String.format("javascript:" + JS_FIND, jsKeyword, chapter));
					};
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			findAllInternal(parent, webView, chapter + 1, keyword);
			return;
		}
	}

	/**
	 * Removes the views but leaves keyword and results for getNext. Listeners are called over a
	 * copy so one may remove itself during the callback.
	 */
	private void finishFind() {
		removeView();
		if (null != mOnFindListeners) {
			for (OnFindListener listener : new ArrayList<OnFindListener>(mOnFindListeners)) {
				listener.onFindFinished(mResult, mCount);
			}
		}
	}

	public interface OnFindListener {
		void onFindFinished(SparseArray<List<Integer>> result, int count);
	}

	/**
	 * Bridge exposed to the page as AndroidFind; JavaScript invokes its methods off the UI thread.
	 */
	class JsObject {
		/**
		 * Ties each bridge to one search; callbacks compare it with the current mWebView and stop
		 * once that search was cancelled or replaced.
		 */
		private final WebView mOwner = mWebView;

		private JsObject() {
		}

		@JavascriptInterface
		public void setResult(int chapter, int xpos) {
			if (mWebView != mOwner) {
				return;
			}
			mCount++;
			// Zero-based page: with mPageWidth 360, x 500 gives ceil(1.39) - 1 = 1, and x 720
			// gives 2 - 1 = 1.
			int page = (int)Math.ceil((double)xpos / (double)mPageWidth) - 1;
			NeuLog.d(TAG, "chapter=" + chapter + ";page=" + page);
			if (mResult.get(chapter) == null) {
				List<Integer> pages = new ArrayList<Integer>();
				pages.add(page);
				mResult.put(chapter, pages);
			} else {
				// Prepending reverses JS_FIND's last-to-first node walk, so earlier nodes come
				// first in the list.
				mResult.get(chapter).add(0, page);
			}
		}

		@JavascriptInterface
		public void log(String msg) {
			NeuLog.d(TAG, "" + msg);
		}

		/**
		 * Hops to the UI thread because WebView calls and view updates belong there, then either
		 * finishes or loads the next chapter.
		 */
		@JavascriptInterface
		public void onLoadFinished(final int chapter) {
			//取消搜索后，且已主动销毁
			if (mParent == null || mWebView == null || mKeyword == null || mWebView != mOwner) {
				return;
			}

			((Activity)mParent.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because the search may be cancelled between posting and
					// running.
					if (mWebView != mOwner) {
						return;
					}
					NeuLog.d(TAG, "chapters.size()=" + mChapterNum + ";chapter=" + chapter);
					// Share of chapters done: chapter index 2 of 8 gives 3 / 8 * 100 = 37.
					mProgressBar.setProgress((int) ((double) (chapter + 1) / (double) mChapterNum * 100.0));
					if (chapter + 1 >= mChapterNum) {
						finishFind();
					} else {
						findAllInternal(mParent, mWebView, chapter + 1, mKeyword);
					}
				}
			});
		}
	}
}

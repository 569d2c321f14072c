/*
 * Shows one EPUB chapter at a time as horizontally scrolled pages, each page one screen width
 * wide. loadChapter clamps the requested page, and loadUrl turns the chapter file into decorated
 * HTML and loads it with the chapter's folder as base URL. When loading finishes, the injected
 * script reports the content width, scrolls to the page and marks loading complete, then the
 * JavaScriptInterface bridge counts pages, records footnote positions and shows footnote popups.
 * needDispatchToAndroid reads those positions so touches near a footnote go to the page.
 * setEpubProperties must run before loading, since it enables JavaScript and registers the clients
 * and bridge objects the script calls.
 */
package com.neusoft.neuchild.epubreader.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.neuchild.epubreader.util.FindHelper;
import com.neusoft.neuchild.epubreader.util.HtmlUtils;
import com.neusoft.neuchild.epubreader.util.NeuLog;
import com.neusoft.neuchild.epubreader.util.UIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EpubWebView extends WebView
{
    private static final String TAG = "EpubWebView";

    private Context mContext;

    /**
     * Path of the chapter HTML last passed to loadUrl; basedir is derived from it on each load.
     */
    private String epubHtmlFileUrl = "";
    private String basedir = "";
    private int chapterIndex = 0;

    /**
     * Screen size in dip, refreshed on every loadUrl; widthDip is the page width used for
     * scrolling and page counting.
     */
    private int widthDip = 0;
    private int heightDip = 0;

    /**
     * Footnote positions reported from the page script; copy-on-write lets bridge calls clear and
     * add entries while needDispatchToAndroid iterates.
     */
    private List<Float[]> mNotePosition;
    private int mNoteWidth;

    /**
     * Zero-based page index in the current chapter, turned into a horizontal scroll offset of
     * curPosition * widthDip.
     */
    private int curPosition = 0;
    private int totalPage = 0;

    /**
     * Cleared by loadChapter and set again only when the page script calls setCompleteInterface
     * after scrolling to the page.
     */
    private boolean isLoadComplete = true;
    private byte[] lock_loadUrl = new byte[1];

    private LoadPageCountListener mLoadPageListener = null;

    public interface LoadPageCountListener
    {
        void loadPageCount(EpubWebView epubWebView, int chapterIndex, int pageCount);
    }

    public void setLoadListener(LoadPageCountListener listener)
    {
        this.mLoadPageListener = listener;
    }

    public EpubWebView(Context context)
    {
        super(context);

        init(context);
    }

    public EpubWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public EpubWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }

    public void init(Context mContext)
    {
        this.mContext = mContext;

        mNotePosition = new CopyOnWriteArrayList<Float[]>();
        // Returning true marks every long press as handled by this listener.
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View arg0)
            {
                return true;
            }
        });
    }

    public void setAct(Context mContext)
    {
        this.mContext = mContext;
    }

    /**
     * Calls super.loadUrl directly, so the overridden loadUrl below, which would treat the script
     * as an HTML file path, is bypassed.
     */
    public void execJavaScript(String sJsCode)
    {
        super.loadUrl("javascript:" + sJsCode);
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public boolean isComplete()
    {
        return isLoadComplete;
    }

    /**
     * For example, page 2 with a 360 dip width scrolls to x = 720.
     */
    public void scrollToPage(int position)
    {
        this.curPosition = position;
        execJavaScript(" window.scrollTo(" + curPosition * widthDip + ",0);");
    }

    /**
     * Returns false without changing state if no book is open or the index is outside the chapter
     * list. The page is clamped against the chapter's known page count: with 5 pages a request for
     * 7 becomes 4, and with an unknown count of 0 or less it becomes 0.
     */
    public boolean loadChapter(int chapterIndex, int curPosition)
    {
        EpubKernel epubKernel = EpubKernel.getInstance();

        if (epubKernel.isOpened() == false)
        {
            return false;
        }

        if ((chapterIndex < 0) || (chapterIndex >= epubKernel.getChapterList().size()))
        {
            return false;
        }

        this.isLoadComplete = false;

        this.chapterIndex = chapterIndex;
        Chapter tmpChapter = epubKernel.getChapterList().get(chapterIndex);

        if (tmpChapter.getPageCount() <= 0)
        {
            this.curPosition = 0;
        }
        else
        {
            if (curPosition >= tmpChapter.getPageCount())
            {
                this.curPosition = tmpChapter.getPageCount() - 1;
            }
            else
            {
                this.curPosition = curPosition;
            }
        }

        // The stored curPosition is applied later by the onPageFinished script, not here.
        loadUrl(tmpChapter.getSpinePath());

        return true;
    }

    /**
     * Expects a file path, not a URL. It reads and decorates the HTML for the current screen size
     * and loads it as data. If HtmlUtils returns null, it loads nothing and isLoadComplete stays
     * as it was.
     */
    @Override
    public void loadUrl(String htmlPath)
    {
        NeuLog.d(TAG, "start loadUrl");

        widthDip = UIHelper.getScreenWidthDip(this.mContext);
        heightDip = UIHelper.getScreenHeightDip(this.mContext);

        if (epubHtmlFileUrl.equals(htmlPath) == false)
        {
            epubHtmlFileUrl = htmlPath;
        }

        String htmlString;

        synchronized (lock_loadUrl)
        {
            // Keeps everything up to and including the last slash, so "OEBPS/Text/ch1.html" gives
            // "OEBPS/Text/" and relative images and styles resolve. A path with no slash gives an
            // empty base.
            basedir = epubHtmlFileUrl.substring(0, epubHtmlFileUrl.lastIndexOf("/") + 1);

            htmlString = HtmlUtils.decorHtmlInPath(epubHtmlFileUrl, widthDip, heightDip);

            if (htmlString == null)
            {
                NeuLog.d(TAG, "html is null");
                return;
            }

            super.loadDataWithBaseURL(basedir, htmlString, "text/html", "UTF-8", null);
        }

        NeuLog.d(TAG, "end loadUrl");
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void setEpubProperties()
    {
        NeuLog.d(TAG, "start setProperties");

        setHorizontalScrollBarEnabled(false);// 水平滚动条不显示
        setVerticalScrollBarEnabled(false);// 垂直滚动条不显示

        getSettings().setJavaScriptEnabled(true);// 允许JavaScript执行
        addJavascriptInterface(new JavaScriptInterface(), "Android");// 添加js监听 这样html就能调用客户端

        setWebChromeClient(new EpubWebChromeClient());// 设置chromeClient
        setWebViewClient(new EpubWebviewClient());
        // Consumes every move event, so the user cannot drag-scroll. Pages only change through
        // scrollToPage.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    return true;
                }
                return false;
            }

        });

        NeuLog.d(TAG, "end setProperties");
        addJavascriptInterface(new JsObject(), "AndroidFind");
    }

    class EpubWebviewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView webview, String url, Bitmap bitmap)
        {
            super.onPageStarted(webview, url, bitmap);
            NeuLog.d(TAG, "WebviewClient onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            NeuLog.d(TAG, "WebviewClient onPageFinished");

            // The order matters. The page count is reported first, the page then scrolls to
            // curPosition, and only after that is isLoadComplete set. A caller that polls
            // isComplete therefore sees the target page already in place.
            String js = " var scrollWidth = document.documentElement.scrollWidth;"
                    + " Android.setScrollWidthInterface(scrollWidth);"
                    + " window.scrollTo(" + curPosition * widthDip + ",0); Android.setCompleteInterface();" +
                     " Android.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";

            //collect and set note's click listener
            js += "var getPosition = function (el) {" +
                    "for (var lx=0, ly=0; el != null; lx += el.offsetLeft, ly += el.offsetTop, el = el.offsetParent);" +
                    "return window.Android.setPosition(lx - document.body.scrollLeft, ly - document.body.scrollTop);" +
                    "};" +

                    "var onScrollListener = function (e) {" +
                    "window.Android.clearPosition();" +
                    "var elements = document.getElementsByClassName('nz-footnote');" +
                    "for (var i = elements.length - 1; i >= 0; i--) {" +
                    "getPosition(elements[i]);" +
                    "}" +
                    "};" +

                    "var setOnClickListener = function () {" +
                    "window.addEventListener('scroll', onScrollListener);" +
                    "var elements = document.getElementsByClassName('nz-footnote');" +
                    "for (var i = elements.length - 1; i >= 0; i--) {" +
                    "var name = elements[i].name;" +
                    "elements[i].onclick = (function (note) { return function() { window.Android.onNoteClick(note); }}) (name);" +
                    "if (i == 0) window.Android.setNoteWidth(elements[i].width);" +
                    "getPosition(elements[i]);" +
                    "}" +
                    "};" +
                    "setOnClickListener();";
            // The footnote part of the script sets a click handler on each 'nz-footnote' element
            // and records its screen position. Each scroll clears and refills mNotePosition, so
            // the positions follow the visible page. The note width comes from the first element.
            execJavaScript(js);

            // A pending search exit is finished once the new page is loaded. Otherwise an active
            // search is rerun with its keyword escaped so it fits safely inside the JS string
            // literal.
            if (FindHelper.getInstance().isReadyToExit())
            {
                FindHelper.getInstance().cancelFind();
                execJavaScript(FindHelper.JS_CANCEL_FIND);
            }
            else if (FindHelper.getInstance().hasFound())
            {
                execJavaScript(String.format(FindHelper.JS_FIND, escapeJsString(FindHelper.getInstance().getKeyword()), chapterIndex));
            }
        }
    }

    class EpubWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {

            super.onProgressChanged(view, newProgress);
            NeuLog.d(TAG, "EpubWebChromeClient");
        }
    }

    /**
     * Exposed to page script as "Android". Its methods run on the WebView's JavaScript bridge
     * thread, not the UI thread.
     */
    class JavaScriptInterface
    {
        @JavascriptInterface
        public void setScrollWidthInterface(int y)
        {
            // Rounds up so a partial last page counts. A scroll width of 1080 at 360 dip gives 3
            // pages, and 1081 gives 4.
            totalPage = (int) Math.ceil((double) y / widthDip);

            if (mLoadPageListener != null)
            {
                mLoadPageListener.loadPageCount(EpubWebView.this, chapterIndex, totalPage);
            }
        }

        @JavascriptInterface
        public void setCompleteInterface()
        {
            isLoadComplete = true;
        }

        @JavascriptInterface
        public void showSource(String html) {}

        /**
         * Moves dialog creation to the UI thread because bridge calls arrive on another thread.
         * This requires the view's context to be an Activity.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onNoteClick(final String note) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(note);
                    builder.setTitle("注解");
                    builder.create().show();
                }
            });
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setNoteWidth(int width) {
            mNoteWidth = width;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void clearPosition() {
            mNotePosition.clear();
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setPosition(float x, float y) {
            // Positions are relative to the current scroll, because the script subtracts the
            // body's scroll offsets.
            mNotePosition.add(new Float[] {x, y});
        }
    }

    class JsObject
    {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setResult(int page, int position) {
            NeuLog.d(TAG, "chapter=" + page + ":x=" + position + "");
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void log(String str)
        {
            NeuLog.d(TAG, "" + str);

        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onLoadFinished(int chapterIndex)
        {
            NeuLog.d(TAG, "chapter=" + chapterIndex);
        }
    }

    /**
     * Returns false when the touch lies in a box around any footnote that starts one note width
     * before it and ends two widths after it. For a note at (100,200) with width 20, x in (80,140)
     * and y in (180,240) is kept for the page.
     */
    public boolean needDispatchToAndroid(float x, float y) {
        for (Float[] p : mNotePosition) {
            if (x > p[0] - mNoteWidth && x < p[0] + mNoteWidth * 2 && y > p[1] - mNoteWidth && y < p[1] + mNoteWidth * 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * An unknown style id changes nothing. Otherwise the other background kind is cleared so a
     * previous color or picture does not remain.
     */
    @SuppressLint("NewApi")
    public void changeBackgroundStyle(int bgcsyleId)
    {
        EpubReaderSetting.BackgroundStyle bgcsyle = EpubReaderSetting.getInstance()
                .getBackgroundStyleById(bgcsyleId);

        if (bgcsyle == null)
        {
            return;
        }

        // type 2: plain color, type 1: picture from assets
        if (bgcsyle.type == EpubReaderSetting.BACKGROUND_TYPE_COLOR)
        {
            setBackgroundResource(0);
            setBackgroundColor(bgcsyle.backgroundColor);
        }
        else if (bgcsyle.type == EpubReaderSetting.BACKGROUND_TYPE_PIC)
        {
            setBackgroundColor(0);
            UIHelper.setViewBackgroundDrawable(this, UIHelper.getAssetsDrawable(this.mContext, bgcsyle.backgroundPic));
        }
        // Adds the class "font" + id to the html element (id 3 adds "font3") so page CSS can
        // restyle the text. The class is added only once.
        execJavaScript(getFontjs("font"+bgcsyleId));

    }

    private static String escapeJsString(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c))
            {
                sb.append(c);
            }
            else
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * The regex matches the class name only as a whole word separated by spaces, so "font1" does
     * not match "font12".
     */
    private String getFontjs(String font){
        String fontjs =
                "function hasClass(el, cls) {"
                +"return el.className && new RegExp(\"(\\\\s|^)\" + cls + \"(\\\\s|$)\").test(el.className);"
                 + "}"
                 + "if (!hasClass(document.documentElement, '"+font+ "')) {"
                 + "document.documentElement.className += ' "+font+ "';"
                 + "}"; 
        return fontjs;
    }
}

/*
 * Page-turning container for an EPUB reader: it keeps the left offsets of the previous and current
 * page views, moves them while a finger drags, and animates them to a settled position on release
 * or on an edge tap. Touches go through dispatchTouchEvent to a GestureDetector whose
 * GestureListener shifts prePageLeft or currPageLeft during scrolls and starts animations on taps.
 * On ACTION_UP, dispatchTouchEvent picks the target offset from the tracked velocity. When a
 * page-turning animation ends, slidingListener advances curPos and tells the adapter to rotate its
 * pages, and onLayout places the views at the stored offsets. initViews must run before touches or
 * setting changes reach this view, because those paths use the adapter it creates.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.neusoft.neuchild.epubreader.data.EpubPageInfo;
import com.neusoft.neuchild.epubreader.engine.Chapter.ChapterPosition;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.engine.EpubReaderSetting;
import com.neusoft.neuchild.epubreader.util.MResource;
import com.neusoft.neuchild.epubreader.util.NeuLog;
import com.neusoft.neuchild.epubreader.util.UIHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 自定义翻页容器
 */
@SuppressLint("NewApi")
public class EpubPageFrameLayout extends FrameLayout {
	public static final String TAG = "ScanView";
	/** 滑动速度 **/
	public static final int SLIDE_SPEED = 10;
	/** 滑动结束 **/
	private final static int SLIDE_END = 1;
	/** 左翻-去 **/
	private final static int SLIDE_RIGHT = 2;
	/** 右翻-去 **/
	private final static int SLIDE_LEFT = 3;
	/** 左翻-回 **/
	private final static int SLIDE_RIGHT_BACK = 4;
	/** 右翻-回 **/
	private final static int SLIDE_LEFT_BACK = 5;

	/**
	 * Measured size, refreshed in every onMeasure; page offsets are kept within the range -mWidth
	 * to 0.
	 */
	protected int mHeight, mWidth;

	/** 动画起始目标值 **/
	private int prePageLeft = 0;
	/**
	 * Left edge of the current page view: 0 shows it fully and -mWidth has slid it off to the
	 * left. prePageLeft works the same way for the previous page, resting at -mWidth while hidden.
	 */
	private int currPageLeft = 0;
	/**
	 * Only set to 0 in the first onMeasure and read in onLayout, so the next page stays at the
	 * container's left edge.
	 */
	private int nextPageLeft = 0;

	/** 抖动值会影响是否翻页的判断，当翻页速度小于此抖动值时，视为无效翻页，和没翻页动作是一样的（不记录翻页消息） **/
	private float speed_shake = 15;
	/**
	 * Horizontal velocity in pixels per 100 ms; it is positive when the finger moves right. A
	 * value of 15 here equals 150 px per second.
	 */
	private float speed;

	private GestureDetector mGesture = null;
	/**
	 * Obtained on the first scroll of a gesture and recycled on ACTION_UP, so it is null between
	 * gestures.
	 */
	private VelocityTracker mVelocityTracker = null;

	/**
	 * X position where the shadow strip is drawn. It equals the moving page's left offset plus
	 * mWidth, which is that page's right edge.
	 */
	private float shadowLeft;

	private Context context;

	/** 右阴影 **/
	private Bitmap shadowBitmap = null;

	/** 滑动动画 ***/
	private ValueAnimator slidingAnimator;
	/** 是否正在手指滑动 **/
	private boolean isScrolling = false;
	/** 是否处于动画中 **/
	private boolean isSliding = false;
	/** 记录是否是左翻or右翻 **/
	private int slideType = SLIDE_END;
	/** 判断是首页或尾页是否已弹出过消息，不重复弹出 **/
	private boolean firstPageMessage = false;
	/** 目前显示的章节信息 **/
	ChapterPosition curPos;
	/**
	 * Optional; while it is null, taps in the middle zone do nothing.
	 */
	private OnMenuClickListener menuClickListener;

	/** 记录目前显示的EpubPageViewWrapper **/
	private EpubPageFrameLayoutAdapter adapter;
	
	/** 显示上一页的属性动画更新处理 **/
	private AnimatorUpdateListener prePageUpdater = new AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The animated float is cut to an int. requestLayout is needed because the new offset
			// only moves the view in onLayout.
			Float f = (Float) animation.getAnimatedValue();
			prePageLeft = f.intValue();
			shadowLeft = prePageLeft + mWidth;
			invalidate();
			requestLayout();
		}
	};

	/** 显示当前页的属性动画更新处理 **/
	private AnimatorUpdateListener curPageUpdater = new AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			Float f = (Float) animation.getAnimatedValue();
			currPageLeft = f.intValue();
			shadowLeft = currPageLeft + mWidth;
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Shared by every animation beginSliding starts, so the value of slideType at the end decides
	 * whether a page turn happened.
	 */
	private AnimatorListener slidingListener = new AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			isSliding = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		// Only SLIDE_RIGHT and SLIDE_LEFT change pages. The BACK types leave the offsets at the
		// animation's end values, which are already the resting positions.
		@Override
		public void onAnimationEnd(Animator animation) {

			// 处理当前页面和上一或下一页面的切换
			if (slideType == SLIDE_RIGHT) {
				// 翻到上一页
				curPos.goPre();
				// After the adapter rotates its views, the offsets are reset so the new previous
				// page is hidden at -mWidth and the new current page sits at 0.
				adapter.goPrePage();

				prePageLeft = -mWidth;
				currPageLeft = 0;
			} else if (slideType == SLIDE_LEFT) {
				// 翻到下一页
				curPos.goNext();
				adapter.goNextPage(curPos);

				prePageLeft = -mWidth;
				currPageLeft = 0;
			}
			isSliding = false;
			slideType = SLIDE_END;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// slideType is left for the caller to set; onScroll sets it to SLIDE_END before
			// cancelling.
			isSliding = false;
		}
	};

	public EpubPageFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public EpubPageFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EpubPageFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * The adapter is not created here, so initViews must follow before layout does anything.
	 */
	private void init(Context context) {
		this.context = context;
		curPos = new ChapterPosition();
		mGesture = new GestureDetector(context, new GestureListener());
	}

	/** 初始化布局 **/
	public void initViews(int chapterIndex, int pageIndex) {
		// Old children are removed first so repeated calls do not stack page views; the new
		// adapter then builds the pages for this container.
		removeAllViews();
		adapter = new EpubPageFrameLayoutAdapter(context, this);
		adapter.initViews();
		openPage(chapterIndex, pageIndex);
	}

	/** 传递参数给视图容器，进行页面的显示处理（打开对应页） **/
	public void openPage(int chapterIndex, int pageIndex) {
		// curPos is updated before the adapter opens the page, so page-boundary checks use the new
		// position.
		curPos.chapterIndex = chapterIndex;
		curPos.pageIndex = pageIndex;
		adapter.openPage(chapterIndex, pageIndex);
	}

	/** 行间距改变处理 **/
	public void changeRowSpace() {
		// Stored page info is marked not updated before the adapter re-lays out the text with the
		// new spacing.
		initEpubPageInfo();
		adapter.changeRowSpace();
	}

	/** 字体大小改变处理 **/
	public void changeFontSize(int size) {
		initEpubPageInfo();
		adapter.changeFontSize(size);
	}

	/** 将数据库中的EPUB页面信息进行初始化 **/
	private void initEpubPageInfo() {
		// Loads every EpubPageInfo row of the current book ordered by chapterNum, sets update to
		// false on each, and writes them back. A DbException is only printed, so the adapter call
		// that follows still runs.
		DbUtils db = DbUtils.create(context);
		try {
			EpubKernel kernel = EpubKernel.getInstance();
			List<EpubPageInfo> epubPageInfos = db.findAll(Selector.from(EpubPageInfo.class)
					.where("bookId", "=", kernel.getBookID()).orderBy("chapterNum"));
			if (epubPageInfos != null && epubPageInfos.size() >= 0) {
				// 全部页面信息改为未更新状态
				for (int i = 0; i < epubPageInfos.size(); i++) {
					epubPageInfos.get(i).setUpdate(false);
				}
				db.updateAll(epubPageInfos);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 背景切换时处理 **/
	public void changeBackgroundStyle(int style) {
		// The adapter is restyled first. The loading view is restyled only for a known style id,
		// and only for the color and picture types. setLoadingView must have run before this.
		adapter.changeBackgroundStyle(style);

		EpubReaderSetting setting = EpubReaderSetting.getInstance();
		EpubReaderSetting.BackgroundStyle backgroundStyle = setting.getBackgroundStyleById(style);
		if (backgroundStyle == null) {
			return;
		} else if (backgroundStyle.type == EpubReaderSetting.BACKGROUND_TYPE_COLOR) {
			loadingView.setBackgroundColor(backgroundStyle.backgroundColor);
		} else if (backgroundStyle.type == EpubReaderSetting.BACKGROUND_TYPE_PIC) {
			BitmapDrawable drawable = UIHelper.getAssetsDrawable(context, backgroundStyle.backgroundPic);
			UIHelper.setViewBackgroundDrawable(loadingView, drawable);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a drag sets isScrolling, so plain taps skip this settling block and are handled as
		// single taps by the gesture detector.
		if (ev.getAction() == MotionEvent.ACTION_UP && isScrolling) {
			isScrolling = false;

			// 拖动修正，由于speed_shake参数值设为15，所以一旦速度没超过15均会被视为0，即无效拖动，回到原页面
			if (Math.abs(speed) < speed_shake) {
				speed = 0;
			}

			// If the previous page shows at all, the drag moved it; otherwise it moved the current
			// page. Example with mWidth 1080 and prePageLeft -700: speed 40 animates -700 to 0 and
			// turns back a page, while speed -40, or 10 cut to 0, returns it to -1080.
			if (prePageLeft > -mWidth) {
				// 上一页还可见
				if (speed > 0) { // 向左翻

					// On the first page no animation starts and the offsets stay where the drag
					// left them.
					if (curPos.isFirstPage() == false) {
						beginSliding(adapter.getPrePage().getMainView(), prePageLeft, 0, prePageUpdater, true);
					}
				} else { // 返回
					beginSliding(adapter.getPrePage().getMainView(), prePageLeft, -mWidth, prePageUpdater, false);
				}
			} else {
				// 上一页已不可见
				if (speed < 0) { // 向右翻
					if (curPos.isLastPage() == false) {
						beginSliding(adapter.getCurrPage().getMainView(), currPageLeft, -mWidth, curPageUpdater, true);
					}
				} else { // 返回
					beginSliding(adapter.getCurrPage().getMainView(), currPageLeft, 0, curPageUpdater, false);
				}
			}
			// Releasing the tracker makes the next scroll obtain a new one, which also resets
			// firstPageMessage.
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
		}

		// 将所有点击事件过滤，排除掉所有超链接点击的情况（无需处理）
		float f = getResources().getDisplayMetrics().density;
		if (adapter.getCurrPage().needDispatchToAndroid(ev.getX() / f, ev.getY() / f) == false) {
			return super.dispatchTouchEvent(ev);
		}
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	public void beginSliding(View view, int startLeft, int endLeft, AnimatorUpdateListener updateListener,
			boolean isAnimation) {
		// No animation starts when there is no distance, and slideType and isSliding keep their
		// previous values.
		if (startLeft == endLeft) {
			return;
		}
		// A decreasing left offset means the page moves left. isAnimation true marks a real turn,
		// false a return to the resting place. Example: 0 to -mWidth with true gives SLIDE_LEFT.
		if (startLeft > endLeft) { // 向左翻
			if (isAnimation) {
				slideType = SLIDE_LEFT;
			} else {
				slideType = SLIDE_LEFT_BACK;
			}
		} else { // 向右翻
			if (isAnimation) {
				slideType = SLIDE_RIGHT;
			} else {
				slideType = SLIDE_RIGHT_BACK;
			}
		}

		// Duration scales with distance: a full width takes 551 ms. With mWidth 1080 and a
		// distance of 540, it is 0.5 × 550 + 1 = 276 ms, and the +1 keeps it at 1 ms or more.
		float f = (float) Math.abs(startLeft - endLeft) / mWidth;
		long time = (long) (f * 550.0 + 1.0);
		slidingAnimator = ValueAnimator.ofFloat(startLeft, endLeft);
		slidingAnimator.setTarget(view);
		slidingAnimator.setDuration(time);
		slidingAnimator.setInterpolator(new DecelerateInterpolator());
		slidingAnimator.addUpdateListener(updateListener);
		slidingAnimator.addListener(slidingListener);
		slidingAnimator.start();
	}

	/** 终止滑动方法 **/
	public void stopSlidingAnimation() {
		// Cancelling a running animator calls onAnimationCancel and then onAnimationEnd on
		// slidingListener.
		if (slidingAnimator != null) {
			slidingAnimator.cancel();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// shadowLeft is 0 when the moving page is fully off to the left and mWidth when it is
		// fully shown; in both cases no shadow is drawn.
		if (shadowLeft <= 0 || shadowLeft >= mWidth) {
			// 超出范围，暂时不画阴影
		} else {
			if (shadowBitmap == null) {
				// Built once, on the first draw that needs it, using the height known at that
				// moment.
				createShadowBitmap(44, mHeight);
			}
			canvas.drawBitmap(shadowBitmap, shadowLeft, 0, null);
		}
	}

	/** 创建阴影Bitmap **/
	private void createShadowBitmap(int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				MResource.getIdByName(context, "drawable", "epub_page_right_shadow"));
		shadowBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(shadowBitmap);
		// Ceiling division gives enough tiles to cover the height: height 1920 with 100 px tiles
		// gives (1920 + 99) / 100 = 20. Each tile is stretched to 44 px wide.
		int count = (height + bitmap.getHeight() - 1) / bitmap.getHeight();
		RectF rect = new RectF(0, 0, 44, bitmap.getHeight());
		for (int i = 0; i < count; i++) {
			rect.top = bitmap.getHeight() * i;
			rect.bottom = rect.top + bitmap.getHeight();
			canvas.drawBitmap(bitmap, null, rect, null);
		}
	}

	private boolean firstMeasure = true;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Size is refreshed on every measure, but the offsets are reset only the first time, so
		// later re-measures do not move pages mid-drag.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 取得宽高
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();

		// 第一次执行这方法，主要用于构造函数不能获取宽高，放在第一次可以获取到
		if (firstMeasure) {
			firstMeasure = false;
			prePageLeft = -mWidth;
			currPageLeft = 0;
			nextPageLeft = 0;
		}
	}

	private boolean firstLayout = true;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Before initViews there are no pages to place.
		if (adapter == null) {
			return;
		}
		// The first layout puts every left-queue page at prePageLeft and every right-queue page at
		// currPageLeft. Later layouts place only the previous, current and next pages, then let
		// the adapter re-lay out.
		if (firstLayout) {
			firstLayout = false;
			LinkedList<EpubPageViewWrapper> leftQueue = adapter.getLeftQueue();
			for (int i = 0; i < leftQueue.size(); i++) {
				leftQueue.get(i).getMainView().layout(prePageLeft, 0, prePageLeft + mWidth, mHeight);
			}
			LinkedList<EpubPageViewWrapper> rightQueue = adapter.getRightQueue();
			for (int i = 0; i < rightQueue.size(); i++) {
				rightQueue.get(i).getMainView().layout(currPageLeft, 0, currPageLeft + mWidth, mHeight);
			}
		} else {// 容器改变会重绘添加的视图，注意重新布局！（重新重设所有页面位置）
			adapter.getCurrPage().getMainView().layout(currPageLeft, 0, currPageLeft + mWidth, mHeight);
			adapter.getPrePage().getMainView().layout(prePageLeft, 0, prePageLeft + mWidth, mHeight);
			adapter.getNextPage().getMainView().layout(nextPageLeft, 0, nextPageLeft + mWidth, mHeight);
			adapter.reLayout();
		}
	}

	/** 菜单点击监听 **/
	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
		this.menuClickListener = onMenuClickListener;
	}

	/****
	 * 手势事件监听
	 */
	class GestureListener extends SimpleOnGestureListener {

		private GestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			NeuLog.d("GestureListener", "onDown");
			return super.onDown(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			NeuLog.d("GestureListener", "onShowPress");
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			NeuLog.d("MyGesture", "onSingleTapUp");

			// 如中间20%到80%之间点击则呼出Menu列表
			double clickX = e.getX();
			// Tap zones by x: with mWidth 1000, a tap between 200 and 800 opens the menu, below
			// 200 goes to the previous page, and the rest goes to the next page.
			if (clickX > mWidth * 0.2 && clickX < mWidth * 0.8) {
				if (menuClickListener != null) {
					menuClickListener.onMenuClicked(curPos);
				}
			} else if (clickX < mWidth * 0.2) { // 20%之前点击则翻到上一页
				// The isSliding check keeps a tap from starting a second animation while one is
				// running.
				if (isSliding == false && curPos.isFirstPage() == false) {
					beginSliding(adapter.getPrePage().getMainView(), prePageLeft, 0, prePageUpdater, true);
				}
			} else { // 80%之后点击则翻到下一页
				if (isSliding == false && curPos.isLastPage() == false) {
					beginSliding(adapter.getCurrPage().getMainView(), currPageLeft, -mWidth, curPageUpdater, true);
				}
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Marks the gesture as a drag so ACTION_UP in dispatchTouchEvent settles the pages.
			isScrolling = true;
			// 获取速度
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(e1);
				firstPageMessage = false;
			}
			mVelocityTracker.addMovement(e2);
			mVelocityTracker.computeCurrentVelocity(100);
			speed = mVelocityTracker.getXVelocity(); // 根据速度判断
			// distanceX is the old x minus the new x, so negating it makes rightward finger
			// movement positive.
			float currentScrollX = (-distanceX);
			// 判断是否正在滑动，是则取消动画
			if (isSliding) { 
				// slideType is cleared before cancelling, so the onAnimationEnd that follows the
				// cancel does not turn a page.
				slideType = SLIDE_END;
				stopSlidingAnimation(); 
			}
			// A right drag first pulls a shifted current page back toward 0, for example -300 plus
			// 50 gives -250. Only when the current page is fully in place does the previous page
			// slide in.
			if (currentScrollX > 0) { // 向右滑
				if (currPageLeft < 0) {
					currPageLeft = currPageLeft + (int) currentScrollX;
					if (currPageLeft > 0) {
						currPageLeft = 0;
					}
					shadowLeft = currPageLeft + mWidth;
				} else {
					if (curPos.isFirstPage()) {
						if (firstPageMessage == false) {
							Toast.makeText(context, "已到达第一页", Toast.LENGTH_SHORT).show();
							// Setting shadowLeft to 0 hides the shadow while the toast shows.
							shadowLeft = 0;
							firstPageMessage = true;
						}
					} else {// 向右移动处理
						prePageLeft = prePageLeft + (int) currentScrollX;
						if (prePageLeft > 0) {
							prePageLeft = 0;
						} else if (prePageLeft < -mWidth) {
							prePageLeft = -mWidth;
						}
						shadowLeft = prePageLeft + mWidth;
					}
				}
			} else {
				// A left drag first pushes a visible previous page back toward -mWidth, then moves
				// the current page off to the left.
				if (prePageLeft > -mWidth) {
					prePageLeft = prePageLeft + (int) currentScrollX;
					if (prePageLeft < -mWidth) {
						prePageLeft = -mWidth;
					}
					shadowLeft = prePageLeft + mWidth;
				} else {
					if (curPos.isLastPage()) {
						if (firstPageMessage == false) {
							Toast.makeText(context, "已到达最后一页", Toast.LENGTH_SHORT).show();
							firstPageMessage = true;
							shadowLeft = 0;
						}
					} else {// 向左移动处理
						currPageLeft = currPageLeft + (int) currentScrollX;
						if (currPageLeft < -mWidth) {
							currPageLeft = -mWidth;
						} else if (currPageLeft > 0) {
							currPageLeft = 0;
						}
						shadowLeft = currPageLeft + mWidth;
					}
				}
			}
			// invalidate redraws the shadow; requestLayout applies the new offsets through
			// onLayout.
			invalidate();
			requestLayout();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			NeuLog.d("GestureListener", "onLongPress");
			super.onLongPress(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			NeuLog.d("GestureListener", "onFling");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			NeuLog.d("GestureListener", "onDoubleTap");
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			NeuLog.d("GestureListener", "onDoubleTapEvent");
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			NeuLog.d("GestureListener", "onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * Receives curPos itself, the same object that page turns change.
	 */
	public interface OnMenuClickListener {
		public void onMenuClicked(ChapterPosition pos);
	}

	/**
	 * Styles the loading view with the current background. It must be called before setWaiting,
	 * isWaiting or changeBackgroundStyle, which all use loadingView.
	 */
	public void setLoadingView(TextView v) {
		loadingView = v;
		
		EpubReaderSetting setting = EpubReaderSetting.getInstance();
		EpubReaderSetting.BackgroundStyle backgroundStyle = setting.getCurrentBackgroundStyle();
		if (backgroundStyle.type == EpubReaderSetting.BACKGROUND_TYPE_COLOR) {
			loadingView.setBackgroundColor(backgroundStyle.backgroundColor);
		} else if (backgroundStyle.type == EpubReaderSetting.BACKGROUND_TYPE_PIC){
			BitmapDrawable drawable = UIHelper.getAssetsDrawable(context, backgroundStyle.backgroundPic);
			UIHelper.setViewBackgroundDrawable(loadingView, drawable);
		}
	}

	public void setWaiting(boolean waiting) {
		if (waiting) {
			loadingView.setVisibility(VISIBLE);
		} else {
			loadingView.setVisibility(GONE);
		}
	}

	public boolean isWaiting() {
		return loadingView.getVisibility() == VISIBLE;
	}

	private TextView loadingView;

	/**
	 * Returns the same ChapterPosition that page turns change, so callers see later moves.
	 */
	public ChapterPosition getCurrentPostion() {
		return curPos;
	}

	/**
	 * Does nothing before initViews has created the adapter.
	 */
	public void deleteAllWebView() {
		if (adapter != null) {
			adapter.deleteAllWebView();
		}
	}
}

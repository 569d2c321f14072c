/*
 * Plays one course video in an activity that switches between a portrait layout, with a comment
 * tab, a related-course tab and praise, collect and cache buttons, and a full-screen landscape
 * layout. Startup reads the request parameter and an optional detail bean from the Intent, and
 * initPlayer either binds that bean at once or fetches it on a worker thread. The detail, praise,
 * collect and point-deduction calls each run on their own Thread and report back only through
 * MessageHandler, which updates views on the main thread. Play progress goes to the play history
 * when a video is replaced and in onStop, and into the saved instance state for recreation.
 */
package com.dalritro.ierp.course.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.NetVideoUp;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.cache.CourseCacheService;
import com.dalritro.ierp.widget.CustomViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.FileManager;
import unnamed.CollectionService;
import unnamed.PlayHistoryManager;
import unnamed.TabPagerAdapter;
import unnamed.CourseVideoApi;
import unnamed.UserApi;
import unnamed.ConfirmDialog;
import unnamed.ShareHelper;

/**
 * 视频播放
 */
public class PlayerVideoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, VideoPlayerCommentFragment.ReplyVisibilityListener {
	public static final String TAG = "PlayerVideoActivity";
	/**传递视频请求参数的Key(Intent#putExtra(Key, value)*/
	public static final String VIDEO_PARAM_KEY= "videoParam";
	/**传递视频播放进度的Key(Intent#putExtra(Key, value)*/
	public static final String PROGRESS_KEY= "videoProgress";
	/**传递视频信息的Key(Intent#putExtra(Key, value)*/
	public static final String DETAIL_KEY= "videoDetail";
	/**视频加载成功Message#what*/
	private static final int MSG_DETAIL_LOADED= 0x00;
	/**视频加载失败Message#what*/
	private static final int MSG_LOAD_FAILED= 0x01;
	/**视频Loaded,但是Data=null*/
	private static final int MSG_NO_DETAIL= 0x0b;
	/**视频收藏成功Message#what*/
	private static final int MSG_COLLECT_OK= 0x02;
	/**视频收藏失败Message#what*/
	private static final int MSG_COLLECT_FAILED= 0x03;
	/**等待恢复横屏播放Message#what*/
	private static final int MSG_RESUME_PLAY= 0x0005;
	/**视频点赞成功Message#what*/
	private static final int MSG_PRAISE_OK= 0x06;
	/**视频点赞失败Message#what*/
	private static final int MSG_PRAISE_FAILED= 0x07;
	/**
	 * Carries a String in obj; the handler shows it only when obj is non-null.
	 */
	private static final int MSG_TOAST=         200;
	/**
	 * Sent by deductIntegral once the server accepts the point charge; the handler then calls
	 * addToCache.
	 */
	private static final int MSG_CACHE_START=   201;
	/**保存停止播放时播放位置的Key{@link #onSaveInstanceState(Bundle)}*/
	private static final String POSITION_KEY= "position";
	//////////////////////////////////////////////////////////////////////////////
	/**视频播放器*/
	private XPlayer videoPlayer= null;
	/**
	 * Share button whose id carries the same _l suffix as the landscape back button; the portrait
	 * share is rightBtnPortrait.
	 */
	private ImageView shareButton;
	/**ViewPager*/
	private CustomViewPager viewPager;
	/**ViewPager Adapter*/
	private TabPagerAdapter pagerAdapter;
	/**评论和相关课程Tab*/
	private VideoPlayerCommentFragment commentFragment;
	/**
	 * Second pager page; updateTabIndicator asks it to load courses for currentCourseId each time
	 * page 1 becomes current.
	 */
	private RelateCourseFragment relateFragment;
	/**竖屏播放时的Topbar*/
	private View topBarPortrait= null;
	/**横屏播放时的Topbar*/
	private View topBarLandscape= null;
	/**横屏Topbar返回按钮*/
	private ImageView leftBtnLandscape;
	/**竖屏Topbar返回按钮*/
	private ImageView leftBtnPortrait;
	/**竖屏Topbar分享按钮*/
	private ImageView rightBtnPortrait;
	/**评论Tab的Layout*/
	private RelativeLayout tabCommentLayout= null;
	/**相关课程Tab的Layout*/
	private RelativeLayout tabRelateLayout= null;
	/**评论Tab下方横向线条*/
	private View tabCommentLine= null;
	/**相关课程Tab下方横向线条*/
	private View tabRelateLine= null;
	/**点赞*/
	private ImageView upButton= null;
	/**收藏*/
	private ImageView collectButton= null;
	/**
	 * Cache button. Its tag holds the toast text shown instead of caching once the video is queued
	 * or stored, and a null tag means caching may start.
	 */
	private ImageView downloadButton;
	/**视频标题*/
	private TextView titleText= null;
	/**竖屏播放模式 true竖屏 false横屏*/
	private boolean isPortrait= true;
	/**等待对话框*/
	private Dialog loadingDialog= null;
	/**消息处理*/
	private Handler handler= null;
	/**请求视频信息参数*/
	private String videoParam= null;
	/**点赞按钮，分享按钮，评论区所在竖屏播放条布局*/
	private LinearLayout bottomLayout= null;
	/**屏幕宽度*/
	private int screenWidth= 0;
	/**屏幕高度*/
	private int screenHeight= 0;
	/**竖屏播放模式播放器高度*/
	int playerHeight= 0;
	/**视频Bean*/
	private VideoDetailBean videoDetail= null;
	/**上次点击“返回”键时间*/
	private long lastBackTime;
	/**重试*/
	private View retryLayout= null;
	/**
	 * Set by showLoadError to the retry text or the no-network text, depending on connectivity
	 * when the failure is shown.
	 */
	private TextView retryText= null;
	/**
	 * Cache database; when it is null the cache row list stays empty and no cache state is shown.
	 */
	private FinalDb db;
	/**
	 * Snapshot of CourseCache rows, read in onCreate and re-read after addToCache; bindVideo scans
	 * it to set the cache button state.
	 */
	private List<CourseCache> cacheCourseVideos;
	/**
	 * Banner shown on a non-wifi network when no local copy exists; playback waits until its text
	 * is tapped.
	 */
	private View netToastLayout;
	private View netToastText;
	private CourseVideoApi apiService;
	/**
	 * Course id used by the related tab; set by bindVideo and by selectPage.
	 */
	private String currentCourseId;
	/**
	 * Created lazily on the first collect tap.
	 */
	private CollectionService collectService= null;
	/**加载视频详情*/
	private View progressLayout;
	/**
	 * Built inside a try block in onCreate; supplies the course cache directory used to form
	 * per-course paths.
	 */
	private FileManager cacheManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below; Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Intent must carry extras, since the bundle is read without a null check; it supplies
		// VIDEO_PARAM_KEY and optionally DETAIL_KEY and PROGRESS_KEY.
		Bundle bundle = getIntent().getExtras();
		videoParam= bundle.getString(PlayerVideoActivity.VIDEO_PARAM_KEY);
		// When the caller already has the detail bean, initPlayer binds it directly and no detail
		// request is made.
		videoDetail= (VideoDetailBean)bundle.getSerializable(PlayerVideoActivity.DETAIL_KEY);
		setContentView(R.layout.activity_player_portrait);
		try {
			cacheManager= new FileManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		topBarPortrait= this.findViewById(R.id.topbar_p);
		videoPlayer= ((XPlayer)findViewById(R.id.videoView));
		downloadButton= (ImageView)this.findViewById(R.id.video_down_btn);
		videoPlayer.setOutOnClickListener(this);
		videoPlayer.setActivity(this);
		retryLayout= this.findViewById(R.id.common_retry_layout);
		progressLayout= findViewById(R.id.common_progress_layout);
		retryText= (TextView)retryLayout.findViewById(R.id.common_retry_layout_text);
		titleText= ((TextView)this.findViewById(R.id.base_topbar_title_l));
		shareButton= ((ImageView)findViewById(R.id.base_topbar_right_btn_share_l));
		leftBtnLandscape= ((ImageView)findViewById(R.id.base_topbar_left_btn_l));
		viewPager= ((CustomViewPager)findViewById(R.id.content_viewpager));
		tabCommentLayout= ((RelativeLayout)findViewById(R.id.view_pager_tools_comments));
		tabRelateLayout= ((RelativeLayout)findViewById(R.id.view_pager_tools_relate));
		tabCommentLine= this.findViewById(R.id.tools_comments_line);
		tabRelateLine= this.findViewById(R.id.tools_relate_line);
		upButton= ((ImageView)this.findViewById(R.id.up_video));
		collectButton= ((ImageView)this.findViewById(R.id.collection_video));
		leftBtnPortrait= ((ImageView)findViewById(R.id.base_topbar_left_btn_p));
		rightBtnPortrait= ((ImageView)findViewById(R.id.base_topbar_right_btn_p));
		bottomLayout= ((LinearLayout)findViewById(R.id.video_portrait_bottomLayout));
		topBarLandscape= this.findViewById(R.id.topbar_l);
		netToastLayout= findViewById(R.id.videoView_net_toast);
		netToastText= (TextView)findViewById(R.id.videoView_net_toast_text);
		netToastLayout.setVisibility(View.GONE);
		shareButton.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		leftBtnLandscape.setOnClickListener(this);
		leftBtnPortrait.setOnClickListener(this);
		rightBtnPortrait.setOnClickListener(this);
		tabCommentLayout.setOnClickListener(this);
		tabRelateLayout.setOnClickListener(this);
		upButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		// Stays invisible until bindVideo has a detail and has worked out its cache state.
		downloadButton.setVisibility(View.INVISIBLE);
		
		List<Fragment> fragmentList= new ArrayList<Fragment>(2);
		commentFragment= new VideoPlayerCommentFragment();
		// List order fixes the page indexes: 0 is comments and 1 is related courses, matching the
		// tab clicks and updateTabIndicator.
		fragmentList.add(commentFragment= new VideoPlayerCommentFragment());
		fragmentList.add(relateFragment= new RelateCourseFragment());
		pagerAdapter= new TabPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdapter);
		// Page changes reach onPageSelected, which moves the tab underline.
		viewPager.setOnPageChangeListener(this);
		apiService= new CourseVideoApi();
		// The handler holds the activity only weakly, so messages queued by worker threads do not
		// keep a finished activity alive.
		handler= new MessageHandler(PlayerVideoActivity.this);
		//系统回收时调用
		if(savedInstanceState != null) {
			// Saved position is in player milliseconds, as written by onSaveInstanceState; the
			// saved param replaces the Intent one.
			int progress= savedInstanceState.getInt(PlayerVideoActivity.POSITION_KEY);
			videoParam= savedInstanceState.getString(PlayerVideoActivity.VIDEO_PARAM_KEY);
			videoPlayer.setResumeProcess(progress);
		}
		//带有播放进度时从该进度继续播放
		if (savedInstanceState == null && bundle.containsKey(PlayerVideoActivity.PROGRESS_KEY)) {
			try {
				// Intent progress is in seconds: 90 shows a last-watched toast and resumes at 90 *
				// 1000 = 90000 ms, while 0 or less starts from the beginning; this branch is
				// skipped after recreation.
				Integer progress= bundle.getInt(PlayerVideoActivity.PROGRESS_KEY);
				if (progress > 0) {
					AppUtils.showLongToast(AppUtils.formatLastWatchedTime(progress), this);
					videoPlayer.setResumeProcess(progress * 1000);
				}
			} catch (Exception ex) {
                ex.printStackTrace();
			}
		}
		// Starts as an empty list so bindVideo can iterate even when the database is unavailable.
		cacheCourseVideos= new ArrayList<CourseCache>();
		db= CacheDatabase.getInstance(this).getDb();
		if (db != null) {
			cacheCourseVideos= db.findAll(CourseCache.class);
		}
		// 初始化video
		initPlayer();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Falls back to the current layout height only if playerHeight is still 0; it is needed
		// later to restore the portrait size.
		if(playerHeight == 0) playerHeight= videoPlayer.getLayoutParams().height;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏显示
			isPortrait= false;
			this.topBarLandscape.setVisibility(View.VISIBLE);
			this.topBarPortrait.setVisibility(View.INVISIBLE);
			this.bottomLayout.setVisibility(View.GONE);
			//设置状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// screenWidth and screenHeight are read once in initPlayer and not refreshed, so here
			// they are passed swapped: with values 1080 and 1920 the player gets height 1080 and
			// resizePlayer(1920, 1080, false).
			videoPlayer.getLayoutParams().height= screenWidth;
			videoPlayer.resizePlayer(screenHeight, screenWidth, isPortrait);
			// Asks the comment tab to close its panels as the bottom area is hidden.
			commentFragment.dismissPanels();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏显示
			isPortrait= true;
			this.topBarLandscape.setVisibility(View.INVISIBLE);
			this.topBarPortrait.setVisibility(View.VISIBLE);
			// The action bar returns only when a detail is bound; without one it stays invisible.
			if(videoDetail != null) this.bottomLayout.setVisibility(View.VISIBLE);
			else this.bottomLayout.setVisibility(View.INVISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			videoPlayer.getLayoutParams().height= playerHeight;
			videoPlayer.resizePlayer(screenWidth, playerHeight, isPortrait);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Position in milliseconds; onCreate hands it back to setResumeProcess.
		outState.putInt(PlayerVideoActivity.POSITION_KEY, videoPlayer.getProcess());
		outState.putString(VIDEO_PARAM_KEY, videoParam);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Keep-screen-on is set in onResume and initPlayer and cleared here. Progress is stored in
		// seconds under the current course, then history is synced for logged-in users.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (videoDetail != null) {
			PlayHistoryManager.getInstance().savePlayRecord(videoDetail.getCourseId(), null, videoPlayer.getProcess() / 1000);
		}
		if (AppPreferences.getInstance().isLoggedIn()) {
			PlayHistoryManager.getInstance().syncRecords();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		videoPlayer.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoPlayer.resume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player; nothing may use videoPlayer after this.
		videoPlayer.release();
	}
	
	/**
	 * 更新Tab标签下划线
	 * @param position
	 */
	private void updateTabIndicator(int position) {
		// Position 0 is comments; any other value counts as the related tab, which reloads its
		// list for currentCourseId on every selection, swipes included.
		if (position == 0) {
			tabCommentLine.setVisibility(View.VISIBLE);
			tabRelateLine.setVisibility(View.GONE);
		} else {
			relateFragment.loadRelatedCourses(this.currentCourseId);
			tabRelateLine.setVisibility(View.VISIBLE);
			tabCommentLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches tab and course together: stops current playback, records courseId for the related
	 * tab, then moves the underline and the pager.
	 */
	public void selectPage(int position, String courseId) {
		videoPlayer.pause();
		videoPlayer.stop();
		this.currentCourseId= courseId;
		updateTabIndicator(position);
		viewPager.setCurrentItem(position);
	}

	/*OnClickListener-实现-开始*/
	@Override
	public void onClick(View v) {
		if (v != null){
			switch (v.getId()) {
			case R.id.up_video:
				// Praise needs a bound detail and a null tag on upButton; the praise-failure
				// handler sets the tag back to null.
				if(videoDetail != null && upButton.getTag() == null)
					praiseVideo(videoDetail.getCourseId());
				break;
			case R.id.collection_video:
				toggleCollect();
				break;
			case R.id.video_down_btn:
				// Caching checks storage permission, a logged-in user, a network and a bound
				// detail, in that order; a non-null tag means already queued or stored, and only
				// its text is shown.
				if (!AppUtils.checkStoragePermission(PlayerVideoActivity.this)) {
					return;
				}
				if (AppPreferences.getInstance().getUser() != null) {
					if (!AppUtils.isNetworkAvailable(this)) {
						AppUtils.showShortToast("网络不可用！", PlayerVideoActivity.this);
					} else if (videoDetail == null) {
						AppUtils.showShortToast("缺少课程数据，无法缓存！", PlayerVideoActivity.this);
					} else {
						if (downloadButton.getTag() != null) {
							AppUtils.showShortToast(downloadButton.getTag().toString(), PlayerVideoActivity.this);
						} else {
							// On wifi the point-charge prompt opens directly; otherwise a
							// data-usage confirmation comes first, so the user confirms twice.
							if(AppUtils.isWifiAvailable(this)) {
								deductIntegral();
							} else {
								ConfirmDialog dialog= ConfirmDialog.createDialog(PlayerVideoActivity.this, getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
								dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
									@Override
									public void onConfirm() {
										deductIntegral();
									}
								});
								dialog.show();
							}
						}
					}
				} else ConfirmDialog.showLoginDialog(this);
				break;
			case R.id.base_topbar_right_btn_share_l:
				if (videoDetail != null) {
					ShareHelper.share(this, videoDetail, v);
				}
				break;
			// Portrait share does the same as the landscape one.
			case R.id.base_topbar_right_btn_p:
				if (videoDetail != null) {
					ShareHelper.share(this, videoDetail, v);
				}
				break;
			case R.id.base_topbar_left_btn_p:
				finish();
				break;
			case R.id.base_topbar_left_btn_l:
				// Landscape back returns to portrait and posts MSG_RESUME_PLAY with a 1500 ms
				// delay, so continuePlay runs after the orientation change rather than during it.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				handler.sendEmptyMessageDelayed(MSG_RESUME_PLAY, 1500l);
				break;
			case R.id.view_pager_tools_comments:
				// Only moves the pager; the underline follows through onPageSelected.
				viewPager.setCurrentItem(0);
				break;
			case R.id.view_pager_tools_relate:
				viewPager.setCurrentItem(1);
				break;
			case R.id.common_retry_layout:
				retryLoad();
				break;
			default:
				break;
			}
		}
		// A null view toggles the top bar of the current orientation between shown and gone.
		if (v == null) {
			View topBar= isPortrait ? this.topBarPortrait : this.topBarLandscape;
			if (topBar.getVisibility() == View.VISIBLE) {
				topBar.setVisibility(View.GONE);
			} else {
				topBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void deductIntegral() {
		// On confirm, a worker thread calls fetchCachePoints; caching starts only when code is 0
		// and data is 1, and any other reply shows the server message, or a fixed text when the
		// reply is null.
		ConfirmDialog dialog= ConfirmDialog.createDialog(this, getString(R.string.warm_tip_text), getString(R.string.integral_reduce_toast));
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				new Thread() {
					@Override
					public void run() {
						// Reads videoDetail when the thread runs, so the video bound at that
						// moment is the one charged.
						NetReturnInt result= new UserApi().fetchCachePoints(videoDetail.getCourseId());
						if (result != null && result.getCode() == 0 && result.getData() == 1) {
							handler.obtainMessage(MSG_CACHE_START).sendToTarget();
						} else {
							String msg;
							if (result == null) msg= "扣除积分失败！";
							else msg= result.getMessage();
							handler.obtainMessage(MSG_TOAST, msg).sendToTarget();
						}
					}
				}.start();
			}
		});
		dialog.show();
	}
	
	/**绑定视频播放*/
	private void bindVideo(final VideoDetailBean videoDetail) {
		VideoDetailBean previous= this.videoDetail;
		/*先保存之前的播放记录，再开始新的记录*/
		if (previous != null) {
			// Saves the outgoing video's progress in seconds before the field is replaced, so
			// switching courses keeps history for both.
			PlayHistoryManager.getInstance().savePlayRecord(this.videoDetail.getCourseId(), null, videoPlayer.getProcess() / 1000);
		}
		this.videoDetail= videoDetail;
		this.bottomLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		String targetPath = null;
		// Resets the cache button before scanning, so state from the previous video does not carry
		// over.
		downloadButton.setTag(null);
		downloadButton.setImageResource(R.drawable.player_btn_download_normal);
		// Status 2 is the only case that sets a local path; 1, 3 and 4 mark the button and tag it
		// so a tap only toasts; 0 or any other value keeps the default. The loop does not stop at
		// a match, so a later row for the same course wins.
		for (CourseCache course : cacheCourseVideos) {
			if (videoDetail.getCourseId().equals(course.getCourseId())) {
				switch (course.getDownStatus()) {
					case 0:break;
					case 1:
						downloadButton.setImageResource(R.drawable.player_btn_download_already_m);
						downloadButton.setTag("视频已加入缓存队列中");
						break;
					case 2:
						downloadButton.setTag("视频已加入缓存队列中");
						targetPath = cacheManager.getCourseCachePath() + File.separator + videoDetail.getCourseId();
						downloadButton.setImageResource(R.drawable.player_btn_download_already);
						break;
					case 3:
					case 4:
						downloadButton.setTag("视频已加入缓存队列中");
						downloadButton.setImageResource(R.drawable.player_btn_download_already_m);
						break;
				}
			}
		}
		downloadButton.setVisibility(View.VISIBLE);
		// Records a fresh start time with position 0 for the new course.
		PlayHistoryManager.getInstance().savePlayRecord(videoDetail.getCourseId(), new Date(), 0);
		videoPlayer.resetPlayer();
		// A stored file is played when it exists, with preview length -1; otherwise the stream
		// plays directly when offline or on wifi, and on any other network it waits for a tap on
		// the banner.
		if (targetPath != null && new File(targetPath).exists()) {
			videoPlayer.setPlayerUrl(targetPath);
			videoPlayer.setPreVideoLen(-1);
		} else if (!AppUtils.isNetworkAvailable(this) || AppUtils.isWifiAvailable(this)) {
			videoPlayer.setPlayerUrl(videoDetail.getPlayUrl());
			videoPlayer.setPreVideoLen(videoDetail.getPreVideoLen());
		} else {
			netToastLayout.setVisibility(View.VISIBLE);
			// The listener reads this.videoDetail at click time, so it plays whatever video is
			// bound then.
			netToastText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					netToastLayout.setVisibility(View.GONE);
					videoPlayer.setPlayerUrl(PlayerVideoActivity.this.videoDetail.getPlayUrl());
					videoPlayer.setPreVideoLen(PlayerVideoActivity.this.videoDetail.getPreVideoLen());
				}
			});
		}
		//Tab绑定视频信息
		if (commentFragment != null) {
			// Errors while filling the comment tab are swallowed; currentCourseId and the title
			// are set only if the calls before them succeed.
			try {//视频讨论绑定
				commentFragment.showVideoDetail(videoDetail);
				commentFragment.loadForVideo(videoDetail.getCourseId());
				currentCourseId= videoDetail.getCourseId();
				this.titleText.setText(videoDetail.getCourseTitle());
			} catch (Exception e) {
			}
		}
		// A collected video disables the collect button; this screen only adds collections.
		if(videoDetail.isCollectFlag() == 1) {
			collectButton.setImageResource(R.drawable.icon_collection_sel);
			collectButton.setClickable(false);
		} else {
			collectButton.setImageResource(R.drawable.icon_collection);
			collectButton.setClickable(true);
		}
		// Praise state is reset to not praised for every newly bound video.
		upButton.setImageResource(R.drawable.icon_up);
		upButton.setClickable(true);
	}
	
	/**异步加载请求当前视频的视频信息*/
	public void loadVideoDetail(final String courseId) {
		// Hides the actions and shows progress, then fetches on a worker thread after a 100 ms
		// sleep. Code 0 with data goes to MSG_DETAIL_LOADED, code 0 without data to MSG_NO_DETAIL,
		// and everything else, null replies and exceptions included, to MSG_LOAD_FAILED.
		this.bottomLayout.setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
					NetVideoDetail netObject =apiService.getVideoDetail(courseId);
					if (netObject != null && netObject.getCode() == 0) {
						if (netObject.getData() == null) {
							handler.obtainMessage(MSG_NO_DETAIL).sendToTarget();
						} else {
							handler.obtainMessage(MSG_DETAIL_LOADED, netObject).sendToTarget();
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
			}
		}).start();
	}
	
	/**对当前视频点赞*/
	private void praiseVideo(final String courseId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Success needs code 0; the reply travels in obj, but onPraiseSuccess does not
					// read it.
					NetVideoUp netVideo= apiService.requestPraise(courseId);
					if (netVideo != null && netVideo.getCode() == 0) {
						handler.obtainMessage(MSG_PRAISE_OK, netVideo).sendToTarget();
						return;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				handler.obtainMessage(MSG_PRAISE_FAILED).sendToTarget();
			}
		}).start();
	}
	/*OnClickListener-结束*/

	/**收藏当前视频*/
	private void toggleCollect() {
		// Only requests adding the course to the collection; no removal call is made here.
		if (collectService == null){
			collectService= new CollectionService();
		}
		if (videoDetail == null) {
			Log.i("Video", "视频信息错误，无法收藏.");
			return;
		}
		if (!AppPreferences.getInstance().isLoggedIn()) {
			ConfirmDialog.showLoginDialog(PlayerVideoActivity.this);
			return;
		}
		final String courseId= videoDetail.getCourseId();
		// MessageHandler cancels this dialog on the next message of any kind, so the collect reply
		// always ends it.
		loadingDialog= AppUtils.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetSimpleObject result= collectService.addCollect(courseId);
					if (result != null && result.getCode() == 0) {
						handler.obtainMessage(MSG_COLLECT_OK, result.getMessage()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_COLLECT_FAILED).sendToTarget();
			}
		}).start();
	}

	/**收藏成功*/
	private void onCollectSuccess(String msg) {
		collectButton.setImageResource(R.drawable.icon_collection_sel);
		collectButton.setClickable(false);
		// Bumps the count locally by one and redisplays it instead of fetching it again.
		videoDetail.setCollectNum(videoDetail.getCollectNum() + 1);
		commentFragment.showVideoDetail(videoDetail);
		AppUtils.showShortToast("收藏成功!", PlayerVideoActivity.this);
	}

	/**点赞成功*/
	private void onPraiseSuccess() {
		upButton.setImageResource(R.drawable.icon_up_sel);
		upButton.setClickable(false);
		// Same local increment as for collections: the praise count goes up by one and the comment
		// tab redraws it.
		videoDetail.setPraiseTimes(videoDetail.getPraiseTimes() + 1);
		commentFragment.showVideoDetail(videoDetail);
		AppUtils.showShortToast("点赞成功!", PlayerVideoActivity.this);
	}
	@SuppressWarnings("rawtypes")
	private void addToCache() {
		// Deletes earlier files for this course, marks the button queued, passes the detail to
		// CourseCacheService, then re-reads the rows so later bindVideo calls see what the service
		// has stored by then.
		cacheManager.deleteFilePath(cacheManager.getCourseCachePath() + File.separator+ videoDetail.getCourseId());
		downloadButton.setImageResource(R.drawable.player_btn_download_already_m);
		downloadButton.setTag("视频已加入缓存队列中");
		Intent intent= new Intent(PlayerVideoActivity.this, CourseCacheService.class);
		intent.putExtra("data", videoDetail);
		startService(intent);
		if (db != null) cacheCourseVideos= db.findAll(CourseCache.class);
	}
	
	/*OnPageChangeListener-实现-开始*/
	@Override
	public void onPageSelected(int position) {
		updateTabIndicator(position);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageScrollStateChanged(int state) {}
	/*OnPageChangeListener-实现-结束*/
	
	/**初始化播放器*/
	private void initPlayer() {
		//Load Video Detail
		if(videoDetail != null) bindVideo(videoDetail);
		else loadVideoDetail(videoParam);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager manager= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Display size at this moment, kept for all later orientation changes.
		screenWidth= manager.getDefaultDisplay().getWidth();
		screenHeight= manager.getDefaultDisplay().getHeight();
		// Portrait player height comes from the dimension resource, so onConfigurationChanged
		// rarely needs its fallback.
		playerHeight= (int) getResources().getDimension(R.dimen.video_player_height);
		videoPlayer.setScreenWH(screenWidth, playerHeight);
		//非wifi提醒
		AppUtils.warnIfMobileNetwork(this);
	}
	
	/**网络请求错误时显示重试布局*/
	private void showLoadError() {
		this.bottomLayout.setVisibility(View.INVISIBLE);
		this.retryLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		// The retry text reflects connectivity at the moment of failure.
		if (AppUtils.isNetworkAvailable(this)) this.retryText.setText(R.string.retry);
		else this.retryText.setText(R.string.net_disable);
	}
	
	/**视频信息为空时隐藏加载状态*/
	private void hideLoading() {
		bottomLayout.setVisibility(View.INVISIBLE);
		// Used when the server answers code 0 but without data: the player shows its no-video
		// state instead of the retry layout.
		videoPlayer.showNoVideo();
		progressLayout.setVisibility(View.GONE);
	}
	
	/**重试*/
	private void retryLoad() {
		videoPlayer.setVisibility(View.VISIBLE);
		this.bottomLayout.setVisibility(View.VISIBLE);
		this.retryLayout.setVisibility(View.GONE);
		// Re-requests with videoParam, not currentCourseId, so it repeats the original request.
		loadVideoDetail(videoParam);
	}

	@Override
	public void onBackPressed() {
		// In portrait with the reply box open, two presses within 1500 ms close it: presses at 0
		// and 1200 ms close it, while at 0 and 2000 ms the second press only toasts again and
		// restarts the window. Landscape back rotates to portrait and resumes at once, unlike the
		// top-bar back, which waits 1500 ms.
		if (isPortrait) {
			if (commentFragment.isReplyVisible()) {
				long now = System.currentTimeMillis();
				// 1.5秒内按两次
				if (now - lastBackTime < 1500) {
					commentFragment.hideReplyLayout();
				} else {
					AppUtils.showShortToast(getString(R.string.press_again_close_reply_layout), PlayerVideoActivity.this);
					lastBackTime = now;
				}
			} else finish();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			videoPlayer.continuePlay();
		}
	}
	
	/**
	 * Static with a weak activity reference; messages that arrive after the activity has been
	 * collected are dropped.
	 */
	static class MessageHandler extends android.os.Handler {
		WeakReference<PlayerVideoActivity> activityRef;
		MessageHandler(PlayerVideoActivity activity) {
			activityRef= new WeakReference<PlayerVideoActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			PlayerVideoActivity activity= activityRef.get();
			if (activity == null) return;
			// Every message closes a pending loading dialog before dispatch.
			if (activity.loadingDialog != null) {
				activity.loadingDialog.cancel();
				activity.loadingDialog= null;
			}
			switch (msg.what) {
			case MSG_DETAIL_LOADED:
				activity.bindVideo(((NetVideoDetail)msg.obj).getData());
				break;
			case MSG_LOAD_FAILED:
				activity.showLoadError();
				break;
			case MSG_RESUME_PLAY:
				activity.videoPlayer.continuePlay();
				break;
			case MSG_NO_DETAIL:
				activity.hideLoading();
				break;
			case MSG_COLLECT_OK:
				activity.onCollectSuccess((String)msg.obj);
				break;
			case MSG_COLLECT_FAILED:
				AppUtils.showShortToast("收藏失败！请重试.", activity);
				break;
			case MSG_PRAISE_OK:
				activity.onPraiseSuccess();
				break;
			case MSG_PRAISE_FAILED:
				AppUtils.showShortToast("点赞失败！请重试.", activity);
				// Clears the tag so a later tap on upButton can request praise again.
				activity.upButton.setTag(null);
				activity.upButton.setImageResource(R.drawable.icon_up);
				break;
			case MSG_TOAST:
				if (msg.obj != null) AppUtils.showShortToast(msg.obj.toString(), activity);
				break;
			case MSG_CACHE_START:
				activity.addToCache();
				break;
			}
		}
	}

    /*ReplyVisibilityListener*/
	@Override
	public void setReplyVisible(boolean replyVisible) {
		// Passes reply visibility straight to setScanScroll on the pager.
		viewPager.setScanScroll(replyVisible);
	}
}

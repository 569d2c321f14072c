/*
 * Shows a topic's video player above a three-page pager of catalogue, detail and comment
 * fragments, and handles collecting, buying, sharing and caching the topic's course. onCreate
 * reads the TopicItem passed in the "data" extra, binds the views and then calls setupViews, which
 * sizes the player and links the tabs to the pager. Network calls for collecting, buying and cache
 * points run on plain threads and report back through PlayerHandler. PlayerHandler runs the
 * matching result method on the main thread and then dismisses the shared progress dialog.
 * playCourse chooses between a cached file and the remote URL, and orientation changes swap the
 * top bars and resize the player.
 */
package com.dalritro.ierp.course.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.player.XPlayer;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.cache.CourseCacheService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.ConfirmDialog;
import unnamed.CourseVideoApi;
import unnamed.TabItem;
import unnamed.FileManager;
import unnamed.OnTabSelectListener;
import unnamed.ShareHelper;
import unnamed.TopicApi;
import unnamed.UserApi;

public class TopicPlayerVideoActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "TopicPlayerVideoActivity";

	/**
	 * Key under which onSaveInstanceState stores savedVideoParam, next to KEY_POSITION for the
	 * playback position.
	 */
	public static final String PARAM_VIDEO = "videoParam";

	/**
	 * Upper bound on the rows in cachedCourses; with 5 rows stored, a further tap on the download
	 * button shows a toast instead of asking to deduct points.
	 */
	private static final int MAX_CACHE_VIDEOS = 5;

	/**
	 * The what codes posted to PlayerHandler: 200 and 201 come from the cache-points thread, and
	 * 101 and 102 from the collect and buy threads. The value 5, used to resume playback after
	 * rotation, has no constant.
	 */
	private static final int MSG_TOAST = 200;
	private static final int MSG_CACHE_ADD = 201;

	private static final int MSG_COLLECT_RESULT = 101;
	private static final int MSG_BUY_RESULT = 102;

	private XPlayer player = null;

	private View topBarPortrait = null;
	private View topBarLandscape = null;

	private TextView titleTextLandscape = null;
	private ImageView shareLandBtn;

	private ImageView leftBtnPortrait;
	private ImageView leftBtnLandscape;
	private ImageView rightBtnPortrait;

	private View netToast;

	private View netToastText;

	/**
	 * Chooses which top bar a tap on the player toggles, and is passed to resizePlayer; only
	 * onConfigurationChanged changes it, so it starts as true.
	 */
	private boolean isPortrait = true;

	private Handler handler = null;

	private String savedVideoParam = null;

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Player height in portrait; setupViews sets it from the video_player_height dimension, and it
	 * is restored when rotating back from landscape.
	 */
	int playerPortraitHeight = 0;

	private static final String KEY_POSITION = "position";

	private FileManager cacheHelper;
	private CommonTabLayout tabLayout;
	private TextView titleView;
	private TextView integralView;
	private SimpleRatingBar ratingBar;
	private ViewPager viewPager;
	private View consultBtn;
	private View shareBtn;
	private NetSpecialVideoCourseInfo courseInfo;
	private Button buyBtn;
	private View collectImg;
	private TopicItem topicItem;
	private TopicApi topicService;
	private Dialog progressDialog;
	private View collectLayout;
	private TextView collectText;
	private CourseVideoApi videoApi;
	private VideoDetailBean videoDetail = null;

	private ImageView downloadBtn;

	/**
	 * CourseCache rows loaded from the cache database and counted against MAX_CACHE_VIDEOS; the
	 * list stays empty when the database is null.
	 */
	private List<CourseCache> cachedCourses = new ArrayList<CourseCache>();
	private FinalDb db;

	/**
	 * Order matters: onActivityResult casts index 2 to the comment fragment.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// topicItem is dereferenced later in onCreate without a null check, so the starting intent
		// must carry a TopicItem under "data".
		topicItem = (TopicItem) getIntent().getSerializableExtra("data");
		setContentView(R.layout.activity_topic_player);
		try {
			cacheHelper = new FileManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		topicService = new TopicApi();
		topBarPortrait = this.findViewById(R.id.topbar_p);
		player = (XPlayer) this.findViewById(R.id.videoView);
		downloadBtn = (ImageView)this.findViewById(R.id.video_down_btn);

		player.setOutOnClickListener(this);

		player.setActivity(this);

		titleTextLandscape = (TextView) this.findViewById(R.id.base_topbar_title_l);
		shareLandBtn = (ImageView) this.findViewById(R.id.base_topbar_right_btn_share_l);
		leftBtnLandscape = (ImageView) this.findViewById(R.id.base_topbar_left_btn_l);

		leftBtnPortrait = (ImageView) this.findViewById(R.id.base_topbar_left_btn_p);
		rightBtnPortrait = (ImageView) this.findViewById(R.id.base_topbar_right_btn_p);
		topBarLandscape = this.findViewById(R.id.topbar_l);

		netToast = this.findViewById(R.id.videoView_net_toast);
		netToastText = this.findViewById(R.id.videoView_net_toast_text);

		tabLayout = (CommonTabLayout) findViewById(R.id.topic_player_middle_bar);
		titleView = (TextView) findViewById(R.id.topic_player_title);
		integralView = (TextView) findViewById(R.id.topic_player_integral);
		ratingBar = (SimpleRatingBar) findViewById(R.id.topic_player_rating);
		viewPager = (ViewPager) findViewById(R.id.topic_player_middle);
		buyBtn = (Button) findViewById(R.id.topic_player_buy_btn);
		shareBtn = findViewById(R.id.topic_player_share);
		consultBtn = findViewById(R.id.topic_player_consult);

		netToast.setVisibility(View.GONE);
		collectImg = findViewById(R.id.topic_player_collection_img);
		collectLayout = findViewById(R.id.topic_player_collection_lay);
		collectText = (TextView) findViewById(R.id.topic_player_collection_tv);
		collectLayout.setOnClickListener(this);


		shareLandBtn.setOnClickListener(this);
		leftBtnLandscape.setOnClickListener(this);
		leftBtnPortrait.setOnClickListener(this);
		rightBtnPortrait.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		consultBtn.setOnClickListener(this);

		downloadBtn.setVisibility(View.INVISIBLE);

		videoApi = new CourseVideoApi();
		handler = new PlayerHandler(this);

		db = CacheDatabase.getInstance(this).getDb();
		if (db != null) {
			cachedCourses = db.findAll(CourseCache.class);
		}

		titleView.setText(topicItem.getTopicalName());
		// The rating bar shows half the topic's points, e.g. 7 points gives 3.5.
		ratingBar.setRating(topicItem.getTopicalPoints() / 2f);
		integralView.setText(topicItem.getPointPrice() + "积分");
		// The collect icon starts in its collected style only when the flag is the string "1"; any
		// other value, including null, leaves the default style.
		if ("1".equals(topicItem.getIsCollect())) {
			collectImg.setBackgroundResource(R.drawable.icon_collection_green);
			collectText.setTextColor(getResources().getColor(R.color.common_text_color_blue));
		}
		setupViews();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Only the first value is kept, and later portrait restores use it; setupViews has
		// normally set it already from the dimension.
		if(playerPortraitHeight == 0 ) {
			playerPortraitHeight = player.getLayoutParams().height;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;

			topBarLandscape.setVisibility(View.VISIBLE);
			topBarPortrait.setVisibility(View.INVISIBLE);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// screenWidth and screenHeight are read once in setupViews and not refreshed, so
			// landscape uses them swapped: with 1080 by 1920 read at setup, the layout height
			// becomes 1080 and resizePlayer gets 1920 by 1080.
			player.getLayoutParams().height = screenWidth;
			player.resizePlayer(screenHeight, screenWidth, isPortrait);
		}
		else if (newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;

			topBarLandscape.setVisibility(View.INVISIBLE);
			topBarPortrait.setVisibility(View.VISIBLE);

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


			player.getLayoutParams().height = playerPortraitHeight;
			player.resizePlayer(screenWidth, playerPortraitHeight, isPortrait);
		}
	}

	@Override
	public	void	onSaveInstanceState(Bundle	outState)
	{
		super.onSaveInstanceState(outState);
		// The position comes from the player's current progress at the moment the state is saved.
		outState.putInt(KEY_POSITION, player.getProcess());
		outState.putString(PARAM_VIDEO, savedVideoParam);
	}

	@Override
	public	void	onStop()
	{
		super.onStop();

		// FLAG_KEEP_SCREEN_ON is added in setupViews, which runs from onCreate, and again in
		// onResume when the activity returns from a stop.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public	void	onPause()
	{
		super.onPause();

		// Pausing here and resuming in onResume ties playback to the activity being in the
		// foreground; onDestroy releases the player.
		player.pause();
	}

	@Override
	public	void	onResume()
	{
		super.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		player.resume();
	}

	@Override
	public	void	onDestroy()
	{
		super.onDestroy();

		player.release();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId()) {
				case R.id.topic_player_collection_lay:
					// Collecting needs a user. An already collected topic ("1") is ignored
					// silently, and startCollect checks login again through isLoggedIn.
					if (AppPreferences.getInstance().getUser() == null) {
						ConfirmDialog.showLoginDialog(this);
					} else {
						if (!"1".equals(topicItem.getIsCollect())) {
							startCollect();
						}
					}
					break;
				case R.id.base_topbar_left_btn_l:
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// What 5 means is defined by PlayerHandler: 1.5 s after portrait is requested,
					// the player's continuePlay() runs.
					handler.sendEmptyMessageDelayed(5, 1500);
					break;
				case R.id.base_topbar_left_btn_p: {
					this.finish();
				}
				break;
				case R.id.common_retry_layout: {
					showPlayer();
				}
				break;
				case R.id.base_topbar_right_btn_share_l:
				case R.id.base_topbar_right_btn_p:
				case R.id.topic_player_share: {
					// All three share buttons (portrait, landscape and in-page) make the same
					// call, anchored on shareBtn.
					ShareHelper.share(this, null, shareBtn);
					break;
				}
				case R.id.topic_player_consult: {
					try {
						// Opens the chat link with a VIEW intent; if no installed app handles it,
						// startActivity throws and a toast is shown instead.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=12345678"));
						startActivity(intent);
					} catch (Exception e) {
						AppUtils.showShortToast("无法启动QQ", this);
					}
					break;
				}
				case R.id.topic_player_buy_btn: {
					if (AppPreferences.getInstance().getUser() == null) {
						ConfirmDialog.showLoginDialog(this);
					} else {
						startBuy();
					}

					break;
				}
				case R.id.video_down_btn:
					// Checks run in order: login, network, course detail, an existing tag, the
					// cache limit, then Wi-Fi. On Wi-Fi the tap goes straight to the points
					// confirmation; on mobile data an extra warning dialog comes first.
					if (AppPreferences.getInstance().getUser() != null) {
						if (!AppUtils.isNetworkAvailable(this)) {
							AppUtils.showShortToast("网络不可用！", this);
							return;
						} else if (videoDetail == null) {
							AppUtils.showShortToast("缺少课程数据，无法缓存！", this);
							return;
						} else {
							// addToCache sets the tag once the video is queued, so the tag also
							// serves as a queued flag, and its text is what a repeat tap shows.
							if (downloadBtn.getTag() != null) {
								AppUtils.showShortToast(downloadBtn.getTag().toString(), this);
							} else {
								if (cachedCourses.size() >= MAX_CACHE_VIDEOS) {
									AppUtils.showShortToast("超过最大缓存的视频个数！", this);
									return;
								}else {
									if (AppUtils.isWifiAvailable(this)) {
										confirmCacheDownload();
									}else {
										ConfirmDialog confirmDialog = ConfirmDialog.createDialog(this,
												getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
										confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
											@Override
											public void onConfirm() {
												confirmCacheDownload();
											}
										});
										confirmDialog.show();
									}
								}
							}
						}
					} else {
						ConfirmDialog.showLoginDialog(this);
					}

					break;
				default:
					break;
			}
		}

		// A null view comes from a tap on the player: toggle the top bar of the current orientation
		if (v == null) {
			View bar = isPortrait ? topBarPortrait : topBarLandscape;
			if (bar.getVisibility() == View.VISIBLE) {
				bar.setVisibility(View.GONE);
			}
			else {
				bar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Starts the collect request off the main thread. The result arrives as MSG_COLLECT_RESULT,
	 * onCollectResult updates the icon, and the handler then closes progressDialog.
	 */
	private void startCollect() {
		if (!AppPreferences.getInstance().isLoggedIn()) {
			ConfirmDialog.showLoginDialog(this);
			return;
		}
		progressDialog = AppUtils.showLoadingDialog(this, null, false);
		new Thread() {
			@Override
			public void run() {
				BaseBean baseBean = topicService.addCollection(topicItem.getId());
				handler.obtainMessage(MSG_COLLECT_RESULT, baseBean).sendToTarget();
			}
		}.start();
	}

	/**
	 * Follows the same pattern as startCollect for purchases; the result reaches onBuyResult
	 * through MSG_BUY_RESULT.
	 */
	private void startBuy() {
		if (!AppPreferences.getInstance().isLoggedIn()) {
			ConfirmDialog.showLoginDialog(this);
			return;
		}
		progressDialog = AppUtils.showLoadingDialog(this, "正在购买，请稍等", false);
		new Thread() {
			@Override
			public void run() {
				BaseBean baseBean = topicService.addPurchase(topicItem.getId());
				handler.obtainMessage(MSG_BUY_RESULT, baseBean).sendToTarget();
			}
		}.start();
	}

	/**
	 * Asks before points are deducted for caching. On confirm, a thread asks the server to charge
	 * for videoDetail's course and posts MSG_CACHE_ADD on success or MSG_TOAST otherwise.
	 */
	private void confirmCacheDownload() {
		ConfirmDialog confirmDialog = ConfirmDialog.createDialog(this,
				getString(R.string.warm_tip_text), "缓存视频将扣除100积分，是否继续？");
		confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				new Thread() {
					@Override
					public void run() {
						UserApi userApi = new UserApi();
						NetReturnInt netReturn = userApi.fetchCachePoints(videoDetail.getCourseId());
						// The course is queued only when the code is 0 and the data is 1. Any
						// other reply shows the server message, or a default when there is no
						// reply or no message.
						if (netReturn != null && netReturn.getCode() == 0 && netReturn.getData() == 1) {
							handler.obtainMessage(MSG_CACHE_ADD).sendToTarget();
						} else {
							String msg = netReturn == null || netReturn.getMessage() == null ? "扣除积分失败！" : netReturn.getMessage();
							handler.obtainMessage(MSG_TOAST, msg).sendToTarget();
						}
					}
				}.start();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Remembers the course, resets the player and then picks a source, starting with the
	 * cache-directory entry named by the course id.
	 */
	public void playCourse(final NetSpecialVideoCourseInfo videoInfo) {
		this.courseInfo = videoInfo;
		String cachePath = cacheHelper.getCourseCachePath() + File.separator + videoInfo.getCourseId();
		player.resetPlayer();

		// A locally cached file is played in full; on mobile data the user has to confirm first
		if (cachePath != null && new File(cachePath).exists()) {
			player.setPlayerUrl(cachePath);
			player.setPreVideoLen(-1);
		}else if (AppUtils.isNetworkAvailable(this) && !AppUtils.isWifiAvailable(this)) {
			netToast.setVisibility(View.VISIBLE);
			netToastText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					netToast.setVisibility(View.GONE);
					// The remote URL is set only when the user taps the notice text, so on mobile
					// data nothing plays until then; the pre-video length comes from videoDetail,
					// or falls back to 300.
					player.setPlayerUrl(videoInfo.getPlayUrl());
					if (videoDetail != null) {
						player.setPreVideoLen(videoDetail.getPreVideoLen());
					} else {
						player.setPreVideoLen(300);
					}
				}
			});
		} else {
			// On Wi-Fi, or with no network at all, the remote URL is set right away with a length
			// of 300.
			player.setPlayerUrl(videoInfo.getPlayUrl());
			player.setPreVideoLen(300);
		}
	}

	private void onCollectResult(BaseBean object) {
		// Success needs a non-null reply with code 0. The stored flag is then set to "1", so later
		// taps on collect do nothing.
		if (object != null && object.getCode() == 0) {
			AppUtils.showShortToast("收藏成功", this);
			collectImg.setBackgroundResource(R.drawable.icon_collection_green);
			collectText.setTextColor(getResources().getColor(R.color.common_text_color_blue));
			topicItem.setIsCollect("1");
		} else {
			AppUtils.showShortToast("收藏失败", this);
		}
	}

	private void onBuyResult(BaseBean object) {
		if (object != null) {
			if (object.getCode() == 0) {
				AppUtils.showShortToast("购买成功", this);
				topicItem.setIsBuy("1");
				buyBtn.setText("已购买");
			}else if (object.getCode() == 2090) {
				AppUtils.showShortToast("专题已购买，请勿重复购买", this);
				topicItem.setIsBuy("1");
				buyBtn.setText("已购买");
			}else if (object.getCode() == 2600) {
				ConfirmDialog.showPointsDialog(this);
			} else {
				AppUtils.showShortToast("购买失败", this);
			}
		}else {
			AppUtils.showShortToast("购买失败", this);
		}
	}

	private void addToCache() {
		// Any existing file at the course's cache path is deleted before the service starts, so
		// playCourse will not pick up an old file there.
		cacheHelper.deleteFilePath(cacheHelper.getCourseCachePath() + File.separator + videoDetail.getCourseId());
		downloadBtn.setImageResource(R.drawable.player_btn_download_already_m);
		downloadBtn.setTag("视频已加入缓存队列中");
		Intent intent = new Intent(this, CourseCacheService.class);
		intent.putExtra("data", videoDetail);
		startService(intent);
		// The list is reloaded, so the MAX_CACHE_VIDEOS check on the next tap counts whatever the
		// database holds now.
		if (db != null) {
			cachedCourses = db.findAll(CourseCache.class);
		}
	}

	/**
	 * The handler is static and holds only a weak reference, so posted messages do not keep a
	 * finished activity alive; once the activity is gone, messages are dropped.
	 */
	static class PlayerHandler extends Handler{

		WeakReference<TopicPlayerVideoActivity> activityRef;

		PlayerHandler(TopicPlayerVideoActivity activity)
		{
			this.activityRef = new WeakReference<TopicPlayerVideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			TopicPlayerVideoActivity activity = this.activityRef.get();

			if (activity != null)
			{
				switch (msg.what)
				{
					// Posted with a 1.5 s delay by the landscape back button, after portrait has
					// been requested.
					case 5:
					{
						activity.player.continuePlay();
						break;
					}
					case MSG_TOAST:
						AppUtils.showShortToast(msg.obj.toString(), activity);
						break;
					case MSG_COLLECT_RESULT:
						activity.onCollectResult((BaseBean) msg.obj);
						break;
					case MSG_BUY_RESULT:
						activity.onBuyResult((BaseBean) msg.obj);
						break;
					case MSG_CACHE_ADD:
						activity.addToCache();
						break;
					default:
						break;
				}
				// Runs for every message that reaches a live activity, so the collect or buy
				// progress dialog closes once its result is handled.
				activity.dismissDialog();
			}
		}
	}

	private void setupViews() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager window = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);  
        // The display size is read as it is when setupViews runs from onCreate; nothing in this
        // class updates it later.
        screenWidth = window.getDefaultDisplay().getWidth();
        screenHeight = window.getDefaultDisplay().getHeight();  
        playerPortraitHeight = (int) getResources().getDimension(R.dimen.video_player_height);

	    // The player gets the portrait size: the screen width by the video_player_height
	    // dimension.
	    player.setScreenWH(screenWidth, playerPortraitHeight);

	    AppUtils.warnIfMobileNetwork(this);

		ArrayList<TabItem> mTabEntities = new ArrayList<TabItem>();
		mTabEntities.add(new TabEntity("目录", 0, 0));
		mTabEntities.add(new TabEntity("详情", 0, 0));
		mTabEntities.add(new TabEntity("评价", 0, 0));
		tabLayout.setTabData(mTabEntities);
		// A tab tap moves the pager, and the page listener below moves the tab back, so swiping
		// and tapping stay in step.
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				viewPager.setCurrentItem(position);
				tabLayout.setCurrentTab(position);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});
		tabLayout.setCurrentTab(0);

		fragments.add(new TopicPlayerVideoFragment());
		fragments.add(new TopicPlayerDetailFragment());
		fragments.add(new TopicPlayerCommentFragment());

		// With three pages, a limit of 3 keeps every fragment attached, so switching tabs does not
		// rebuild them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new TopicPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				tabLayout.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void showPlayer() {
		player.setVisibility(View.VISIBLE);
	}

	/**
	 * Shares the activity's fragments list and returns the stored instances rather than creating
	 * new ones; getCount follows the list's size.
	 */
	public class TopicPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;
		public TopicPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	public TopicItem getTopicItem() {
		return topicItem;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 reloads the comments page by clearing and then loading the fragment at
		// index 2, which setupViews fills with TopicPlayerCommentFragment.
		if (requestCode == 100) {
			if (requestCode == 100) {
				TopicPlayerCommentFragment fragment = (TopicPlayerCommentFragment) fragments.get(2);
				fragment.resetComments();
				fragment.loadComments();
			}
		}
	}

	/**
	 * progressDialog is only ever replaced, never set to null, so this dismisses the most recently
	 * shown dialog.
	 */
	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}

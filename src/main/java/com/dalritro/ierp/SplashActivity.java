/*
 * Shows a splash image, either a previously downloaded splash.png or the bundled drawable, and
 * fades it in. Meanwhile two background threads start: one tries a silent login from saved
 * credentials, and one fetches splash metadata and caches a new image for the next launch.
 * Navigation waits until the user has accepted the agreement dialog. After that, either a 3-second
 * timer or the skip button calls navigateToNext. The launched flag makes sure only the first of
 * the two starts either the main screen or the guide, chosen by comparing the stored init_version
 * with the current versionCode.
 */
package com.dalritro.ierp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.dalritro.ierp.bean.EventLogin;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.bean.SplashData;
import com.dalritro.ierp.bean.SplashDataResponse;
import com.dalritro.ierp.me.guide.GuideActivity;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.DeclareDialog;
import unnamed.EventBusHelper;
import unnamed.FileManager;
import unnamed.UserApi;

/**
 * 启动屏。
 * 根据版本号来启动引导页面或者跳过引导直接进入主页面。
 */
public class SplashActivity extends Activity {

	/**
	 * Locates splash.png in the app root directory, the same file name that fetchSplashData
	 * downloads to.
	 */
	private FileManager storage;
	/**
	 * Guard flag, because both the delayed runnable and the skip button call navigateToNext and
	 * only the first call may start an activity.
	 */
	private boolean launched = false;
	private View skipButton;
	private MyApplication application;
	private ImageView backgroundView;
	/**
	 * Set on the main thread only when the user taps the background after bindLinkUrl has
	 * installed its listener; it stays null otherwise and is forwarded as an extra to
	 * IERPActivity.
	 */
	private String linkUrl;

	/**
	 * Used only to post the delayed jump; onDestroy clears its queue so the jump cannot fire after
	 * the activity is gone.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AppPreferences is initialised before anything else because the login thread and
		// navigateToNext both read from it.
		AppPreferences.init(getApplicationContext());
		setContentView(R.layout.splash);
		this.application = (MyApplication) getApplication();
		this.application.setInitialized(true);

		// Login runs on its own thread and is never awaited, so navigation does not depend on its
		// outcome.
		autoLogin();

		// 首先加载本地的照片
		backgroundView = (ImageView) findViewById(R.id.splash_backgroud);
		skipButton = findViewById(R.id.splash_skip_button);

		// A cached image from an earlier download takes precedence; any exception here leaves the
		// view with whatever the layout supplied.
		try {
			storage = new FileManager();
			String splashFilePath = storage.getAppRootDir() + "/splash.png";
			if(new File(splashFilePath).exists()){
				Bitmap splashBitmap = BitmapFactory.decodeFile(splashFilePath);
				backgroundView.setImageBitmap(splashBitmap);
			} else {
				backgroundView.setImageResource(R.drawable.splash);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The downloaded image overwrites splash.png but the view is not reloaded, so a new splash
		// only appears on the next launch.
		fetchSplashData();

		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setDuration(1100);
		backgroundView.startAnimation(alpha);
		// No jump is scheduled until agreement is stored; declining closes the splash without
		// navigating anywhere.
		if (!hasAgreed()) {
			final DeclareDialog dialog = new DeclareDialog(this);
			dialog.setTitle("温馨提示").setSingleButton(false)
					.setListener(
							new DeclareDialog.DeclareDialogListener() {
								@Override
								public void onPositiveClick() {
									dialog.dismiss();
									// 已同意,保存状态
									saveAgreement();
									scheduleJump();
								}

								@Override
								public void onNegativeClick() {
									dialog.dismiss();
									finish();
								}
							}).show();
		} else {
			scheduleJump();
		}

	}

	/**
	 * 定时跳转，默认3秒后跳转，手动点击“跳过”进行跳转
	 */
	private void scheduleJump() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				navigateToNext();
			}
		}, 3000);

		// The skip listener is attached only here, so tapping skip before agreeing does nothing.
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToNext();
			}
		});
		//百度手机统计
		StatService.setLogSenderDelayed(0);
		StatService.setSessionTimeOut(1);
	}

	/**
	 * 跳转第一次,引导页,再根据version是否改变判定是否进入引导页
	 */
	private void navigateToNext() {

		if(launched) {
			return;
		}
		launched = true;
		// 进入版本号判断-调用跳转方法
		Intent intent = new Intent();
		// Equal values mean the guide was already passed for this build; for example, a stored 11
		// against versionCode 12 sends the user to GuideActivity.
		if (AppPreferences.getPrefInt(this, "init_version") == AppUtils
				.getPackageInfo2(this).versionCode) {
			// The push payload from the launching intent is forwarded only when it is non-empty.
			String oid = getIntent().getStringExtra("push_data");
			if (!TextUtils.isEmpty(oid)) {
				intent.putExtra("push_data", oid);
			}
			intent.setClass(this, IERPActivity.class);
			intent.putExtra("linkUrl", linkUrl);
		} else {
			intent.setClass(this, GuideActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void fetchSplashData() {

		new Thread() {
			@Override
			public void run() {
				try {
					// The splash_id preference remembers which image id was last fully downloaded,
					// so the same image is not fetched twice.
					final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application);
					Gson gson = MyApplication.getInstance().getGson();
					String splashUrl = ("http://www.app-server.example/phone/banner/splash.json");
					StringRequest request = new StringRequest(splashUrl, RequestMethod.GET);
					Response<String> response = SyncRequestExecutor.INSTANCE.execute(request);
					if (response.isSucceed()) {
						String string = response.get();
						SplashDataResponse splashResponse = gson.fromJson(string, SplashDataResponse.class);
						if (splashResponse.getCode() == 0) {
							final SplashData splashData = splashResponse.getData();
							final String imgUrl = splashData.getServerUrl() + File.separator + splashData.getImgUrl();
							// The tap target is bound on every successful fetch, even when the
							// image itself is already cached.
							bindLinkUrl(splashData.getLinkUrl());
							// The default of -1 makes the first fetch always download, unless the
							// server id itself is -1.
							if (sp.getInt("splash_id", -1) != splashData.getId()) {
								FileManager storage = new FileManager();
								DownloadRequest downloadRequest = new DownloadRequest(
										imgUrl,
										RequestMethod.GET,
										storage.getAppRootDir(),
										"splash.png",
										true, true);
								SyncDownloadExecutor.INSTANCE.execute(0, downloadRequest, new SimpleDownloadListener() {
										@Override
										public void onFinish(int what, String filePath) {
											// The id is recorded only in onFinish, so the download
											// is attempted again on the next launch until the
											// listener reports completion.
											sp.edit().putInt("splash_id", splashData.getId()).apply();
										}
									});
							}
						}
					} else {
						response.getException();
					}

				} catch (Exception e) {
					// Network, parse or null-data failures are only logged; the splash flow
					// continues with the existing image.
					Log.i("", e.getMessage() + "");
				}
			}
		}.start();
	}

	private void bindLinkUrl(final String url) {
		// Posted to the view because this is called from the fetch thread. The tap only stores the
		// URL for navigateToNext and does not navigate by itself.
		backgroundView.post(new Runnable() {
			@Override
			public void run() {
				backgroundView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						linkUrl = url;
					}
				});
			}
		});
	}

	private void autoLogin() {
		new Thread() {
			@Override
			public void run() {
				UserApi api = new UserApi();
				NetUserLogin result = null;
				String loginType = AppPreferences.getInstance().getConfig("login_type");
				String autoLogin = AppPreferences.getInstance().getConfig("auto_login");
				// An unset auto_login value counts as enabled, the same as "1".
				if (autoLogin == null || autoLogin.equals("1")) {
					if ("common".equals(loginType)) {
						String user = AppPreferences.getInstance().getConfig(
								"local_user_name");
						String pass = AppPreferences.getInstance().getConfig(
								"local_user_pass");
						if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
							result = api.login(user, pass);
						}
					} else if ("wx".equals(loginType)) {
						String unionid = AppPreferences.getInstance().getConfig("wx_unionid");
						String openid = AppPreferences.getInstance().getConfig("wx_openId");
						// WeChat login needs both stored ids; if either is empty, the thread ends
						// without trying a login.
						if (TextUtils.isEmpty(unionid) || TextUtils.isEmpty(openid)) {
							return;
						}
						result = api.weixinLogin("", "", "", "", unionid, openid);
					}
					// Only a response with code 0 and a data object counts as a successful login.
					if (result != null && result.getCode() == 0 && result.getData() != null) {
						//未绑定手机号，登录无效
						if(result.getData().getIsBindingPhone() == 1) {
							// The user is stored first, then the EventLogin broadcast lets
							// listeners read it, and then the registration id is uploaded.
							AppPreferences.getInstance().setUser(result.getData());
							EventBusHelper.getDefault().post(new EventLogin());
							MyApplication.getInstance().uploadRegistrationId();
						}
					}
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending 3-second jump so it does not start another activity after this one is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Defaults to false, so the agreement dialog appears on the first launch and on any launch
	 * before the user accepts.
	 */
	private boolean hasAgreed() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("agreement", false);
	}

	private void saveAgreement() {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("agreement", true).apply();
	}
}

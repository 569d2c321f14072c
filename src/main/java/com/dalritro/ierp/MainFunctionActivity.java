/*
 * Serves as the home screen: each tapped tile or button is routed through onClick, which may first
 * require a login, a non-empty guard code or camera permission before starting another screen.
 * recordClick tallies certain taps per day and type in a JSON list kept in default shared
 * preferences, and leaving with Back hands that list to ClickDataUploader on a worker thread.
 * Setting a guard code calls SecretApi on a background thread and reports the outcome to the UI
 * thread through ActivityHandler messages 1 and 2. The avatar is reloaded on resume and on each
 * EventLogin received while the activity is started.
 */
package com.dalritro.ierp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrevex.reg.OCRCaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalritro.ierp.act.youngspeaker.SpeakerEnrollActivity;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.ClickCount;
import com.dalritro.ierp.bean.EventLogin;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.box.BoxActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.dxh.RenreVexResultActivity;
import com.dalritro.ierp.dxh.RenreVexPicResultActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ClickDataUploader;
import unnamed.ConfirmDialog;
import unnamed.DisplayOptions;
import unnamed.EventBusHelper;
import unnamed.ImageLoader;
import unnamed.PasswordSettingDialog;
import unnamed.SecretApi;
import unnamed.VersionUpdater;

/**
 * 程序主功能界面
 * 
 */
public class MainFunctionActivity extends BaseActivity implements
		View.OnClickListener {
	private View videoLayout;
	private View toolLayout;
	private View qrcodeLayout;
	private View searchButton, cameraButton, dxhOcrButton;
	private EditText dxhInput;
	private MyApplication app;
	/**
	 * Request code used both for the OCR capture result and for every runtime permission request
	 * made in onCreate.
	 */
	private static final int REQUEST_CODE_OCR = 1;
	private static final int REQUEST_CODE_SNAP = 2;
	private SecretApi guardService;
	/**
	 * Re-read from AppPreferences in onClick and refreshAvatar; the guard-code thread writes the
	 * newly set code into this object.
	 */
	private UserBean user;
	private Gson gson;
	/**
	 * Day key of the form four-digit year, month and day joined by hyphens, fixed once in
	 * onCreate; every recordClick call groups counts under it.
	 */
	private String today;
	/**
	 * Preference key holding the JSON array of ClickCount entries, written by recordClick and read
	 * and cleared by onBackPressed.
	 */
	private final String clickDataKey = "click_data";
	private ActivityHandler handler;// 跟调用设置家长密码页面有关。
	private CircleImageView avatar;// 显示用户头像

	private View crazyEnglishLayout, youngSpeakerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();

		setContentView(R.layout.activity_main_function);
		videoLayout = findViewById(R.id.main_func_video_lay);
		toolLayout = findViewById(R.id.main_func_tool_lay);
		qrcodeLayout = findViewById(R.id.main_func_qrcode_lay);
		searchButton = findViewById(R.id.main_func_search_btn);
		cameraButton = findViewById(R.id.main_func_camera_btn);
		dxhOcrButton = findViewById(R.id.main_func_dxh_ocr);
		crazyEnglishLayout = findViewById(R.id.main_func_crazyenglish_lay);
		youngSpeakerLayout = findViewById(R.id.main_func_youngspeaker_lay);
		dxhInput = (EditText) findViewById(R.id.main_func_dxh_edit);
		avatar = (CircleImageView) findViewById(R.id.main_func_dxh_photo);
		guardService = new SecretApi();
		handler = new ActivityHandler(this);
		gson = new Gson();
		bindClickListeners();
		long now = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		today = simpleDateFormat.format(now);
		// Runtime permissions exist only from API 23; on older devices the update check runs
		// straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] perms = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
			int pw = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int pc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			int pr = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
			
			// Only when all three checks fail is the full set of four permissions requested in one
			// go.
			if (pw != PackageManager.PERMISSION_GRANTED && pc != PackageManager.PERMISSION_GRANTED && pr != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, perms, REQUEST_CODE_OCR);
				// Each return defers the update check to onRequestPermissionsResult.
				return;
			}

			// Otherwise requests go one group at a time, storage before camera; record audio being
			// the only missing permission triggers no request here.
			if (pw != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_CODE_OCR);
				return;
			}

			if (pc != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
						REQUEST_CODE_OCR);
				return;
			}
		}
		
		// Reached only when no permission request was issued above.
		new VersionUpdater(this).checkUpdate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here makes a login or logout done on another screen show up when the user
		// returns.
		refreshAvatar();
	}

	private void bindClickListeners() {
		videoLayout.setOnClickListener(this);
		toolLayout.setOnClickListener(this);
		qrcodeLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		dxhOcrButton.setOnClickListener(this);
		avatar.setOnClickListener(this);
		crazyEnglishLayout.setOnClickListener(this);
		youngSpeakerLayout.setOnClickListener(this);
	}

	/**
	 * Defaults to true when the preference was never written, so result screens get the password
	 * toggle unless it has been switched off.
	 */
	private boolean isMonitorOpen() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"monitor_open", true);
	}

	@Override
	public void onClick(View v) {
		// Fetched on every click so the guard-code checks below see the currently stored user.
		user = AppPreferences.getInstance().getUser();
		switch (v.getId()) {
		case R.id.main_func_dxh_photo:// 个人信息界面
			Intent intent = new Intent(MainFunctionActivity.this,
					MeActivity.class);
			startActivity(intent);
			break;
		case R.id.main_func_video_lay:// 视频
			openVideo();
			// The number passed to recordClick identifies the entry: 6 video, 4 QR scan, 3
			// typed-in search, 1 photo search, 2 OCR; the profile, toolbox and remaining entries
			// are not counted.
			recordClick(6);
			break;
		case R.id.main_func_tool_lay:// 工具箱
			openBox();
			break;
		case R.id.main_func_qrcode_lay:// 扫一扫
			if (!AppUtils.checkCameraPermission(this)) {
				// When checkCameraPermission returns false the action is dropped and no click is
				// recorded.
				return;
			}
			openQrScan();
			recordClick(4);
			break;
		case R.id.main_func_search_btn:// 输入道学号搜索
			if (!ensureLoggedIn()) {
				return;
			}
			// A logged-in user without a guard code must set one first; the search is not started
			// after the dialog, so the user has to tap again.
			if (user.getGuardCode() == null || user.getGuardCode().length() <= 0) {
				showGuardCodeDialog();
				return;
			}
			openDxhResult();
			recordClick(3);
			break;
		case R.id.main_func_camera_btn:// 拍照搜索
			if (!ensureLoggedIn()) {
				return;
			}
			if (user.getGuardCode() == null || user.getGuardCode().length() <= 0) {
				showGuardCodeDialog();
				return;
			}
			openSnapResult();
			recordClick(1);
			break;
		case R.id.main_func_dxh_ocr:// 识别道学号
			if (!AppUtils.checkCameraPermission(this)) {
				return;
			}
			startOcrCapture();
			recordClick(2);
			break;

		case R.id.main_func_crazyenglish_lay:
			Intent criteIntent = new Intent(MainFunctionActivity.this,
					CrazyEnglishActivity.class);
			startActivity(criteIntent);
			break;

		case R.id.main_func_youngspeaker_lay:
			if (!ensureLoggedIn()) {
				return;
			}
			// Enrollment opens only when getIsBindingPhone equals 1; any other value shows the
			// bind-phone prompt instead.
			if(AppPreferences.getInstance().getUser().getIsBindingPhone() == 1){
				Intent youngIntent = new Intent(MainFunctionActivity.this,
						SpeakerEnrollActivity.class);
				startActivity(youngIntent);
			}else{
				ConfirmDialog.showBindPhoneDialog(this);
			}
			break;
		}
	}

	/**
	 * Opens the login screen with LOGIN_FLAG set to close when not logged in, then reads the state
	 * again; because startActivity returns at once, callers normally get false on that tap and
	 * simply return.
	 */
	private boolean ensureLoggedIn() {
		if (!AppPreferences.getInstance().isLoggedIn()) {
			AppUtils.startActivityWithExtra(this, LoginActivity.class, "LOGIN_FLAG",
					"close");// 登录界面
		}
		return AppPreferences.getInstance().isLoggedIn();
	}

	private void openBox() {
		Intent intent = new Intent(this, BoxActivity.class);
		startActivity(intent);
	}

	private void startOcrCapture() {
		Intent intent = new Intent(this, OCRCaptureActivity.class);
		// The recognized value comes back in onActivityResult under this same request code.
		startActivityForResult(intent, REQUEST_CODE_OCR);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_OCR) {
			// A cancelled capture or an empty value leaves the input untouched; otherwise the text
			// goes into the input field and openDxhResult is called directly, without the login
			// and guard-code checks used in onClick.
			if (resultCode == RESULT_OK && data != null) {
				String value = data.getStringExtra("bc_dxh_reg");
				if (value != null && value.length() > 0) {
					dxhInput.setText(value);
					openDxhResult();
				}
			}
		}
	}

	private void openVideo() {
		Intent intent = new Intent(this, IERPActivity.class);
		startActivity(intent);
		// The home screen is finished, so leaving the video screen does not return here.
		this.finish();// 销毁该界面
	}

	private void openQrScan() {
		Intent intent = new Intent();
		intent.putExtra("showToast", true);
		intent.setClass(this, QRCodeScanMainActivity.class);
		startActivity(intent);
	}

	private void openDxhResult() {
		Intent intent = new Intent(this, RenreVexResultActivity.class);
		// Passes the field text exactly as it stands, which may be empty.
		intent.putExtra("RenreVexLib-KEY_DXH_INPUT_VALUE", dxhInput.getText()
				.toString());
		if (isMonitorOpen()) {
			// The toggle extra is only added when monitoring is on; otherwise it is absent rather
			// than false.
			intent.putExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", true);
		}
		startActivity(intent);
	}

	private void openSnapResult() {
		Intent intent = new Intent();
		intent.setClass(this, RenreVexPicResultActivity.class);
		if (isMonitorOpen()) {
			intent.putExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", true);
		}
		startActivity(intent);
	}

	private void showGuardCodeDialog() {
		PasswordSettingDialog dialog = new PasswordSettingDialog(this);
		dialog.show();
		// The callback only forwards the entered code to verifyGuardCode.
		dialog.setListener(new PasswordSettingDialog.PasswordSetListener() {
			@Override
			public void onPasswordSet(String guardCode) {
				verifyGuardCode(guardCode);
			}
		});
	}
	private void verifyGuardCode(final String guardCode) {
		// The network call runs off the main thread; results reach the UI through handler, which
		// was created on the main thread in onCreate and so shows its Toasts there.
		new Thread() {
			@Override
			public void run() {
				// A null result or any non-zero code counts as failure and sends message 2.
				BaseBean result = guardService.editSecret(guardCode, "");
				if (result != null && result.getCode() == 0) {
					// Updates the user object last fetched in onClick before the success message
					// is posted.
					user.setGuardCode(guardCode);
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(2).sendToTarget();
				}
			}
		}.start();
	}

	private void showSuccessToast() {
		Toast.makeText(MainFunctionActivity.this, "设置成功", Toast.LENGTH_SHORT)
				.show();
	}

	private void showFailureToast() {
		Toast.makeText(MainFunctionActivity.this, "设置失败", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep a finished activity
	 * reachable.
	 */
	static class ActivityHandler extends Handler {
		private WeakReference<MainFunctionActivity> activityRef = null;

		ActivityHandler(MainFunctionActivity activity) {
			super();
			activityRef = new WeakReference<MainFunctionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainFunctionActivity activity = activityRef.get();
			// 界面已被回收时不再提示
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				activity.showSuccessToast();
				break;
			case 2:
				activity.showFailureToast();
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs the update check whatever the user granted or denied.
		new VersionUpdater(this).checkUpdate();
	}

	/**
	 * Reads the stored list, increments the entry matching today and type or appends one with
	 * count 1, then writes the whole list back; for example a stored entry for today with type 3
	 * and count 2 becomes count 3 on another type 3 tap, while a type 6 tap appends a new entry
	 * with count 1.
	 */
	private void recordClick(int type) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String clickDataJson = preferences.getString(clickDataKey, null);
		List<ClickCount> clickCounts;
		if (clickDataJson != null) {
			clickCounts = gson.fromJson(clickDataJson,
					new TypeToken<List<ClickCount>>() {
					}.getType());
		} else {
			clickCounts = new ArrayList<ClickCount>();
		}
		ClickCount count = null;
		// There is no break, so when several entries match, the last one is incremented.
		for (ClickCount clickCount : clickCounts) {
			if (clickCount.getDate().equals(today)
					&& clickCount.getType() == type) {
				count = clickCount;
			}
		}
		if (count != null) {
			int cnt = count.getCount();
			count.setCount(cnt + 1);
		} else {
			count = new ClickCount();
			count.setCount(1);
			count.setDate(today);
			count.setType(type);
			clickCounts.add(count);
		}
		clickDataJson = gson.toJson(clickCounts);
		// apply() writes to disk asynchronously, so the click handler does not wait on storage.
		preferences.edit().putString(clickDataKey, clickDataJson).apply();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// when quit, attempt to upload stored click data
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences p = PreferenceManager
						.getDefaultSharedPreferences(MainFunctionActivity.this);
				String data = p.getString(clickDataKey, null);
				if (data != null) {
					ClickDataUploader uploader = new ClickDataUploader();
					BaseBean result = uploader.upload(data);
					// On a null result or non-zero code the stored data stays for the next
					// attempt; on success the key is cleared, so the next recordClick starts a
					// fresh list.
					if (result != null && result.getCode() == 0) {
						p.edit().putString(clickDataKey, null).apply();
					}
				}
			}
		}).start();
	}

	private void refreshAvatar() {
		user = AppPreferences.getInstance().getUser();
		if(user == null){
			avatar.setImageResource(R.drawable.icon_main_user);
		}else{
			// Server base and image path are concatenated as they are, with no separator added.
			String imageUrl = user.getMaterialServerUrl()+user.getImgUrl();
			/* 先设置图片下载的选择项，再显示头像 */
			DisplayOptions options = new DisplayOptions.DisplayOptionsBuilder()
					.setPlaceholder(R.drawable.user_icon)
					.setCacheEnabled(true).build();
			ImageLoader.getInstance().displayImage(imageUrl, avatar, options);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is tied to onStart and onStop, so EventLogin posts made while stopped are
		// missed; the refresh in onResume covers that case.
		EventBusHelper.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBusHelper.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventLogin event) {
		refreshAvatar();
	}
}

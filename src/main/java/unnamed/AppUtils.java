/*
 * Static helpers for an Android app: text and date formatting, hashing, input checks, bitmap
 * decoding and compression, network checks, loading dialogs, screen navigation and zip extraction.
 * Most methods stand alone and hold no state. The shared state is the lazily built bitmap
 * LruCache, one background executor, one DecimalFormat and the TextView of the most recent loading
 * dialog. Some helpers call others: warnIfMobileNetwork uses getNetworkType, parseQueryParams uses
 * extractQuery, and unzipFile runs checkEntryInsideDir on each entry before writing it. Many
 * methods catch exceptions, print them and return a fallback such as null, an empty string or
 * false, while getCachedFile, createTempPngFile and unzipFile throw to the caller.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.fzenglish.FZBook;
import com.dalritro.ierp.frame.BasePayWebview;
import com.dalritro.ierp.me.LoginActivity;
import com.neusoft.neuchild.epubreader.util.UnZipUtils;
import com.tencent.open.utils.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.ByteArrayBuffer;

public class AppUtils {
	public static String logTag = "pt";

	/**
	 * Group 1 captures the text between "v=" and ".mp4", and the host must start with one of the
	 * three listed prefixes.
	 */
	public static final String WATCH_URL_PATTERN = "http://(?:www|video|test).videosite.example/watch\\?v=([\\S]+)\\.mp4";
	/**
	 * Group 1 captures the text between "/video/play/" and ".view", after any host ending in the
	 * given domain.
	 */
	public static final String PLAY_URL_PATTERN = "http://.+videosite.example/video/play/([\\S]+)\\.view";

	public static final String NET_TAG = "ierp_net";

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Created on the first call to getBitmapCache and shared by every caller for the life of the
	 * process.
	 */
	private static LruCache<String, Bitmap> bitmapCache;
	
	/**
	 * A single worker thread, so tasks passed to runInBackground run one at a time in submission
	 * order, and a slow task delays every task queued after it.
	 */
	private static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	
	public static LruCache<String, Bitmap> getBitmapCache() {
		if (bitmapCache == null) {
			// The limit is one eighth of the VM's maximum heap in bytes. With a 256 MB heap the
			// cache holds about 32 MB of bitmaps before it evicts the least recently used entry.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
			bitmapCache = new LruCache<String, Bitmap>(maxMemory) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Reports each entry's size in bytes (row bytes times height) so it is
					// measured in the same unit as the byte limit above.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		return bitmapCache;
	}

	/**
	 * Reads the whole response body into memory. Any failure, including a bad URL, a connect
	 * timeout of more than 6 seconds or a network call made on the main thread, is printed and
	 * gives null, so callers must check for null.
	 */
	public static byte[] downloadBytes(String url) {
		byte[] result = null;

		try {
			URL httpUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			InputStream is = conn.getInputStream();

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			byte[] buffer = new byte[512];
			int read = 0;
			while ((read = is.read(buffer)) != -1) {
				baf.append(buffer, 0, read);
			}
			result = baf.toByteArray();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Formats the current time with the default locale. An invalid pattern is printed and gives an
	 * empty string.
	 */
	public static String formatNow(String pattern) {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			result = sdf.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the pattern is invalid or the text does not parse. SimpleDateFormat is
	 * lenient by default, so out-of-range fields roll over, for example month 13 becomes January
	 * of the next year.
	 */
	public static Date parseDate(String date, String pattern) {
		Date result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			result = sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the fixed pattern "yyyy-MM-dd HH:mm:ss" in the default time zone. Unlike the other
	 * formatters, it returns null rather than an empty string on failure.
	 */
	public static String formatTimestamp(long timestamp) {
		String result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			result = sdf.format(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String formatDate(String pattern, Date date) {
		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			result = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Encodes the text with the platform default charset, so non-ASCII input can hash differently
	 * from md5Hex2, which always uses UTF-8. If MD5 is missing, the exception message is returned
	 * instead of a hash.
	 */
	public static String md5Hex(String src) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(src.getBytes());
			byte[] bs = md5.digest();
			StringBuffer sn = new StringBuffer("");
			int v;
			for (int n = 0; n < bs.length; n++) {
				v = bs[n];
				// Java bytes are signed. Adding 256 maps them to 0–255, so a byte of -2 becomes
				// 254 and prints as "fe".
				if (v < 0)
					v += 256;
				// Pads single-digit values so each byte takes two hex characters, for example 5
				// becomes "05", giving a 32-character result.
				if (v < 16)
					sn.append("0");
				sn.append(Integer.toHexString(v));
			}
			Log.i("CreatorMD5", sn.toString());
			return sn.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Null and zero both give "00:00". Otherwise the value is split into whole minutes and
	 * leftover seconds, so 125 becomes "02:05" and 3725 becomes "62:05", because minutes are not
	 * capped at 59.
	 */
	public static String formatDuration(Integer duration) {
		if (duration == null || 0 == duration) {
			return "00:00";
		} else {
			int minuteCount = duration / 60;
			int secondCount = duration % 60;
			return String.format("%02d:%02d", minuteCount, secondCount);
		}
	}
	
	/**
	 * Builds the resume-playback message from a seconds count, so 125 gives 2 minutes 5 seconds.
	 */
	public static String formatLastWatchedTime(int seconds){
		int min = seconds / 60;
		int sec = seconds % 60;
		return String.format("您上次观看到 %d分 %d秒，即将为您续播", min,sec);
	}
	
	/**
	 * Keeps only the first and last characters with three asterisks between them, so "abcd"
	 * becomes "a***d". Null and strings of one or two characters come back unchanged.
	 */
	public static String maskMiddle(String name) {
		if(name == null || name.length() <= 2){
			return name;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(name.charAt(0)).append("***").append(name.charAt(name.length()-1));
		return sb.toString();
	}
	
	public static String formatMegabytes(long byteSize){
		// Integer division drops the fraction, so 1.5 MB shows as "1M" and anything under 1 MB
		// shows as "0M".
		return (int)(byteSize/(1024*1024)) + "M";
	}

	/**
	 * Applies form encoding to the whole string, so separators are escaped as well and spaces
	 * become '+'. For example, "a b/c" becomes "a+b%2Fc". Null and empty input come back
	 * unchanged.
	 */
	public static String urlEncode(String originalUrl) {
		if (TextUtils.isEmpty(originalUrl)) {
			return originalUrl;
		}
		try {
			return URLEncoder.encode(originalUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return originalUrl;
		}
	}

	/**
	 * Only null and "" are replaced. A string of spaces is returned as is, unlike trimToEmpty.
	 */
	public static String emptyIfBlank(String originalString) {
		if (TextUtils.isEmpty(originalString)) {
			return "";
		} else {
			return originalString;
		}
	}
	
	
	/**
	 * Overwritten by every showLoadingDialog call, so it points at the message view of the most
	 * recently shown dialog, which lets callers change that text while it is on screen.
	 */
	public static TextView loadingTextView = null;

	// 显示大的loading
	public static Dialog showLoadingDialog(Context context) {
		String msg = context.getResources().getString(R.string.loading_text);
		return showLoadingDialog(context,msg);
	}
	
	// 显示大的loading
	public static Dialog showLoadingDialog(Context context,boolean cancel) {
		String msg = context.getResources().getString(R.string.loading_text);
		return showLoadingDialog(context,msg,cancel);
	}

	// 显示大的loading
	public static Dialog showLoadingDialog(Context context, String msg) {
		// The view is inflated without a parent and attached only after show(), so the dialog's
		// own style (R.style.LoadingDialog) controls the window.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.dialog_loading_img);

		TextView tv = (TextView) view.findViewById(R.id.dialog_imgv_blow);
		tv.setText(msg);
		loadingTextView = tv;

		Animation progressDialog = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		progressDialog.setInterpolator(lin);
		img.startAnimation(progressDialog);
		Dialog dialog = new Dialog(context, R.style.LoadingDialog);
		// Marked non-cancelable, yet the key listener below still cancels the dialog when key code
		// 4 is released (action 1), the back key according to the existing comment. Other ways of
		// dismissing it, such as touching outside, stay blocked.
		dialog.setCancelable(false);
		dialog.show();

		dialog.setContentView(view);
		dialog.setOnKeyListener( new DialogInterface.OnKeyListener()
		{ //监听返回键
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) { if (keyCode == 4 && keyEvent.getAction() == 1) { dialogInterface.cancel(); } return false;
			} });
		return dialog;
	}

	// 显示大的loading
	public static Dialog showLoadingDialog(Context context, String msg,boolean cancel) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.dialog_loading_img);

		TextView tv = (TextView) view.findViewById(R.id.dialog_imgv_blow);
		tv.setText(msg);
		// An empty or null message hides the text row completely, so only the spinning image
		// shows.
		if(TextUtils.isEmpty(msg)){
			tv.setVisibility(View.GONE);
		}
		loadingTextView = tv;

		Animation progressDialog = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		progressDialog.setInterpolator(lin);
		img.startAnimation(progressDialog);
		Dialog dialog = new Dialog(context, R.style.LoadingDialog);
		// Here the caller's flag decides whether back and outside touches dismiss the dialog. No
		// key listener is added, unlike the two-argument version.
		dialog.setCancelable(cancel);
		dialog.show();
		dialog.setContentView(view);
		return dialog;
	}

	// 普通的简单提示
	public static void showShortToast(String msg, Context context) {
		// A null context is ignored silently, so callers that may outlive their screen can call
		// this without checking first.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(String msg, Context context) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	// 获得从网络上缓存下来的文件，本地不存在时下载
	public static File getCachedFile(String fileUrl, String folder) throws Exception {
		// Keeps the last path segment without its extension, so ".../img/cover.jpg" gives "cover".
		// A URL with no slash followed later by a dot is left whole and becomes the file name.
		String fileName = fileUrl.replaceAll("\\S+/([^/]+)\\.[\\S]+$", "$1");
		FileManager fm = new FileManager();

		String filePath = fm.getAppRootDir() + folder + File.separatorChar + fileName;
		File result = new File(filePath);

		// A file already at the expected path is reused without any freshness check. Only a
		// missing file triggers a download through FileManager, and failures from it propagate to
		// the caller.
		if (result.exists()) {
			return result;
		} else {
			String downDir = fm.getAppSubPath(folder);
			return fm.downloadFileToDir(downDir, fileName, fileUrl);
		}
	}

	/**
	 * Only builds the path under the "img" folder, using the same name rule as getCachedFile. It
	 * does not check that the file exists or download it, and it returns null if FileManager
	 * cannot give the root directory.
	 */
	public static String getCachedImagePath(String imageUrl) {
		String fileName = imageUrl.replaceAll("\\S+/([^/]+)\\.[\\S]+$", "$1");
		String result = null;
		try {
			FileManager fm = new FileManager();
			result = fm.getAppRootDir() + "img" + File.separatorChar + fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns a File object named after the current millisecond timestamp. Nothing is created on
	 * disk until the caller writes to it.
	 */
	public static File createTempPngFile() throws Exception {
		FileManager fm = new FileManager();
		String fullName = fm.getAppRootDir() + System.currentTimeMillis() + ".png";
		return new File(fullName);
	}

	/**
	 * 逐步降低JPEG质量压缩图片，直到不超过指定大小
	 * @param bitmap 原始图片bitmap
	 * @param size 目标大小(KB)
	 * @return 压缩后的bitmap
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int size) {
		// 创建一个byte array输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// 开始压缩，第二个参数是picture的质量，范围是0~100
		// 0 得到picture最小尺寸
		// 100 picture图像最好/ 输出到 baos
		int quality = 100;
		// This first pass at quality 100 measures the full-quality size. If it is already within
		// the limit, the loop never runs.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// 判断压缩后picture的大小
		while (baos.toByteArray().length / 1024 > size && quality > 0) {
			// 重置baos，即请空baos
			baos.reset();
			// 按当前质量压缩，将压缩后的图片保存到baos中
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Quality is lowered only after each compress, so a 10 KB target tries 100, 100, 80,
			// 60, 40 and 20. The loop stops once the result fits, or when quality reaches 0 after
			// the pass at 20, so the output can still be above the target.
			quality -= 20;
		}
		// Sizes are compared in whole KB, so 10.9 KB counts as 10 and meets a 10 KB target. The
		// decoded bitmap is new, and the original is left untouched.
		ByteArrayInputStream byteAis = new ByteArrayInputStream(baos.toByteArray());
		// 生产新的图像bitmap
		return BitmapFactory.decodeStream(byteAis, null, null);
	}

	/**
	 * Anything under 60 seconds gives the fixed under-one-minute text. Otherwise minutes and
	 * seconds are shown, so 3725 gives 62 minutes 5 seconds.
	 */
	public static String formatWatchedTime(int watchedInSeconds) {
		if (watchedInSeconds < 60) {
			return "观看到 不足一分钟";
		} else {
			return "观看到 " + (watchedInSeconds / 60) + "分" + (watchedInSeconds % 60) + "秒";
		}
	}

	public static Bitmap compressBitmap(Bitmap bmp) {
		return compressBitmap(bmp, 10);
	}

	public static String stripExtension(String fileName) {
		// The first group is greedy, so only the last extension is removed: "a.b.c" becomes "a.b".
		// Names without a dot come back unchanged.
		return fileName.replaceAll("([\\S]+)\\.[\\S]+$", "$1");
	}

	public static void startActivityWithExtra(Context context, Class intentActivityClass, String extraKey,
			String extraValue) {
		Intent intent = new Intent(context, intentActivityClass);
		// The extra is added only when a key is given, so passing a null or empty key just opens
		// the activity.
		if (!TextUtils.isEmpty(extraKey)) {
			intent.putExtra(extraKey, extraValue);
		}
		context.startActivity(intent);
	}

	public static void startActivityWithExtras(Context context, Class intentActivityClass, String extraKey,
			String extraValue, String extraKey2, Integer extraValue2) {
		Intent intent = new Intent(context, intentActivityClass);
		intent.putExtra(extraKey, extraValue);
		intent.putExtra(extraKey2, extraValue2);
		context.startActivity(intent);
	}

	public static boolean isValidPhone(String account) {
		// Checks length only: any 11-character string passes, digits or not. The stricter digit
		// check is in isValidAccount.
		return (!TextUtils.isEmpty(account)) && (account.length() == 11);
	}

	public static void showKeyboard(final View viewFocus) {
		// Waits 300 ms on a new Timer thread, giving the view time to be laid out and focused
		// before the input method is asked to show.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) viewFocus.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (!inputManager.isActive(viewFocus)) {
					inputManager.showSoftInput(viewFocus, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Log.i("input", "is activity,return;");
				}
				// Runs whichever branch was taken above, so the keyboard's shown or hidden state
				// is flipped after the show request.
				inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public static void hideKeyboard(View viewFocus) {
		InputMethodManager inputManager = (InputMethodManager) viewFocus.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(viewFocus.getApplicationWindowToken(), 0);
	}
	/**
	 * 隐藏软键盘
	 * @param activity 当前activity
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Does nothing when no view has focus or the focused view is not yet attached to a window,
		// which avoids a null token.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static String randomToken() {
		// The token comes from a random number in 0–9999 turned into its decimal string. Its bytes
		// are then hex-encoded by AesUtil, so there are at most 10000 distinct values.
		byte[] bytes = String.valueOf((new Random()).nextInt(10000)).getBytes();
		return AesUtil.bytesToHex(bytes);
	}

	public static Bitmap decodeSampledFile(String pathName, int inSampleSize) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass decodes bounds only and allocates no pixels. The real decode below then uses
		// the fixed sample size.
		BitmapFactory.decodeFile(pathName, options);

		// A sample size of 4 decodes every fourth pixel in each direction, so a 2000x1000 image
		// becomes 500x250, using one sixteenth of the memory.
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, options);
	}

	public static Bitmap decodeSampledFile(String pathName) {
		return decodeSampledFile(pathName, 4);
	}

	public static Bitmap decodeSampledBytes(byte[] bytes) {
		return decodeSampledBytes(bytes, 4);
	}

	public static Bitmap decodeSampledBytes(byte[] data, int inSampleSize) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static void runInBackground(Runnable task){
		singleExecutor.execute(task);
	}
	
	// 判断用户输入的用户名是邮箱，还是手机号
	public static boolean isValidAccount(String account) {
		if (account.matches("\\d{11}")) {
			return true;
		} else if (account.matches("(?i)[a-z0-9_.-]+@([a-z0-9_-]+\\.)+[a-z]{2,3}")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @effect 获取当前手机接入网络类型
	 * @param context
	 * @return int:-1 未知网络,0 wifi网络, 1为移动网络, 无网络情况为2
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is examined. When it is connected but its type name is neither
		// WIFI nor MOBILE, for example Ethernet, the result is -1.
		NetworkInfo wifi = con.getActiveNetworkInfo();
		if (wifi != null && wifi.isConnected()) {
			String typeName = wifi.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				return 0;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				Proxy.getDefaultHost();
				return 1;
			}
			return -1;
		} else {
			return 2;
		}
	}

	public static void warnIfMobileNetwork(Context context) {
		int netType = getNetworkType(context);
		// Only code 1 triggers the warning. Wi-Fi, unknown and no-network states stay silent.
		if (netType == 1) {
			showShortToast("您当前处于移动数据网络,观看视频将会耗费数据流量~", context);
		}
	}

	public static PackageInfo getPackageInfo2(Context context) {
		try {
			// Returns null when the package manager cannot find this app's own package, so callers
			// must check for null before reading the version fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Reports whether Wi-Fi could be used, not whether it is connected right now. The same
		// holds for the mobile check below.
		NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mNetworkInfo != null)
			return mNetworkInfo.isAvailable();
		else
			return false;
	}

	public static boolean isMobileAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mNetworkInfo != null)
			return mNetworkInfo.isAvailable();
		else
			return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Checks only the active network, and no active network gives false.
		NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		} else {
			return false;
		}
	}

	public static Map<String, String> parseQueryParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		String queryString = extractQuery(url);
		if (queryString == null) {
			return params;
		}
		String[] kvPairs = queryString.split("[&]");
		for (String kv : kvPairs) {
			// In "a=b=c" the value is only "b". A trailing '=' gives a single element because
			// split drops trailing empty strings, so the key maps to "".
			String[] v = kv.split("[=]");
			if (v.length > 1) {
				params.put(v[0], v[1]);
			} else {
				// Skips empty pieces produced by "&&" or a leading '&'.
				if (!"".equals(v[0])) {
					params.put(v[0], "");
				}
			}
		}
		return params;
	}
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	private static String extractQuery(String url) {
		// Splits on every '?', so only the text between the first and second '?' is returned. Any
		// '#fragment' stays in the last value.
		String normUrl = url.trim().toLowerCase();
		String[] splits = normUrl.split("[?]");
		return (normUrl.length() > 1) && splits.length > 1 && splits[1] != null ? splits[1] : null;
	}

	public static void displayImage(String imageUrl, ImageView imgView,int errorImageId){
		// Caches in memory and on disk, and shows the given resource when loading fails.
		DisplayOptions options = new DisplayOptions.Builder()
				.showImageOnFail(errorImageId)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, imgView, options);
	}

	public static void displayImage(String imageUrl, ImageView imgView){
		DisplayOptions options = new DisplayOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, imgView, options);
	}

	public static void displayImage(String imageUrl, ImageView imgView,int defaultDrawbaleId,int errorImageId){
		DisplayOptions options = new DisplayOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.setPlaceholder(defaultDrawbaleId)
				.showImageOnFail(errorImageId)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, imgView, options);
	}

	//设置图片限制大小

	public static void displayImageWithSize(String imageUrl, final ImageView imgView,int defaultDrawbaleId,int errorImageId,int newSizeNub,int newSizeNub2){
		// Clears the old image first so a recycled view does not briefly show a stale picture. If
		// loading fails, the view stays empty.
		imgView.setImageBitmap(null);
		DisplayOptions options = new DisplayOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageSize imageSize = new ImageSize(newSizeNub,newSizeNub2);
		// Loads at the requested size and sets the bitmap only in onLoadingComplete. Failed or
		// cancelled loads leave the view cleared.
		ImageLoader.getInstance().loadImage(imageUrl, imageSize, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imgView.setImageBitmap(loadedImage);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * 跳转设置界面
	 * @param context 上下文
	 */
	public static void openAppSettings(Context context) {
		Intent intent = new Intent();
		// NEW_TASK lets this start from a non-Activity context such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// Opens this package's app-details screen. The package name comes from Global rather
			// than from the context passed in.
			intent.setData(Uri.fromParts("package", Global.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", Global.getPackageName());
		}
		context.startActivity(intent);
	}

	/**
	 * 检查读写权限
	 * @param context 上下文
	 * @return true:已赋权 false:未赋权
	 */
	public static boolean checkStoragePermission(Context context){
		// Only reports the state and shows a toast. It never requests the permission, so the user
		// has to grant it in system settings. The camera and audio checks below follow the same
		// rule.
		if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			AppUtils.showShortToast("未设置应用读写权限, 请在应用设置中开启!",context);
			return false;
		}
		return true;
	}
	/**
	 * 检查相机权限
	 * @param context 上下文
	 * @return true:已赋权 false:未赋权
	 */
	public static boolean checkCameraPermission(Context context){
		if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			AppUtils.showShortToast("未设置应用拍照权限, 请在应用设置中开启!",context);
			return false;
		}
		return true;
	}
	/**
	 * 检查录音权限
	 * @param context 上下文
	 * @return true:已赋权 false:未赋权
	 */
	public static boolean checkRecordPermission(Context context){
		if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			AppUtils.showShortToast("未设置应用录音权限, 请在应用设置中开启!",context);
			return false;
		}
		return true;
	}

	public static void hideKeyboard(Activity activity ,View view){
		InputMethodManager inputMethodManager = (InputMethodManager)activity.
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the given view's window token. If the view is not attached, the token is null and
		// no keyboard is hidden.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String formatMegabytes2(long byteSize) {
		return (int)(byteSize/(1024*1024)) + "M";
	}
	/**
	 * Shared by all formatSpeed calls and always gives two decimal places.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Zero gives "". Values above 1 MiB show as megabytes, so 1572864 gives "1.50M/S", while
	 * exactly 1048576 falls through to "1024KB/S". Smaller values use whole KB, so 1500 gives
	 * "1KB/S".
	 */
	public static String formatSpeed(long net) {
		if(net == 0){
			return "";
		}
		if(net > 1024*1024){
			return decimalFormat.format((net/1024/1024.0)) + "M/S";
		}else{
			return (net/1024) + "KB/S";
		}
	}
	
	public static void openMembershipPage(Context context){
		ApiClient apiClient = new ApiClient();
		// Fixed member type 1. buildUrlWithToken adds the login token so the payment web view can
		// identify the user.
		String url = apiClient.buildUrlWithToken("/appBuyCredits.view?memberTypeId=" + 1);
		Intent intent = new Intent(context, BasePayWebview.class);
		intent.putExtra("title", "星云会员");
		intent.putExtra("url", url);

		context.startActivity(intent);		
	}

	public static void openPayPage(Context context,String title,int memberType,Object payTopic,String payType){
		ApiClient apiClient = new ApiClient();
		// For memberType 2 and payType "vip", the path is
		// "/appBuyCredits.view?memberTypeId=2&productName=vip". payType is appended without
		// encoding.
		String path = "/appBuyCredits.view?memberTypeId=" + memberType +"&productName="+payType;
		// Type 9 requires payTopic to be an FZBook, because its id is added as topicId. Any other
		// object throws ClassCastException here.
		if(9==memberType){
			FZBook fzbook = (FZBook)payTopic;
			path+="&topicId="+fzbook.getId();
		}
		String url = apiClient.buildUrlWithToken(path);
		Intent intent = new Intent(context, BasePayWebview.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		// payTopic must be Serializable or null, otherwise this cast throws for every member type.
		intent.putExtra("data", (Serializable)payTopic);
		intent.putExtra("memberType", memberType);

		context.startActivity(intent);
	}

	/**
	 * Returns true when the user is logged in. Otherwise it opens the login screen, shows a toast
	 * and returns false, so callers should stop the guarded action on false.
	 */
	public static boolean requireLogin(Context context) {
		if(AppPreferences.getInstance().isLoggedIn()){
			return true;
		}else{	
			Intent intent = new Intent(context,LoginActivity.class); 
			context.startActivity(intent);
			AppUtils.showShortToast("请先登录", context);
			return false;
		}
	}
	public static int unzipFile(String zipFileString, String outPathString) throws IOException {
		(new File(outPathString)).mkdir();
		File file = new File(zipFileString);
		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		byte[] buffer = new byte[1024];
		while (entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) entries.nextElement();
			// Each entry is checked before anything is written, so an entry whose name leads
			// outside the output directory throws an IOException and ends the extraction.
			checkEntryInsideDir(outPathString, ze.getName());
			if (ze.isDirectory()) {
				Log.d("upZipFile", "ze.getName() = " + ze.getName());
				String dirstr = outPathString + File.separator + ze.getName();
				// Directory names are re-decoded from ISO-8859-1 bytes as GB2312 before creation.
				// File names go through UnZipUtils.getRealFileName instead.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
				Log.d("upZipFile", "str = " + dirstr);
				(new File(dirstr)).mkdir();
				continue;
			}
			Log.d("upZipFile", "ze.getName() = " + ze.getName());
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(UnZipUtils.getRealFileName(outPathString, ze.getName())));

			BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(ze));
			int readLen = 0;
			while ((readLen = bis.read(buffer, 0, 1024)) != -1) {
				bos.write(buffer, 0, readLen);
			}
			bis.close();
			bos.close();
		}
		zipFile.close();
		// Always returns 0 on success. Failures are reported only by the thrown IOException.
		return 0;
	}

	private static void checkEntryInsideDir(String baseDir, String entryName) throws IOException {
		File base = new File(baseDir);
		// With an empty base, the entry name is resolved against the working directory instead.
		File target = baseDir.length() == 0 ? new File(entryName) : new File(base, entryName);
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Adding the separator keeps a sibling such as "/out2" from passing as inside "/out". For
		// example, entry "../x" under "/out" resolves to "/x" and is rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + entryName);
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Uses the drawable's intrinsic size, so drawables that report -1, such as plain colors,
		// make createBitmap throw. Opaque drawables get the smaller RGB_565 format without alpha.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	// scale图像的通用方法
	public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		// The final true turns on bilinear filtering. The aspect ratio is not preserved, so the
		// caller must pass matching dimensions.
		return Bitmap.createScaledBitmap(origin, newWidth, newHeight, true);
	}


	public static String md5Hex2(String str) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		try {
			digest.update(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		byte[] md5Bytes = digest.digest();
		StringBuilder hexValue = new StringBuilder(
				md5Bytes.length * 2);
		for (byte md5Byte : md5Bytes) {
			// Masking with 0xff turns the signed byte into 0–255, the same result md5Hex gets by
			// adding 256.
			int val = ((int) md5Byte) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}

	public static String md5UpperHex(String data) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] temp = data.getBytes();
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(temp);
			byte[] md5Bytes = md.digest();
			int k = 0;
			char str[] = new char[md5Bytes.length * 2];
			for (int i = 0; i < md5Bytes.length; i++) {
				byte byte0 = md5Bytes[i];
				// The >>> applies before &, and the mask drops the sign-extended high bits, so
				// byte -1 gives index 15 ('F') for both nibbles.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	//保存图片并通知媒体库扫描
	public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
		boolean result = false;

		// The folder is created with mkdir, which makes one level under the external storage root.
		// The file name is the millisecond timestamp plus ".jpg".
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "dearxy";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		String extension = ".jpg";
		String name = System.currentTimeMillis() + extension;
		File imageFile = new File(file, name);

		try {
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					outputStream);
			outputStream.flush();
			outputStream.close();
			Uri fileUri = Uri.fromFile(imageFile);
			Intent intent = new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
			// Asks the media scanner to index the new file so it shows up in gallery apps.
			context.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The result reflects whether compress succeeded. An IOException while writing returns
		// false earlier.
		if (result) {
			return true;
		}
		return false;
	}

	public static Uri getFileUri(Context context, String filePath){
		File file = new File(filePath);
		Uri fileUri = null;
		if(Build.VERSION.SDK_INT>=24){
			fileUri = FileProvider.getUriForFile(context,"com.dalritro.ierp.fileprovider" , file);
		}else{
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}

	public static boolean isValidPassword(String pw) {
		// Accepts 8–16 letters or digits, but not all digits and not all letters. "abc12345"
		// passes, while "12345678", "abcdefgh" and "abc_1234" fail.
		String regex = "(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(pw);
		return m.matches();
	}
}

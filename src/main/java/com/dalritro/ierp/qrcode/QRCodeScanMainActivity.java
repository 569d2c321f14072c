/*
 * Scans a QR code, either from the camera preview or from a picked JPEG image, and opens a
 * matching video link in PlayerVideoActivity. initCamera opens the camera once the preview surface
 * exists, either in onResume or later in surfaceCreated, and creates a CaptureActivityHandler to
 * drive decoding; onPause quits that handler and closes the driver. A camera result arrives in
 * handleDecode. An image result goes through onActivityResult, getPathFromUri and decodeQRCode on
 * a worker thread. Both paths beep and vibrate and end in handleResult, which extracts the video
 * id or shows a format error.
 */
package com.dalritro.ierp.qrcode;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritro.ierp.R;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.qrcode.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.AutoFinishTimer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import unnamed.BitmapLuminanceSource;
import unnamed.CameraManager;
import unnamed.CaptureActivityHandler;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import unnamed.AppUtils;
import com.google.zxing.Result;

/**
 * Initial the camera
 */
public class QRCodeScanMainActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	
	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Whether the preview surface currently exists; it decides whether onResume opens the camera
	 * at once or waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private AutoFinishTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.1f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private TextView toastView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_capture);

		// CameraManager must be initialised before initCamera and onPause call
		// CameraManager.get().
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		toastView = (TextView) findViewById(R.id.qrcode_toast);

		ImageButton cameraButton = (ImageButton) findViewById(R.id.base_topbar_left_btn);
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.base_topbar_right_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openImagePicker();
					}
				});

		hasSurface = false;
		inactivityTimer = new AutoFinishTimer(this);
		// The hint text is shown only when the launching intent sets showToast to true.
		if (!getIntent().getBooleanExtra("showToast", false)) {
			toastView.setVisibility(View.GONE);
		}

	}

	private void openImagePicker() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/jpeg");
		// The request code is 0; onActivityResult checks only the result code.
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived a pause, the camera is reopened at once; otherwise this activity
		// registers as the surface callback and initCamera runs from surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only when the ringer is in normal mode; silent and vibrate modes skip the
		// sound.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		// The capture handler is quit and cleared before the driver closes, so the next initCamera
		// creates a new one.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Handler scan result:Play BEEP,VIBRATE and the screen of the
	 * application,Swith to the page of the result
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.restartTimer();
		playBeepAndVibrate();
		String result = obj.getText();
		// An empty decoded text counts as a failed scan and only shows a toast.
		if (result.equals("")) {
			Toast.makeText(this, "识别失败!", Toast.LENGTH_SHORT).show();
		} else {
			handleResult(result);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening the camera throws an IOException or RuntimeException, captureHandler stays
		// null. No camera decoding starts, and handleResult then sends no decode_failed message.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Only one capture handler exists at a time, although both onResume and surfaceCreated can
		// reach this point.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this,
					decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	private void initBeepSound() {
		// The player is built once and reused. If the raw beep resource fails to load, mediaPlayer
		// stays null and later scans play no sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set in onResume and never cleared here, so each result vibrates for
		// VIBRATE_DURATION ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A cancelled pick, or any result other than RESULT_OK, is ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 从相册返回的图片
		final Uri uri = data.getData();
		// Path lookup and decoding of the picked image run on a worker thread; the outcome is
		// shown on the main thread.
		if (uri != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String path = getPathFromUri(getApplicationContext(),
							uri);
					final Result result = decodeQRCode(path);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result == null) {
								Toast.makeText(getApplicationContext(), "图片无法识别！",
										Toast.LENGTH_SHORT).show();
							} else {
								// Beep and vibration happen only for a decoded image; an image
								// that cannot be decoded only gets a toast.
								playBeepAndVibrate();
								String qrcodeString = convertCharset(result
										.toString());
								handleResult(qrcodeString);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 从 Uri 获取文件路径
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String path;
		// A content URI is resolved through the provider's _data column and a file URI gives its
		// path directly. Any other scheme yields null, which decodeQRCode treats as unreadable.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		} else {
			path = null;
		}

		return path;
	}

	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };

		try {
			// Returns the _data value of the first row, or null when the query gives no cursor or
			// no rows; the finally block closes the cursor on both paths.
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	private String convertCharset(String stringExtra) {
		try {
			// If every character fits in ISO-8859-1, the text is re-read as GB2312 from its
			// ISO-8859-1 bytes; otherwise it is returned unchanged. An unsupported encoding yields
			// an empty string, which handleResult rejects as a format error.
			Charset utf8_charset = Charset.forName("ISO-8859-1");
			CharsetEncoder encoder = utf8_charset.newEncoder();
			boolean canEncode = encoder.canEncode(stringExtra);
			if (canEncode) {
				stringExtra = new String(stringExtra.getBytes("ISO-8859-1"),
						"GB2312");
				Log.i("1234      ISO8859-1", stringExtra);
			} else {
				Log.i("1234      stringExtra", stringExtra);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stringExtra = "";
		}
		return stringExtra;
	}

	/**
	 * 按 h / outH 的比例采样解码图片
	 */
	private Bitmap decodeSampled(String filePath, BitmapFactory.Options opts, int h, int outH) {
		// The sample size is the integer ratio of source height to target height, and at least 1.
		// A 1200-pixel tall image with target 200 gives 6; a 150-pixel image gives 0, which
		// becomes 1.
		int s = (int) ((float) h / (float) outH);
		opts.inSampleSize = s <= 0 ? 1 : s;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * 解析二维码
	 */
	protected Result decodeQRCode(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		Result r = null;
		// 可以解析的编码类型
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the bounds into opts, giving the source height h.
		// inJustDecodeBounds is then cleared so that decodeSampled returns real bitmaps.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		int h = opts.outHeight;
		// Target heights 200, 250 and 300 are tried in turn. The first successful decode is
		// returned, and if all three throw NotFoundException the method returns null.
		int targetHeight = 200;
		// 扫描二维码/条形码的解码器
		MultiFormatReader reader = new MultiFormatReader();
		while (targetHeight <= 300) {
			Log.e("", "now config is " + targetHeight);
			Bitmap sampled = decodeSampled(filePath, opts, h, targetHeight);
			// The target advances before the null check, so a failed bitmap decode still moves on
			// to the next size instead of looping forever.
			targetHeight += 50;
			if (sampled == null) {
				continue;
			}
			BitmapLuminanceSource source = new BitmapLuminanceSource(sampled);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				// 调用解码接口，解析图片
				r = reader.decode(binaryBitmap, hints);
				return r;
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Two link forms are accepted, and capture group 1 becomes the video id sent as videoParam.
	 * Any other text, or an empty id, shows an error and, while the camera is scanning, sends
	 * decode_failed to the capture handler after 3000 ms.
	 */
	private void handleResult(String resultString) {
		String uuid = null;
		if (!TextUtils.isEmpty(resultString) && resultString.matches("http://(?:www|video|test).qrplay.example/watch\\?v=([\\S]+)\\.mp4")) {
			uuid = resultString.replaceAll("http://(?:www|video|test).qrplay.example/watch\\?v=([\\S]+)\\.mp4", "$1");
		} else if (!TextUtils.isEmpty(resultString) && resultString.matches("http://.+qrplay.example/video/play/([\\S]+)\\.view")) {
			uuid = resultString.replaceAll("http://.+qrplay.example/video/play/([\\S]+)\\.view", "$1");
		} else {
			AppUtils.showShortToast("二维码格式错误!", this);
			if (getCaptureHandler() != null) {
				getCaptureHandler().sendEmptyMessageDelayed(R.id.decode_failed, 3000);
			}
			return;
		}
		
		if (TextUtils.isEmpty(uuid)) {
			AppUtils.showShortToast("二维码格式错误!", this);
			if (getCaptureHandler() != null) {
				getCaptureHandler().sendEmptyMessageDelayed(R.id.decode_failed, 3000);
			}
			return;
		}
		
		Intent intent = new Intent(this, PlayerVideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("videoParam", uuid);
		intent.putExtras(mBundle);
		this.startActivity(intent);
	}

}

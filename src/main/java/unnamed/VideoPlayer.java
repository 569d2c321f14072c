/*
 * Plays a network video on a SurfaceView, moves a SeekBar along with playback and reports events
 * to the screen's Handler. The surface callbacks own the MediaPlayer: surfaceCreated makes it, and
 * surfaceDestroyed saves the position and releases it, so prepareVideo, start, pause and resume
 * work only while the surface exists. After prepareAsync, onPrepared fits the surface to the video
 * and starts a one-second timer, whose ticks progressHandler turns into bar updates and deferred
 * seeks. Handler messages use what 0 for surface changed, 1 for position, 2 for duration, 3 for
 * saved position and 4 for error.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback {

	private static final String TAG = "Player";

	private Context context;
	private String videoUrl;
	private SeekBar seekBar;
	public MediaPlayer mediaPlayer; // 媒体播放器
	private SurfaceHolder surfaceHolder;
	// SurfaceHolder帮助我们监听SurfaceView的状态，并对其进行编辑
	private int videoWidth; // 视频的高度和宽度
	private int videoHeight;
	private Timer progressTimer = null; // 更新进度条的进度用的定时器
	private ProgressTimerTask progressTask;
	private Handler handler = null; // 更新界面用的handler，来源于播放界面。
	private int savedPosition;	// 退出播放前的播放位置。
	private boolean released = false;

	private int statusBarHeight = 0;	// 状态栏的高度。来源于播放界面。

	/** 代表屏幕大小的宽度值 */
	private int screenWidth;
	/** 代表屏幕大小的高度值 */
	private int screenHeight;

	public VideoPlayer(SurfaceView surfaceView, SeekBar seekBar, Handler handler) {

		context = surfaceView.getContext();
		this.seekBar = seekBar;
		surfaceHolder = surfaceView.getHolder();
		// The callback registered here is what later creates the MediaPlayer; until surfaceCreated
		// runs, mediaPlayer is null.
		surfaceHolder.addCallback(this);

		this.handler = handler;
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void startProgressTimer() {
		// The null check keeps a single timer running. release sets it back to null so that the
		// next onPrepared can start a fresh timer.
		if(progressTimer==null){
			progressTimer = new Timer();
			progressTask = new ProgressTimerTask();
			// The first tick runs immediately, then every 1000 ms on the Timer's own thread.
			progressTimer.schedule(progressTask, 0, 1000);// 每隔1秒执行一次
		}
	}

	public void setStatusBarHeight(int statusBarHeight) {

		this.statusBarHeight = statusBarHeight;
		Log.i(TAG, "收到状态栏高度："+statusBarHeight);
	}

	/**
	 * 得到状态栏的高度，如果没有取得就返回60.
	 */
	private int getStatusBarHeightOrDefault() {

		// Falls back to 60 when no height was set, or when 0 was set.
		if( statusBarHeight != 0 )
			return statusBarHeight;
		else
			return 60;
	}

	public void start() {
		
		mediaPlayer.start(); // 开始播放
	}

	/**
	 * 准备播放视频
	 */
	public void prepareVideo(String url) {

		try {
			this.videoUrl = url;
			// reset lets the same player load a new URL. onPrepared follows asynchronously once
			// preparation finishes.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, Uri.parse(videoUrl));
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Message 4 also covers calls made before the surface exists, when mediaPlayer is
			// still null.
			handler.sendEmptyMessage(4);	// 给出错误提示。
		}
	}

	public void pause() {

		mediaPlayer.pause();
	}

	public void resume(){
		mediaPlayer.start();
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Nulling the field makes the timer task, progressHandler and seekTo treat the player
			// as gone.
			mediaPlayer = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}
	
	private int bufferedPosition = 0;
	private int pendingSeek = 0;
	
	/**
	 * 快进，未缓冲到目标位置时先记下，稍后再跳。
	 */
	public void seekTo(int progressinSeconds) {

		// The target uses the units of bufferedPosition, milliseconds derived from the buffering
		// percentage. A target beyond what is buffered, or a call made while there is no player,
		// is stored in pendingSeek for progressHandler to apply on a later tick.
		if( bufferedPosition < progressinSeconds || mediaPlayer == null ) {
			Log.i(TAG, "还没缓冲好，啥也不干。");
			pendingSeek = progressinSeconds;
			return;
		}
		else {
			Log.i(TAG, "已经缓冲好了，直接跳过去。");
		}
		mediaPlayer.seekTo(progressinSeconds);
		// Clearing pendingSeek stops an older deferred seek from jumping back later.
		pendingSeek = 0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

		Log.i("mediaPlayer", "surface changed");
		handler.sendEmptyMessage(0);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
		Log.i("mediaPlayer", "surface created");
		// Clearing released lets the timer task and progressHandler work again with the new
		// player.
		released = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

		Log.w("mediaPlayer", "surface destroyed");
		// released is set before the release so that a timer tick already running returns early.
		released = true;
		if( mediaPlayer != null )
			savedPosition = mediaPlayer.getCurrentPosition();
		release();
		handler.obtainMessage(3, savedPosition).sendToTarget();
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		
	}

	private int prepareAttempts = 0;
	private int retryCount = 0;
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG, "is onpreared;");
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		if (videoHeight != 0 && videoWidth != 0) {

			int width = screenWidth;
			int height = screenHeight;
			
			Log.w(TAG, "videoWidth = " + videoWidth + ";videoHeight = "
					+ videoHeight + ",screenHeight - statusbar = " + height);

			// The screen size comes from setScreenSize or fitVideoToSize. If neither was called,
			// both are 0 and the surface keeps its size.
			if(width > 0 && height > 0){
				// Cross-multiplying compares aspect ratios. A 1080x1920 screen with a 1280x720
				// video gives 1280*1920 > 720*1080, so height becomes 720*1080/1280 = 607 and the
				// width stays 1080.
				if (videoWidth * height > videoHeight * width) {
					height = videoHeight * width / videoWidth;
				} else if (videoWidth * height  < videoHeight * width) {
					width = videoWidth * height / videoHeight;
				}
				
				Log.i(TAG, "real videoWidth = " + width + ";videoHeight = "
						+ height);

					surfaceHolder.setFixedSize(width, height);
			}
			
			startProgressTimer();	// 开启进度条。
			mp.start();	// 开始播放。
		}
		else {
			
			mp.start();	// 开始播放。
		} 
		Log.i("mediaPlayer", "视频预加载完毕，onPrepared" + mediaPlayer.getDuration());
		Message msg = Message.obtain();
		// Message 2 carries the duration in milliseconds as its obj.
		msg.obj = mediaPlayer.getDuration();	// 总长度。
		msg.what = 2;
		handler.sendMessage(msg);

	}

	class ProgressTimerTask extends TimerTask {

		private ProgressTimerTask() {}

		@Override
		public void run() {

			if (mediaPlayer == null) return;
			else if( released ) {
				Log.w(TAG, "player被中止，任务return；");
				return;
			}

			// 判断进度条是否拖动若拖动则不由播放进度来控制进度条
            if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                progressHandler.sendEmptyMessage(0);
            }
		}
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructed this
	 * VideoPlayer.
	 */
	Handler progressHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			if (mediaPlayer == null) return;

			else if( released ) {
				Log.w(TAG, "player被中止，任务return；");
				return;
			}
			else 
				if ( pendingSeek > 0 ) {
					
					// A deferred seek is applied on the next tick without checking the buffer
					// again.
					mediaPlayer.seekTo(pendingSeek);
					pendingSeek = 0;
				}

			int position = mediaPlayer.getCurrentPosition(); // 当前播放的位置
			int duration = mediaPlayer.getDuration(); // 总时长
			if (duration > 0) {
				// Scales by the bar's max: with max 1000, position 30000 ms and duration 120000
				// ms, the progress is 250. The long cast keeps max times position from overflowing
				// an int.
				long pos = (long) seekBar.getMax() * position / duration;
				seekBar.setProgress((int) pos);
                handler.obtainMessage(1, position).sendToTarget();
			}
		}
	};

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {

		// Buffering is recorded only while the video is playing, so updates during a pause leave
		// bufferedPosition unchanged.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {

			seekBar.setSecondaryProgress(bufferingProgress); // 设置进度条的次要进度，表示视频的缓冲进度，注意progress （为播放进度）必须小于bufferingProgress(缓冲进度)
																// ，否则不会显示次要进度

			bufferedPosition = (int) ((long) bufferingProgress * mediaPlayer.getDuration() / 100.0);
		}
	}
	
	/**
	 * 适应容器视频大小。
	 */
	public void fitVideoToSize(int screenWidth,int screenHeight){
		
		if (mediaPlayer == null) {
			return;
		}
		// The size is stored first so a later onPrepared uses it too. The fitting below changes
		// only the parameters and leaves the stored size unscaled.
		setScreenSize(screenWidth, screenHeight);
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		if (videoHeight != 0 && videoWidth != 0) {

			Log.w(TAG, "videoWidth = " + videoWidth + ";videoHeight = "
					+ videoHeight + ",screenHeight - statusbar = " + screenHeight);

			if(screenWidth > 0 && screenHeight > 0){
				
				if (videoWidth * screenHeight > videoHeight * screenWidth) {
				screenHeight = videoHeight * screenWidth / videoWidth;
				} else if (videoWidth * screenHeight  < videoHeight * screenWidth) {
				screenWidth = videoWidth * screenHeight / videoHeight;
				}
				
				Log.i(TAG, "real videoWidth = " + screenWidth + ";videoHeight = "
						+ screenHeight);

					surfaceHolder.setFixedSize(screenWidth, screenHeight);
			}
		}
	}

	/**
	 * 设置屏幕大小
	 */
	public void setScreenSize(int screenWidth, int screenHeight) {

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		Log.i(TAG, "set WH,W = " + screenWidth + ";H = "
				+ screenHeight);
	}

	@Override
	public boolean onError(MediaPlayer arg0, int what, int extra) {
		Log.w(TAG, "播放器异常! --what = " + what + "--extra = " + extra + "--meidap = " + mediaPlayer.isPlaying());
		handler.obtainMessage(4, mediaPlayer.getCurrentPosition()).sendToTarget();	// 发送错误信息。
		// Returning false tells MediaPlayer that the error was not handled here.
		return false;
	}
}

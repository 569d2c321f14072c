/*
 * Shows the audios already downloaded to the device and plays them one at a time with a single
 * MediaPlayer. Tapping a row, or pressing play with nothing loaded, builds a file path from the
 * FileManager directory plus the audio name and calls startPlaying. startPlaying releases any old
 * player, prepares the new one asynchronously and highlights the row in the adapter. Once the
 * player is prepared, playback starts and a one-second Timer posts progress messages to
 * PlayerHandler, which updates the seek bar and time label on the main thread; completion moves on
 * to the next row, wrapping to the first. A long press toggles edit mode, where taps build
 * selectedAudios and the title bar button deletes them after confirmation, and audios delivered by
 * the event bus are appended to the list.
 */
package com.dalritro.ierp.box.crazeenglish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudio;
import com.dalritro.ierp.bean.crazyenglish.TBLCZAudio;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppUtils;
import unnamed.AudioDownloadManager;
import unnamed.ConfirmDialog;
import unnamed.EventBusHelper;
import unnamed.FileManager;

/**
 * 展示本地已下载的音频列表
 */
public class CrazyEnglishDownloadActivity extends BaseChildActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SeekBar.OnSeekBarChangeListener {
    public static final String TAG = CrazyEnglishAudioActivity.class.getSimpleName();

    private static final int MSG_RESERVED_1 = 1;
    private static final int MSG_RESERVED_2 = 2;

    /**
     * Posted by the progress timer; PlayerHandler turns it into an updateProgress call on the main
     * thread.
     */
    private static final int MSG_UPDATE_PROGRESS = 3;

    private AudioDownloadManager audioRepository;
    private FileManager audioUrlBuilder;

    private ListView listView;
    private TextView timeText;
    private SeekBar seekBar;
    private ImageView playButton;
    private View speedView;

    // 媒体播放器
    private MediaPlayer mediaPlayer;
    private AudioAdapter adapter;
    private PlayerHandler handler;
    /**
     * Created lazily by startProgressTimer and cancelled in releasePlayer, so one timer runs per
     * prepared player.
     */
    private Timer progressTimer = null;

    private CrazyEnglishAudio currentAudio;
    // 当前的音频集合
    private List<TBLCZAudio> audioList;
    /**
     * True while the user drags the seek bar, so timer ticks don't move the thumb under the
     * finger.
     */
    private Boolean seeking = false;

    /**
     * Kept across players so playUrl can reapply the chosen speed to each new MediaPlayer.
     */
    private float playbackSpeed = 1.0f;
    /**
     * When true, taps toggle rows in selectedAudios instead of playing them, and selected rows
     * show their delete marker.
     */
    private boolean editMode = false;
    // 选中的已下载音频
    private List<TBLCZAudio> selectedAudios = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crazy_english_audio);

        audioRepository = AudioDownloadManager.getInstance();
        // The adapter reads audioList directly, so this is the backing list that deletion and
        // event-bus arrivals change.
        audioList = audioRepository.getDownloadedAudios();

        // url路径构造器
        try {
            audioUrlBuilder = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        timeText = (TextView) findViewById(R.id.crazy_english_audio_bottom_time);
        seekBar = (SeekBar) findViewById(R.id.crazy_english_audio_bottom_seekbar);
        playButton = (ImageView) findViewById(R.id.crazy_english_audio_bottom_btn);
        speedView = findViewById(R.id.crazy_english_audio_bottom_speed);

        setTitleText("我的英语");

        // 消息处理器对象
        handler = new PlayerHandler(this);

        adapter = new AudioAdapter();
        listView = (ListView) findViewById(R.id.crazy_english_audio_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setEnabled(true);
        // Stays hidden until onPrepared learns a duration of at least one second.
        seekBar.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a player present, the button toggles pause and resume and swaps the icon;
                // with none, it starts the first row if the list has one.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.icon_topic_play);
                    } else {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.icon_topic_stop);
                    }
                } else {
                    if (adapter.getCount() > 0) {
                        TBLCZAudio audio = (TBLCZAudio) adapter.getItem(0);
                        String playUrl = audioUrlBuilder.getCrazyEnglishPath() + audio.getName();
                        startPlaying(0, playUrl);
                    }
                }
            }
        });

        // Registers onMessageEvent for incoming audios; onDestroy unregisters.
        EventBusHelper.getInstance().register(this);

        speedView.setVisibility(View.VISIBLE);
        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PlaybackParams needs API 23, so older devices get a toast instead of the speed
                // dialog.
                if (Build.VERSION.SDK_INT >= 23) {
                    showSpeedDialog();
                } else {
                    AppUtils.showShortToast("需要安卓6.0及以上版本", CrazyEnglishDownloadActivity.this);
                }
            }
        });

        // The delete button stays hidden until a long press enters edit mode.
        rightButton.setImageResource(R.drawable.icon_del);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    private void confirmDelete() {
        ConfirmDialog dialog = ConfirmDialog.createDialog(this, "警告", "确定要删除选中的音频吗？");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // If the playing row is among the selection, the player is released and the
                // highlight cleared before removal. Otherwise the highlight is moved to the row's
                // new index after the removals shift positions: playing index 3 while deleting
                // index 1 moves the highlight to 2.
                int selectedPos = adapter.getSelectedPosition();
                TBLCZAudio current = selectedPos >= 0 ? audioList.get(selectedPos) : null;
                if (current != null) {
                    if (selectedAudios.contains(current)) {
                        adapter.setSelectedPosition(-1);
                        releasePlayer();
                    }
                }
                for (TBLCZAudio audio : selectedAudios) {
                    audioList.remove(audio);
                }
                if (current != null) {
                    adapter.setSelectedPosition(audioList.indexOf(current));
                }
                // Files go through the repository only after the in-memory list has been updated.
                audioRepository.deleteAudios(selectedAudios);
                adapter.notifyDataSetChanged();
                editMode = false;
                rightButton.setVisibility(View.INVISIBLE);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Cancelling leaves edit mode and drops the selection, so the rows lose their
                // delete markers.
                editMode = false;
                selectedAudios.clear();
                adapter.notifyDataSetChanged();
                rightButton.setVisibility(View.INVISIBLE);
            }
        });
        dialog.show();
    }

    private void showSpeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("选择播放速度");
        // Labels are parsed directly into the float speed, so choosing index 5 gives 1.0.
        final String[] speeds = {"0.5", "0.6", "0.7", "0.8", "0.9", "1.0", "1.1", "1.2",
                "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "2.0"};
        builder.setItems(speeds, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= 23) {
                    playbackSpeed = Float.parseFloat(speeds[which]);
                    // Applies at once to a live player; otherwise playUrl picks up playbackSpeed
                    // when the next player is created.
                    if (mediaPlayer != null) {
                        PlaybackParams params = mediaPlayer.getPlaybackParams();
                        params.setSpeed(playbackSpeed);
                        mediaPlayer.setPlaybackParams(params);
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TBLCZAudio audio = (TBLCZAudio) parent.getItemAtPosition(position);
        // A long press always starts from an empty selection: leaving edit mode discards it, and
        // entering edit mode seeds it with the pressed row.
        selectedAudios.clear();
        if (editMode) {
            editMode = false;
            rightButton.setVisibility(View.GONE);
        } else {
            editMode = true;
            rightButton.setVisibility(View.VISIBLE);
            selectedAudios.add(audio);
        }
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TBLCZAudio audio = (TBLCZAudio) parent.getItemAtPosition(position);
        if (editMode) {
            // In edit mode a tap only toggles the row's membership in the selection.
            if (selectedAudios.contains(audio)) {
                selectedAudios.remove(audio);
            } else {
                selectedAudios.add(audio);
            }
            adapter.notifyDataSetChanged();
        } else {
            String playUrl = audioUrlBuilder.getCrazyEnglishPath() + audio.getName();
            startPlaying(position, playUrl);
        }
    }

    private void startPlaying(int position, String url) {
        playUrl(url);
        // mediaPlayer is null here only when playUrl failed and released it, in which case no row
        // is highlighted.
        adapter.setSelectedPosition(mediaPlayer != null ? position : -1);
        adapter.notifyDataSetChanged();
    }

    public void playUrl(String url) {
        try {
            // 释放之前占用的播放器资源
            releasePlayer();

            // prepareAsync returns at once; playback begins later in onPrepared through the
            // listeners attached below.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();

            // 设置播放速度
            if (Build.VERSION.SDK_INT >= 23) {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(playbackSpeed);
                mediaPlayer.setPlaybackParams(params);
            }

            // 设置相应的监听器
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);

            // Seeking is blocked until onPrepared re-enables it with the new duration.
            seekBar.setEnabled(false);
        } catch (Exception e) {
            // Any failure releases the half-built player, leaving mediaPlayer null, and tells the
            // user.
            e.printStackTrace();
            releasePlayer();
            AppUtils.showShortToast("无法播放该音频", this);
        }
    }

    /**
     * 启动任务更新播放器播放进度
     */
    private void startProgressTimer() {
        // The null check keeps a second timer from being started for the same player.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, so it only queries the player and
                    // hands UI work to handler; exceptions from a player in a bad state are
                    // swallowed.
                    if (mediaPlayer == null) return;
                    try {
                        // 播放器正在播放时更新进度
                        if (mediaPlayer.isPlaying()) {
                            int duration = mediaPlayer.getDuration();
                            // The duration rides along in the message, but updateProgress reads
                            // the current position itself.
                            handler.obtainMessage(MSG_UPDATE_PROGRESS, duration).sendToTarget();
                        }
                    } catch (Exception ex) {
                        // Player Exception
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Each part is null-checked, so this can be called with nothing playing, and the timer is
     * cancelled along with the player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            // stop throws IllegalStateException in states such as preparing; catching it lets
            // release still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 尝试开始播放指定的音频
        if (mp != null) {
            mp.start();

            startProgressTimer();

            // 允许进行seek
            seekBar.setEnabled(true);

            // Milliseconds become whole seconds, the seek bar's unit: 185400 ms gives a max of
            // 185. A duration under one second hides the bar.
            int duration = mp.getDuration();
            if (duration != 0) duration = duration / 1000;
            seekBar.setMax(duration);
            timeText.setText("00.00");
            if (duration < 1) {
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
            playButton.setImageResource(R.drawable.icon_topic_stop);
        }
    }

    private void updateProgress() {
        // 如果正在进行拖拽动作则忽略
        if (!seeking && mediaPlayer != null) {
            // Position is truncated to seconds to match the max set in onPrepared.
            int position = mediaPlayer.getCurrentPosition();
            position = position / 1000;
            seekBar.setProgress(position);
            String progressText = AppUtils.formatDuration(position);
            timeText.setText(progressText);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, which moves on to the
        // following row.
        releasePlayer();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances to the next row and wraps from the last row to index 0: with 3 rows, finishing
        // row 2 plays row 0. With no highlighted row (-1), row 0 plays.
        int selectedPosition = adapter.getSelectedPosition();
        int nextPosition = selectedPosition + 1;
        if (nextPosition >= adapter.getCount()) {
            nextPosition = 0;
        }
        TBLCZAudio audio = audioList.get(nextPosition);
        String playUrl = audioUrlBuilder.getCrazyEnglishPath() + audio.getName();
        startPlaying(nextPosition, playUrl);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both timer updates and drags, so the time label follows the thumb while the
        // user drags.
        String progressText = AppUtils.formatDuration(progress);
        timeText.setText(progressText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // Seek bar units are seconds; multiplying by 1000 gives the millisecond offset that seekTo
        // takes.
        int progress = seekBar.getProgress() * 1000;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Delivered on the main thread, so the list and adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TBLCZAudio audio) {
        if (audioList != null) {
            audioList.add(audio);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and timer so that neither outlives the activity.
        releasePlayer();
        EventBusHelper.getInstance().unregister(this);
    }

    class ViewHolder {
        TextView titleText;
        ImageView iconImage;
        TextView descText;
        View deleteLayout;

        private ViewHolder() {}
    }

    /**
     * Renders audioList, giving the row at selectedPosition the blue title and animated icon, and
     * showing delete markers in edit mode; -1 means no row is highlighted.
     */
    class AudioAdapter extends BaseAdapter {

        private int selectedPosition = -1;

        private AudioAdapter() {}

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return audioList == null ? 0 : audioList.size();
        }

        @Override
        public Object getItem(int position) {
            return audioList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; a new row inflates the layout and caches its child views in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_local_audio, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.local_audio_item_title);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.local_audio_item_img);
                holder.descText = (TextView) convertView.findViewById(R.id.local_audio_item_desc);
                holder.deleteLayout = convertView.findViewById(R.id.local_audio_item_delete_lay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TBLCZAudio audio = audioList.get(position);
            holder.titleText.setText(audio.getName());
            if (selectedPosition == position) {
                holder.titleText.setTextColor(getResources().getColor(R.color.common_text_color_blue));
                holder.iconImage.setImageResource(R.drawable.audio_play);
                AnimationDrawable ad = (AnimationDrawable) holder.iconImage.getDrawable();
                ad.start();
            } else {
                holder.iconImage.setImageResource(R.drawable.icon_audio_staus_pause);
                holder.titleText.setTextColor(getResources().getColor(R.color.common_text_color_dark_grey));

                holder.descText.setText("疯狂英语 － " + audio.getStage() + "版第" + audio.getIssue() + "期");
            }

            // 是否处于编辑状态
            if (editMode) {
                // Only rows that are both in edit mode and in selectedAudios show the delete
                // layout.
                if (selectedAudios.contains(audio)) {
                    // 显示删除图片
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteLayout.setVisibility(View.GONE);
                }
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    // 消息处理器，继承Handler类
    static class PlayerHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * handleMessage drops messages once it is gone.
         */
        private WeakReference<CrazyEnglishDownloadActivity> activityRef = null;

        public PlayerHandler(CrazyEnglishDownloadActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CrazyEnglishDownloadActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                // 更新播放进度
                case MSG_UPDATE_PROGRESS:
                    activity.updateProgress();
                    break;
                default:
                    break;
            }
        }
    }
}

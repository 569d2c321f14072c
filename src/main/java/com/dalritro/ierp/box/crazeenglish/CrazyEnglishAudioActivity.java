/*
 * Lists the audio entries of one album, streams a tapped entry from its server URL, and lets the
 * user queue entries for download. A background thread fetches the list and posts the result to
 * AudioHandler, which calls showAudioList or showLoadError on the main thread. While the player is
 * playing, a Timer posts a progress message every second, and updateProgress then moves the seek
 * bar and time text. Only one MediaPlayer exists at a time, because playUrl releases the previous
 * one and onPrepared starts playback and the timer. Each row's download icon depends on two
 * id-keyed maps from AudioDownloadManager, and an EventBus event adds finished downloads and
 * redraws the list.
 */
package com.dalritro.ierp.box.crazeenglish;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbum;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudio;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudioPage;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudioResponse;
import com.dalritro.ierp.bean.crazyenglish.TBLCZAudio;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppUtils;
import unnamed.AudioDownloadManager;
import unnamed.CrazyEnglishApi;
import unnamed.EventBusHelper;

/**
 * 疯狂英语专辑
 */
public class CrazyEnglishAudioActivity extends BaseChildActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "CrazyEnglishAudioActivity";

    /**
     * Created in onCreate and used to move background results and timer ticks onto the main
     * thread.
     */
    private AudioHandler handler;

    private CrazyEnglishAlbum album;
    private String albumId;
    private String albumTitle;

    private CrazyEnglishApi repository;

    private ListView listView;
    private AudioAdapter adapter;

    /**
     * Keyed by the audio id as a string. An id found here but not in downloadedAudios shows the
     * second download-state icon with no click action.
     */
    private Map<String, CrazyEnglishAudio> cachedAudios;
    /**
     * Keyed by the audio id as a string. getView checks it first, and onMessageEvent adds to it.
     */
    private Map<String, TBLCZAudio> downloadedAudios;
    private AudioDownloadManager downloadManager;
    private CrazyEnglishAudio selectedAudio;

    private MediaPlayer mediaPlayer;
    /**
     * Null whenever no playback timer runs. startProgressTimer creates it only when it is null,
     * and releasePlayer cancels it and sets it back to null.
     */
    private Timer progressTimer = null;
    private TextView timeText;
    private SeekBar seekBar;
    /**
     * True while the user drags the thumb. updateProgress then skips its update so the timer does
     * not pull the thumb back.
     */
    private Boolean isSeeking;
    private ImageView playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crazy_english_audio);

        // Must be set before any progress tick arrives, because updateProgress unboxes this
        // Boolean and a null value would throw.
        isSeeking = false;

        downloadManager = AudioDownloadManager.getInstance();

        albumId = getIntent().getStringExtra("id");
        albumTitle = getIntent().getStringExtra("title");
        album = (CrazyEnglishAlbum) getIntent().getSerializableExtra("data");

        timeText = findViewById(R.id.crazy_english_audio_bottom_time);
        seekBar = findViewById(R.id.crazy_english_audio_bottom_seekbar);
        playButton = findViewById(R.id.crazy_english_audio_bottom_btn);

        // Both maps are fetched once, here, and getView reads them for every row.
        downloadedAudios = downloadManager.getDownloadedAudioMap();
        cachedAudios = downloadManager.getPendingAudios();

        setTitleText(albumTitle);

        repository = new CrazyEnglishApi();
        handler = new AudioHandler(this);
        adapter = new AudioAdapter();

        listView = (ListView) findViewById(R.id.crazy_english_audio_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setEnabled(true);
        // Stays hidden until onPrepared finds a duration of at least one second.
        seekBar.setVisibility(View.INVISIBLE);
        loadAudioList();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a player present, the button toggles pause and resume. With no player, it
                // plays the first row. With an empty list, it does nothing.
                if (mediaPlayer != null) {
                    if ( mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.icon_topic_play);
                    } else {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.icon_topic_stop);
                    }
                } else if (adapter.getCount() > 0){
                    CrazyEnglishAudio audio = (CrazyEnglishAudio) adapter.getItem(0);
                    // Builds the stream path the same way onItemClick does: server URL followed by
                    // download URL.
                    String path = audio.getServerUrl() + audio.getDownloadUrl();
                    playAudio(0, path);
                }
            }
        });

        // Needed for onMessageEvent to receive download events; onDestroy unregisters it.
        EventBusHelper.getInstance().register(this);
    }

    private void loadAudioList() {
        showLoadingView();
        // The network call runs off the main thread, and its outcome goes through the handler
        // because views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a non-null response with code 0 counts as success. A null response, any
                    // other code, or an exception all lead to the retry view.
                    CrazyEnglishAudioResponse response = repository.getAudioList(albumId, 0, 0);
                    if (response != null && response.getCode() == 0) {
                        handler.obtainMessage(MSG_LOAD_LIST, response.getData()).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_LOAD_ERROR).sendToTarget();
                    }
                } catch (Exception e) {
                    handler.obtainMessage(MSG_LOAD_ERROR).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrazyEnglishAudio audio = (CrazyEnglishAudio) parent.getItemAtPosition(position);
        selectedAudio = audio;
        String path = audio.getServerUrl() + audio.getDownloadUrl();
        Log.i(TAG, "path = " + path);
        playAudio(position, path);
    }

    private void playAudio(int pos, String path) {
        // Only spaces are escaped, for example "unit 1.mp3" becomes "unit%201.mp3"; other
        // characters pass to Uri.parse unchanged.
        path = path.replaceAll(" ", "%20");
        playUrl(path);
        // pos is the tapped list position, or 0 when the play button starts the first row, and
        // that row is drawn as playing.
        adapter.setPlayingIndex(pos);
        adapter.notifyDataSetChanged();
    }

    public void playUrl(String path) {

        try {
            // Stops and frees the previous player and its timer before a new one is created, so
            // two tracks never play together.
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse(path));
            // With looping on, the track restarts from the beginning when it reaches its end.
            mediaPlayer.setLooping(true);
            // Returns at once; playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Seeking stays off until onPrepared turns it back on.
            seekBar.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    private void startProgressTimer() {
        // The null guard allows only one timer. Because releasePlayer resets the field, the next
        // onPrepared creates a fresh timer.
        if (progressTimer == null) {
            progressTimer = new Timer();
            // Runs first with no delay and then every 1000 ms, on the Timer's own thread.
            progressTimer.schedule(new TimerTask() {
                public void run() {
                    // The player can be released on the main thread between these checks, so the
                    // null check and the empty catch let such a tick pass silently.
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        if (mediaPlayer.isPlaying()) {
                            int position = mediaPlayer.getDuration();
                            // The message only triggers a refresh: AudioHandler ignores msg.obj
                            // for MSG_PROGRESS, and updateProgress reads the current position
                            // itself.
                            handler.obtainMessage(MSG_PROGRESS, position).sendToTarget();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 0L, 1000L);
        }
    }

    public void releasePlayer() {

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // stop is not valid while preparing or in the error state; release still runs
            }
            // Setting the field to null tells the play button, seeking and the timer task that no
            // player exists.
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

        if (mp != null) {
            mp.start();
            startProgressTimer();
            seekBar.setEnabled(true);
            // The seek bar counts whole seconds. For example, 185400 ms gives a max of 185, and
            // 800 ms gives 0, which hides the bar below.
            int duration = mp.getDuration();
            if (duration != 0) {
                duration = duration / 1000;
            }
            seekBar.setMax(duration);
            // A placeholder until the first progress tick replaces it.
            String time = "00.00";
            timeText.setText(time);
            if (duration < 1) {
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
            playButton.setImageResource(R.drawable.icon_topic_stop);
        }
    }

    private void updateProgress() {

        if (isSeeking) {
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        // Milliseconds become whole seconds to match the seek bar's units, for example 61500 ms
        // becomes 61.
        int position = mediaPlayer.getCurrentPosition() / 1000;
        seekBar.setProgress(position);
        String timeString = AppUtils.formatDuration(position);
        timeText.setText(timeString);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // After release, mediaPlayer is null and the timer is stopped, so the play button starts
        // the first row again and seeking does nothing.
        releasePlayer();
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires both for user drags and for setProgress in updateProgress, so the time label
        // follows either source.
        String timeString = AppUtils.formatDuration(progress);
        timeText.setText(timeString);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        // Seconds are turned back into milliseconds for seekTo, for example 61 becomes 61000.
        int progress = seekBar.getProgress() * 1000;
        // the player is released after a playback error
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * 显示列表
     * @param list
     */
    private void showAudioList(List<CrazyEnglishAudio> list) {
        // Removes the loading or retry view and replaces the whole list.
        removeStateView();
        adapter.setAudios(list);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TBLCZAudio audio) {
        // The event carries a finished download, and storing it under its audio id lets getView
        // show the downloaded icon for that row.
        downloadedAudios.put(audio.getAudioId(), audio);
        adapter.notifyDataSetChanged();
    }

    private void showLoadError() {
        showRetryView();
    }

    @Override
    public void onRetryClick() {
        // Runs the same background load again after a failure.
        loadAudioList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops playback and the timer so no audio continues after the screen closes.
        releasePlayer();
        EventBusHelper.getInstance().unregister(this);
    }

    /**
     * 适配器
     */
    class AudioAdapter extends BaseAdapter {

        private List<CrazyEnglishAudio> audios;
        /**
         * -1 means no row is highlighted.
         */
        private int playingIndex = -1;

        public void setPlayingIndex(int pos) {
            playingIndex = pos;
        }

        private void setAudios(List<CrazyEnglishAudio> audios) {
            this.audios = audios;
        }

        @Override
        public int getCount() {
            // A null list before the first load counts as zero rows, so the play button does
            // nothing until the list arrives.
            return audios == null ? 0 : audios.size();
        }

        @Override
        public Object getItem(int position) {
            // Works only after setAudios has supplied a list.
            return audios.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated only when there is no recycled view; otherwise the ViewHolder stored in
                // the tag is reused.
                convertView = inflater.inflate(R.layout.list_item_audio_item, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.audio_item_title);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.audio_item_img);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.audio_item_downlaod);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CrazyEnglishAudio audio = audios.get(position);
            holder.titleText.setText(audio.getFilename());

            // The playing row gets blue text and an animated icon. The cast requires the
            // audio_play drawable to be an AnimationDrawable.
            if (playingIndex == position) {
                holder.titleText.setTextColor(getResources().getColor(R.color.common_text_color_blue));
                holder.playIcon.setImageResource(R.drawable.audio_play);
                AnimationDrawable ad;
                ad=(AnimationDrawable) holder.playIcon.getDrawable();
                ad.start();
            } else {
                holder.playIcon.setImageResource(R.drawable.icon_audio_staus_pause);
                holder.titleText.setTextColor(getResources().getColor(R.color.common_text_color_dark_grey));
            }

            // The numeric id becomes a string to match the keys of both maps.
            String idstr = String.valueOf(audio.getId());
            // Checks run in order: a downloaded entry comes first, then a pending one, and only if
            // neither is found does the icon become clickable.
            if (downloadedAudios.get(idstr) != null) {
                holder.downloadIcon.setImageResource(R.drawable.player_btn_download_already);
                // Clears any listener that a recycled view may still hold from another row.
                holder.downloadIcon.setOnClickListener(null);
            } else if (cachedAudios.get(idstr) != null) {
                holder.downloadIcon.setImageResource(R.drawable.player_btn_download_already_m);
                holder.downloadIcon.setOnClickListener(null);
            } else {
                holder.downloadIcon.setImageResource(R.drawable.player_btn_download_normal);
                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enqueues only when the storage check passes and the album extra was
                        // supplied. The album's issue and stage are copied onto the audio first.
                        if (AppUtils.checkStoragePermission(CrazyEnglishAudioActivity.this)) {
                            if (album != null) {
                                audio.setIssue(album.getIssue());
                                audio.setStage(album.getStage());
                                downloadManager.enqueue(audio);
                                // Redraws the list so the row reflects any change that enqueue
                                // made to the download maps.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            return convertView;
        }
    }

    class ViewHolder {
        TextView titleText;
        ImageView playIcon;
        ImageView downloadIcon;
    }

    /**
     * The what codes that AudioHandler switches on.
     */
    private static final int MSG_LOAD_LIST = 1;
    private static final int MSG_LOAD_ERROR = 2;
    private static final int MSG_PROGRESS = 3;

    /**
     * 数据处理
     */
    static class AudioHandler extends Handler {

        /**
         * The weak reference keeps queued messages from holding a finished activity. get() returns
         * null once it has been collected, and handleMessage then drops the message.
         */
        private WeakReference<CrazyEnglishAudioActivity> activityRef = null;

        public AudioHandler(CrazyEnglishAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CrazyEnglishAudioActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_LIST:
                    // obj is the response.getData() value that loadAudioList posted.
                    CrazyEnglishAudioPage page = (CrazyEnglishAudioPage) msg.obj;
                    activity.showAudioList(page.getRows());
                    break;
                case MSG_LOAD_ERROR:
                    activity.showLoadError();
                    break;
                case MSG_PROGRESS:
                    activity.updateProgress();
                    break;
                default:
                    break;
            }
        }
    }

}

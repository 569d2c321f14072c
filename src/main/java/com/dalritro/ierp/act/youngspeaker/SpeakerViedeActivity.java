/*
 * Lists the recorded videos in the public Movies directory whose names start with "ys" and end
 * with ".mp4", and lets the user pick, play, delete or record one. onResume reloads the shared
 * videoNames array, and VideoListAdapter joins each name with moviesDir to build the full path,
 * the thumbnail, the date, the size and the duration for each row. Tapping a row returns that path
 * to the caller under the "path" extra and finishes. The thumbnail plays the file in
 * CourseCachePlayer. Delete asks for confirmation, then sends the result through deleteHandler,
 * which shows a toast and refreshes the list. The record button checks runtime permissions before
 * it launches VideoCaptureActivity.
 */
package com.dalritro.ierp.act.youngspeaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.me.cache.CourseCachePlayer;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.VideoConfig;

/**
 * 小讲师-视频界面
 */
public class SpeakerViedeActivity extends BaseChildActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "SpeakerViedeActivity";

    /**
     * getItem and getView append a listed file name to this directory's path, so the paths they
     * build point into the same directory that loadVideoNames lists.
     */
    private File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

    private ListView videoListView;
    private VideoListAdapter videoAdapter;
    /**
     * Holds bare file names, not paths. It is null when the directory is missing or File.list
     * fails, and the adapter treats null as an empty list.
     */
    private String[] videoNames;

    private static final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch the list and show toasts. It expects
     * what == 1 with a Boolean obj, which is the message onConfirm sends.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // True means File.delete succeeded: a toast is shown and the directory is listed
                // again so the removed row disappears. False shows a different toast and leaves
                // the list as it is.
                if ((Boolean) msg.obj) {
                    AppUtils.showShortToast("\u5220\u9664\u6210\u529f", SpeakerViedeActivity.this);
                    refreshVideoList();
                } else {
                    AppUtils.showShortToast("\u65e0\u6cd5\u5220\u9664", SpeakerViedeActivity.this);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yongspeaker_video);

        videoListView = (ListView) findViewById(R.id.yongspeaker_view_gridview);
        videoAdapter = new VideoListAdapter();
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(this);

        // The inherited rightButton becomes the record button, and permissions are checked on
        // every tap before capture starts.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_ys_video_record);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkPermissionsAndCapture();
            }
        });

        setTitleText("\u6211\u7684\u89c6\u9891");
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so files added or removed while another screen was
        // in front, such as the capture or player activity, appear without a manual refresh.
        refreshVideoList();
    }

    /**
     * 刷新视频列表
     */
    private void refreshVideoList() {
        // The array must be replaced before notifyDataSetChanged, because the adapter reads
        // videoNames directly when it redraws.
        videoNames = loadVideoNames();
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * 查看已有视频名称
     *
     * @return 视频名称数组
     */
    private String[] loadVideoNames() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (dir.exists()) {
            // File.list returns names only, in no guaranteed order, and returns null on an I/O
            // error.
            return dir.list(new VideoFilter());
        }
        return null;
    }

    class VideoFilter implements FilenameFilter {

        @Override
        public boolean accept(File file, String s) {
            // The match is case-sensitive: "ys_01.mp4" passes, while "clip.mp4" and "ys_01.MP4"
            // are skipped.
            return s.startsWith("ys") && s.endsWith(".mp4");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition delegates to VideoListAdapter.getItem, so this is the full path built
        // from moviesDir, not the bare name.
        String path = (String) parent.getItemAtPosition(position);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("path", path);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    class VideoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == videoNames ? 0 : videoNames.length;
        }

        @Override
        public Object getItem(int position) {
            return moviesDir.getPath() + File.separator + videoNames[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row identity rests on position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not reused, so the thumbnail
            // and duration work below runs again every time a row is bound.
            View conView = View.inflate(SpeakerViedeActivity.this, R.layout.list_item_speaker_video, null);
            ImageView img = (ImageView) conView.findViewById(R.id.speaker_video_img);
            TextView date = (TextView) conView.findViewById(R.id.speaker_video_date);
            TextView size = (TextView) conView.findViewById(R.id.speaker_video_size);
            TextView length = (TextView) conView.findViewById(R.id.speaker_video_length);
            View delete = conView.findViewById(R.id.speaker_video_delete);

            final String videoPath = moviesDir.getPath() + File.separator + videoNames[position];
            Bitmap bitMap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            img.setBackgroundDrawable(new BitmapDrawable(bitMap));

            File videoFile = new File(videoPath);
            // The MediaPlayer is prepared only to read the duration in milliseconds. Integer
            // division truncates it to whole seconds, so 95400 ms becomes 95, which formatDuration
            // then renders. The finally block releases the player whether or not prepare succeeds.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();
                int videoDuration = mediaPlayer.getDuration();
                length.setText(AppUtils.formatDuration(Integer.valueOf(videoDuration / 1000)));
            } catch (IOException e) {
                e.printStackTrace();
                // If setDataSource or prepare throws an IOException, the row shows "00:00" instead
                // of a duration.
                length.setText("00:00");
            } finally {
                mediaPlayer.release();
            }

            // File.length and File.lastModified return 0 when the file cannot be read, so a file
            // that vanishes after listing shows zero size and a zero timestamp.
            String sizeTxt = AppUtils.formatMegabytes(videoFile.length());
            date.setText(AppUtils.formatTimestamp(videoFile.lastModified()));
            size.setText(sizeTxt);

            // Tapping the thumbnail plays the video in place, while a tap elsewhere on the row
            // goes to onItemClick and returns the path to the caller.
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SpeakerViedeActivity.this, CourseCachePlayer.class);
                    intent.putExtra("path", videoPath);
                    startActivity(intent);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(videoPath);
                }
            });
            return conView;
        }

        /**
         * The file is touched only if the user confirms. Cancelling leaves both the file and the
         * list unchanged.
         */
        private void confirmDelete(final String path) {
            ConfirmDialog dialog = ConfirmDialog.createDialog(SpeakerViedeActivity.this, getString(R.string.warm_tip_text), "\u786e\u8ba4\u5220\u9664\u8be5\u89c6\u9891\uff1f");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    File del = new File(path);
                    boolean delRes = del.delete();
                    // Sends what = 1 with a boxed Boolean, the exact shape deleteHandler checks
                    // and casts.
                    deleteHandler.obtainMessage(1, Boolean.valueOf(delRes)).sendToTarget();
                }
            });
            dialog.show();
        }
    }

    private void startVideoCapture() {
        CaptureConfiguration captureConfiguration = buildCaptureConfiguration();
        Intent intent = new Intent(this, VideoCaptureActivity.class);
        intent.putExtra("com.jmolsmobile.extracaptureconfiguration", captureConfiguration);
        // The configuration travels under the library's extra key, with request code 101. The list
        // picks up any new file on the next onResume.
        startActivityForResult(intent, 101);
    }

    /**
     * Builds 480p capture at medium quality with a maximum duration of 3 * 60 = 180, an
     * Integer.MAX_VALUE (2147483647) file size limit, 20 frames per second and an on-screen
     * recording time. Each setter has its own try with an empty catch, so if one throws, that
     * setting keeps the builder's default and the rest still apply.
     */
    private CaptureConfiguration buildCaptureConfiguration() {
        VideoConfig.Quality videoQuality = VideoConfig.Quality.MEDIUM;
        VideoConfig.Resolution videoResolution = VideoConfig.Resolution.RES_480P;

        CaptureConfiguration.Builder builder = new CaptureConfiguration.Builder(videoResolution, videoQuality);
        try {
            int videoDuration = 3 * 60;
            builder.maxDuration(videoDuration);
        } catch (Exception e) {
        }
        try {
            int fileSizeLimit = Integer.MAX_VALUE;
            builder.maxFileSize(fileSizeLimit);
        } catch (Exception e) {
        }
        try {
            int frameRate = 20;
            builder.frameRate(frameRate);
        } catch (Exception e) {
        }
        builder.showRecordingTime();
        return builder.build();
    }

    private void checkPermissionsAndCapture() {
        // Below Android M, permissions are granted at install time, so control falls straight
        // through to startVideoCapture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};

            int storagePermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int audioPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

            // All four permissions are requested together only when storage, camera and audio are
            // all denied. Otherwise the first missing group is requested alone and the method
            // returns without recording. For example, with storage granted and camera and audio
            // denied, only CAMERA is requested, RECORD_AUDIO is asked on the next tap, and a
            // further tap starts capture. Only WRITE_EXTERNAL_STORAGE is checked, but
            // READ_EXTERNAL_STORAGE is requested with it.
            if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED && cameraPermissionCheck != PackageManager.PERMISSION_GRANTED && audioPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
                return;
            }

            if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                String[] storagePermissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, storagePermissions, REQUEST_CODE_PERMISSIONS);
                return;
            }

            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                String[] cameraPermissions = {Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, cameraPermissions, REQUEST_CODE_PERMISSIONS);
                return;
            }

            if (audioPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
                ActivityCompat.requestPermissions(this, audioPermissions, REQUEST_CODE_PERMISSIONS);
                return;
            }

        }

        // Reached only below Android M, or when the write-storage, camera and audio checks all
        // report granted.
        startVideoCapture();
    }
}

/*
 * Screen for answering a question: it shows the question's text and pictures, records a voice
 * answer, lets the user attach up to three pictures, and posts them all as one multipart request.
 * The record button toggles a VoiceRecorder. Its callbacks update the timer, the level icon and
 * the ripple, and when a take finishes they store audioPath and reveal the playback row, which
 * toggles a MediaPlayer. The submit button needs audioPath, compresses the pictures on a
 * background thread, then queues the request; the NoHttp callbacks close the screen on success.
 * audioPath, the recording flag, selectImages and the timer view's tag are shared across these
 * paths.
 */
package com.dalritro.ierp.question;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.question.Question;
import com.dalritro.ierp.bean.question.QuestionImage;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.QuestionImageAdd;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.skyfishjy.library.RippleBackground;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.DisclaimerLauncher;
import unnamed.ImageCompressor;
import unnamed.ImageLoaderImpl;
import unnamed.ImageSelector;
import unnamed.VoiceRecorder;

public class QuestionAnswerEditActivity extends BaseChildActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, OnResponseListener<String>, VoiceRecorder.RecordListener {
    /**
     * recordButton doubles as the live input-level display: onAmplitude swaps its image among
     * voiceLevelIcons while a take runs.
     */
    private ImageView recordButton, playButton;

    private RippleBackground recordRipple;

    private String questionId;

    private View audioLayout;

    // 播放时间
    private TextView playTimeView;
    // 播放文字
    private TextView playTextView;

    // 录音时间
    private TextView recordTimeView;

    /**
     * Path of the last finished recording; set to "" when a new take starts and to null on cancel,
     * so submitAnswer refuses to send until onRecordFinished stores a new path.
     */
    private String audioPath;

    private MediaPlayer mediaPlayer;

    private View declareView;

    private QuestionImageAdd imageAddView;

    /**
     * Pictures picked for the answer, null until the first pick returns; the add handler keeps its
     * size at three or fewer.
     */
    private List<ImageItem> selectImages;

    // 网络访问
    private final int submitRequestCode = 2;
    /**
     * Each screen has its own queue, which onDestroy cancels and stops.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue();
    private Gson gson;
    private ApiClient serverConfig = new ApiClient();

    private Dialog progressDialog;

    private TextView contentView;

    private LinearLayout originalImageLayout;

    // 问题对象
    private Question question;

    // 录音
    private VoiceRecorder recorder;

    private ImageSelector imagePicker = ImageSelector.getInstance();
    // 是否正在录制
    private boolean recording = false;

    /**
     * Index 0 is the idle icon shown after a take stops; onAmplitude uses indexes 1 to 6 while
     * recording.
     */
    private int[] voiceLevelIcons = new int[]{R.drawable.recording_recording_indicator_voice_1, R.drawable.recording_recording_indicator_voice_2,
            R.drawable.recording_recording_indicator_voice_3, R.drawable.recording_recording_indicator_voice_4,
            R.drawable.recording_recording_indicator_voice_5, R.drawable.recording_recording_indicator_voice_6,
            R.drawable.recording_recording_indicator_voice_7,};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer_edit);

        // The question object from the "data" extra is read straight away by showQuestion, so this
        // screen must be started with it.
        questionId = getIntent().getStringExtra("id");
        question = (Question) getIntent().getSerializableExtra("data");


        gson = app.getGson();

        imageAddView = (QuestionImageAdd) findViewById(R.id.question_answer_image_add);

        audioLayout = findViewById(R.id.question_answer_audio_lay);
        recordButton = (ImageView) findViewById(R.id.question_answer_audio_record);
        playButton = (ImageView) findViewById(R.id.question_answer_audio_play_img);

        playTimeView = (TextView) findViewById(R.id.question_answer_audio_play_time);
        playTextView = (TextView) findViewById(R.id.question_answer_audio_play_text);

        recordRipple = (RippleBackground) findViewById(R.id.question_answer_audio_record_ripple);
        recordTimeView = (TextView) findViewById(R.id.question_answer_audio_record_time);

        declareView = findViewById(R.id.question_answer_declare);

        contentView = (TextView) findViewById(R.id.question_answer_original_content);
        originalImageLayout = (LinearLayout) findViewById(R.id.question_answer_original_image_lay);

        imagePicker.setImageLoader(new ImageLoaderImpl());
        imagePicker.setCrop(true);                        //允许裁剪
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);                  //显示拍照按钮
        imagePicker.setSelectLimit(9);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        // The picker's limit of 9 is replaced in onAddClick before each pick, so at most three
        // pictures can be chosen.
        imagePicker.setFocusWidth(800);                   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                  //裁剪框的高度。单位像素
        imagePicker.setOutputWidth(1000);                 //保存文件的宽度。单位像素
        imagePicker.setOutputHeight(1000);                //保存文件的高度。单位像素

        audioLayout.setVisibility(View.GONE);
        audioLayout.setOnClickListener(this);
        declareView.setOnClickListener(this);

        recordButton.setOnClickListener(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Makes the picture row one third as tall as the screen width less 20 dp. For example, at
        // 1080 px and density 3: 1080 - 60 = 1020, and 1020 / 3 = 340 px. The cast applies to
        // scaleWidth before the division, so the division is an integer one.
        float scaleWidth = metrics.widthPixels - metrics.density * 20;
        int height = (int) scaleWidth / 3;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        imageAddView.setLayoutParams(layoutParams);
        imageAddView.setListener(new QuestionImageAdd.ImageActionListener() {
            @Override
            public void onAddClick() {
                // The limit is what is left of three: none picked allows 3, one picked allows 2,
                // and three picked stops here with a toast.
                if (selectImages == null) {
                    imagePicker.setSelectLimit(3);
                } else {
                    if (selectImages.size() == 3) {
                        AppUtils.showShortToast("最多选择三张图片", QuestionAnswerEditActivity.this);
                        return;
                    }
                    imagePicker.setSelectLimit(3 - selectImages.size());
                }

                Intent intent = new Intent(QuestionAnswerEditActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onImageClick(ImageItem path) {
                // Tapping a thumbnail removes that picture and redraws the row.
                selectImages.remove(path);
                imageAddView.setImage(selectImages);
            }
        });

        // Draws the empty row, with only the add slot, before anything is picked.
        imageAddView.setImage(null);

        setTitleText("回答");
        rightTextButton.setText("提交");
        rightTextButton.setVisibility(View.VISIBLE);

        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAnswer();
            }
        });

        recordRipple.startRippleAnimation();

        showQuestion();
    }

    private void showQuestion() {
        contentView.setText(question.getContent());

        List<QuestionImage> images = question.getQuestionImgList();

        final ArrayList<String> imageUrls = new ArrayList<String>();
        // imageUrls keeps every image, even those with no ImageView slot, so the full-screen
        // viewer can page through all of them.
        if (images != null) {
            for (QuestionImage questionImage : images) {
                imageUrls.add(questionImage.getServerUrl() + questionImage.getImgUrl());
            }
        }

        if (images == null || images.size() == 0) {
            originalImageLayout.setVisibility(View.GONE);
        } else {
            // index counts only the ImageView children, so other views in the layout don't shift
            // which image goes in which slot. With 2 images and 3 slots, the first two slots are
            // filled and the third is made invisible.
            int index = -1;

            int childCount = originalImageLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = originalImageLayout.getChildAt(i);

                if (view instanceof ImageView) {
                    view.setVisibility(View.VISIBLE);
                    index++;

                    if (images.size() > index) {
                        AppUtils.displayImage(images.get(index).getServerUrl() + images.get(index).getImgUrl(), (ImageView) view);

                        // The tag stores the image's position, which the click handler reads back
                        // as the starting page for ImageScanActivity.
                        view.setTag(index);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(QuestionAnswerEditActivity.this, ImageScanActivity.class);
                                intent.putStringArrayListExtra("image", imageUrls);
                                intent.putExtra("pos", Integer.parseInt(v.getTag().toString()));
                                startActivity(intent);
                            }
                        });
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void submitAnswer() {
        if (TextUtils.isEmpty(audioPath)) {
            AppUtils.showShortToast("请录制回答音频", this);
            return;
        }

        // Releases any playing player before the audio file is added to the upload.
        stopPlayback();

        progressDialog = AppUtils.showLoadingDialog(this, "正在提交数据", false);

        // The user's token goes in the query string, and the fields go in a multipart body with
        // isCharged fixed at 0.
        final Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/answer/teacherReply.save?token=" + AppPreferences.getInstance().getUser().getToken(), RequestMethod.POST);
        request.add("questionId", questionId);
        request.add("isCharged", 0);
        request.add("audioUrl", new File(audioPath));
        // The tag holds the last value from onTimeChanged, so the length sent is the elapsed count
        // the recorder last reported.
        request.add("audioLength", recordTimeView.getTag().toString());
        request.setMultipartFormEnable(true);

        // Compressing large photos takes a while, so it runs off the main thread.
        AppUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (selectImages != null && selectImages.size() > 0) {
                    List<String> pathList = new ArrayList<String>();
                    for (ImageItem image : selectImages) {
                        pathList.add(image.path);

                    }

                    try {
                        int index = 1;
                        // Compressed files are named imgUrl1, imgUrl2 and so on, in the order they
                        // were picked. If compression throws, the request is still queued, without
                        // the pictures not yet added.
                        for (File file : ImageCompressor.with(QuestionAnswerEditActivity.this).load(pathList).get()) {
                            request.add("imgUrl" + (index++), file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // The result comes back through onSucceed or onFailed, then onFinish, with what
                // equal to submitRequestCode.
                requestQueue.add(submitRequestCode, request, QuestionAnswerEditActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_answer_audio_record:
                if (recording) {
                    // The tag is reset to 0 when a take starts, so this reads the elapsed count of
                    // the current take. A value below 10 refuses the stop and recording goes on.
                    int time = Integer.parseInt(recordTimeView.getTag().toString());

                    if (time < 10) {
                        AppUtils.showShortToast("录制时间不能小于10秒钟", this);
                        return;
                    }

                    // Stopping with true leads to onRecordFinished, which sets audioPath and shows
                    // the playback row.
                    recorder.stopRecording(true);
                    recorder = null;

                    recording = false;
                    recordRipple.startRippleAnimation();
                    recordButton.setImageResource(voiceLevelIcons[0]);

                    recordTimeView.setText(AppUtils.formatDuration(0));
                } else {
                    // Clears the previous take so that, until this one finishes, submit can't send
                    // stale audio.
                    audioPath = "";

                    recorder = new VoiceRecorder(this);

                    recorder.startRecording();
                    // The listener is set just after startRecording, so any callback sent in
                    // between would not reach this screen.
                    recorder.setListener(this);

                    audioLayout.setVisibility(View.GONE);

                    recording = true;

                    // Seeds the tag so the stop check above has a number before the first
                    // onTimeChanged arrives.
                    recordTimeView.setTag(0);
                }
                break;

            case R.id.question_answer_audio_lay:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stopPlayback();
                } else {
                    startPlayback(audioPath);
                }
                break;

            case R.id.question_answer_declare:
                DisclaimerLauncher.openDisclaimer(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are accepted only when the result code is 1004. New picks are added to the
        // earlier list rather than replacing it; a missing intent, or another request code with
        // 1004, shows a no-data toast.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                if (selectImages == null) {
                    selectImages = (List<ImageItem>) data.getSerializableExtra("extra_result_items");
                } else {
                    selectImages.addAll((List<ImageItem>) data.getSerializableExtra("extra_result_items"));
                }

                imageAddView.setImage(selectImages);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        String value = response.get();

        if (what == submitRequestCode) {
            try {
                BaseBean baseBean = gson.fromJson(value, BaseBean.class);

                // Code 0 means the answer was saved. Result 1000 tells the caller, then the screen
                // closes; any other code shows the server's message.
                if (baseBean.getCode() == 0) {
                    AppUtils.showShortToast("回答成功", this);

                    setResult(1000);

                    finish();
                } else {
                    AppUtils.showShortToast(baseBean.getMessage(), this);
                }
            } catch (Exception e) {
                AppUtils.showShortToast("提交失败", this);
            }
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        if (what == submitRequestCode) {
            AppUtils.showShortToast("提交失败", this);
        }
    }

    @Override
    public void onFinish(int what) {
        // Runs after success or failure for any request, so the loading dialog shown in
        // submitAnswer is always dismissed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 播放
     *
     * @param filePath 音频路径
     */
    public void startPlayback(String filePath) {
        try {
            // Releases any earlier player first, so only one MediaPlayer is alive at a time.
            stopPlayback();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);

            // 准备播放
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();

        playButton.setImageResource(R.drawable.quesetion_voice3);
        playTextView.setText("点击播放");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playTextView.setText("播放异常");
        return false;
    }

    public void stopPlayback() {
        // Safe to call with no player. stop() comes before release(), and the field is nulled so
        // the playback-row handler starts a new player on the next tap.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        playButton.setImageResource(R.drawable.quesetion_voice3);
        playTextView.setText("点击播放");
    }

    /* message which is the result of prepare() */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        Log.i("", "");

        //>>>>>>>>>>>>>切换播放对应的动画片<<<<<<<<<<<<<<<<<<<<
        playButton.setImageResource(R.drawable.question_answer_voice_play_style);
        ((AnimationDrawable) playButton.getDrawable()).start();
        playTextView.setText("播放中");
    }

    @Override
    public void onRecordFinished(String audioFile, String durationTime) {
        AppUtils.showShortToast("录音完成", this);

        // Makes the finished take playable and shows its length as text from the recorder.
        audioLayout.setVisibility(View.VISIBLE);
        playTimeView.setText(durationTime);
        audioPath = audioFile;
        // Also reached by the recorder's own stop at 300 s; the next tap then starts a new take.
        recording = false;

        // Together with the restart on a manual stop, this leaves the ripple running after a user
        // stop and stopped after a recorder-initiated one.
        recordRipple.stopRippleAnimation();
    }

    @Override
    public void onRecordCancelled() {
        AppUtils.showShortToast("录音取消", this);
        recordRipple.startRippleAnimation();
        // null fails the TextUtils.isEmpty check in submitAnswer just as "" does.
        audioPath = null;
    }

    @Override
    public void onTimeChanged(int recordTime) {
        recordTimeView.setText(AppUtils.formatDuration(recordTime));
        // The raw count is kept in the tag for the 10-unit stop check and for the audioLength
        // field.
        recordTimeView.setTag(recordTime);
    }

    @Override
    public void onAmplitude(int amplitude) {
        // Shifts the level up by one so that icon 0 stays the idle image: 0 shows icon 1, 5 shows
        // icon 6, and 6 stays at 6. Levels must be 0 to 6 to index the array.
        if (amplitude < voiceLevelIcons.length - 1) {
            amplitude += 1;
        }

        recordButton.setImageResource(voiceLevelIcons[amplitude]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the MediaPlayer and any recorder so they are not left open after the screen closes.
        stopPlayback();

        if (recorder != null && recording) {
            // The listener is removed first so that stopping (with false, unlike a user stop)
            // sends no callbacks into a destroyed screen.
            recorder.setListener(null);
            recorder.stopRecording(false);
        }

        // Cancels any pending submit and stops the queue's threads; onFinish may then not run for
        // a cancelled request.
        requestQueue.cancelAll();
        requestQueue.stop();
    }
}

/*
 * Records microphone audio to an AAC file while a full-screen popup shows the elapsed time. A
 * polling thread samples the recorder every 250 ms and posts amplitude levels and whole-second
 * ticks to a Handler on the constructing thread. That Handler updates the time label, forwards the
 * values to the RecordListener and stops with saving at 300 seconds. Confirm saves only after 10
 * seconds and cancel discards; both go through stopRecording, which releases the recorder, reports
 * to the listener and dismisses the popup.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritro.ierp.R;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private Context context;
    private PopupWindow popupWindow;
    private Button confirmButton;
    private Button cancelButton;
    private TextView timeText;
    private ImageView voiceImage;
    private ImageView promptImage;
    /**
     * These message codes must match the literal case labels 1 and 2 in the handler.
     */
    private int MSG_AMPLITUDE = 1;
    private int MSG_TIME = 2;
    private MediaRecorder recorder;
    /**
     * Seven drawables, one for each volume level from 0 to 6.
     */
    private int[] volumeImages = {
            R.drawable.amp1,
            R.drawable.amp2,
            R.drawable.amp3,
            R.drawable.amp4,
            R.drawable.amp5,
            R.drawable.amp6,
            R.drawable.amp7, };
    /**
     * The polling thread loops while this is true, and stopRecording clears it to end the loop.
     */
    private boolean recording;
    private boolean enabled = true;
    private String filePath;
    private RecordListener listener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs VoiceRecorder, so
     * construction needs a looper thread such as the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        listener.onAmplitude((Integer) msg.obj);
                    }
                    break;
                case 2:
                    int interval = (Integer) msg.obj;
                    String time = "";
                    if (interval / 60 == 0) {
                        time = "" + interval % 60 + "s";
                    } else {
                        time = "" + interval / 60 + "'" + interval % 60 + "s";
                    }
                    // The tag holds the elapsed seconds as an Integer, which the confirm check
                    // parses. The visible text, for example "12s", is what onRecordFinished
                    // receives.
                    timeText.setText("" + interval + "s");
                    timeText.setTag(interval);
                    // Stops and saves at 300 seconds, before the tick is passed to the listener.
                    if(interval == 300) {
                        stopRecording(true);
                    }
                    if (listener != null) {
                        listener.onTimeChanged(interval);
                    }
                    break;
            }
        }
    };

    public VoiceRecorder(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.widet_recorder_window_view, null);
        DisplayMetrics dm =context.getResources().getDisplayMetrics();
        // The popup covers the whole display, sized in pixels from the display metrics.
        popupWindow = new PopupWindow(view, dm.widthPixels,dm.heightPixels);
        timeText = (TextView) view.findViewById(R.id.recorder_window_time);
        voiceImage = (ImageView) view
                .findViewById(R.id.recorder_window_voice_img);
        promptImage = (ImageView) view
                .findViewById(R.id.recorder_window_prompt_img);

        confirmButton = (Button) view.findViewById(R.id.recorder_window_ok);
        cancelButton = (Button) view.findViewById(R.id.recorder_window_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording(false);
            }

        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Recordings under 10 seconds are rejected. Before the first tick the tag is null,
                // which counts as under 10 seconds.
                if(timeText.getTag() == null || Integer.parseInt(timeText.getTag().toString()) < 10) {

                    AppUtils.showShortToast("录制时间不能小于10秒钟",context);
                    return ;
                }
                stopRecording(true);
            }
        });
    }

    public void show(View view) {
        // Showing again while the popup is already visible does nothing, so a second recording
        // cannot start on top of the first.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(view,Gravity.CENTER, 0, 0);
            startRecording();
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void startRecording() {

        // Without record permission this returns before recording starts, but the popup that show
        // opened stays up.
        if(!AppUtils.checkRecordPermission(context)) {
            return;
        }
        // Clearing the tag makes the confirm check treat the new take as under 10 seconds until
        // the first tick arrives.
        timeText.setTag(null);
        FileManager fileManager = null;
        try {
            fileManager = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String directoryPath = fileManager.getQuestionRecordPath();
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Every recording goes to the same temp.aac, which is deleted beforehand, so a new take
        // overwrites the last file.
        String name = directoryPath + File.separator + "temp" +  ".aac";
        File file = new File(name);
        if (file.exists()) {
            file.delete();
        }
        filePath = name;
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, output format, encoder and output file, then
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
            // The polling thread starts only after start succeeds, so on failure recording stays
            // false and no ticks arrive.
            new AmplitudeThread(recorder).start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void stopRecording(boolean save) {
        recording = false;
        try {
            Thread.sleep(100);
            if (recorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example when stopping right after start. Catching it lets the
                    // recorder still be released.
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
            if (save) {
                if (listener != null) {
                    listener.onRecordFinished(filePath, timeText.getText()
                            .toString());
                }
            }else{
                if (listener != null) {
                    listener.onRecordCancelled();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The popup is dismissed on every path: saved, cancelled or interrupted.
        popupWindow.dismiss();
    }

    private void updateVoiceImage(int index) {
        if (voiceImage != null) {
            voiceImage.setImageResource(volumeImages[index]);
        }
    }

    class AmplitudeThread extends Thread {
        private MediaRecorder recorder;
        private int time = 0;

        public AmplitudeThread(MediaRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public void run() {
            while (recording) {
                // Map the amplitude to a volume level 0..6
                int index = (recorder.getMaxAmplitude() + 1) * 6 / 32768;
                // getMaxAmplitude returns 0 to 32767, so (a + 1) * 6 / 32768 already tops out at 6
                // when a is 32767. For a = 16383 the level is 16384 * 6 / 32768 = 3.
                if (index > 6)
                    index = 6;
                handler.obtainMessage(MSG_AMPLITUDE, index).sendToTarget();

                // Polled every 250 ms, so every 4th pass is one second
                if (time != 0 && time % 4 == 0) {
                    // time counts passes from 0, so pass 4 reports 1 second and pass 8 reports 2.
                    // Pass 0 is skipped, so no 0-second tick is ever sent.
                    int interval = time / 4;
                    handler.obtainMessage(MSG_TIME, interval).sendToTarget();
                    Log.i("", "====="+System.currentTimeMillis());
                }
                time++;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface RecordListener {

        void onTimeChanged(int interval);

        void onRecordFinished(String path, String time);

        void onAmplitude(int amp);

        void onRecordCancelled();
    }
}

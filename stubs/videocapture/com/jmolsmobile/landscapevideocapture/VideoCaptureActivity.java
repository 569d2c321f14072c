// Stand-in for landscapevideocapture's VideoCaptureActivity (com.jmolsmobile.landscapevideocapture): no camera; it writes a plain placeholder file instead of a recording.
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Instead of recording, writes a small placeholder file named ys_&lt;date&gt;.mp4 into the
 * public Movies folder (the caller names no output file; it lists Movies/ys*.mp4) and returns
 * RESULT_OK with its path
 * under EXTRA_OUTPUT_FILENAME; if the file cannot be written it returns RESULT_CANCELED.
 * The capture configuration (EXTRA_CAPTURE_CONFIGURATION) has nothing to configure here.
 */
public class VideoCaptureActivity extends Activity {

    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows no screen: the result is set and the activity finishes inside onCreate, whereas
        // the library's activity opens a camera preview and returns only after a recording is
        // made.
        super.onCreate(savedInstanceState);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        File file = new File(dir, "ys_" + date + ".mp4");
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write("placeholder video: no camera here".getBytes("UTF-8"));
            } finally {
                out.close();
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_OUTPUT_FILENAME, file.getAbsolutePath());
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

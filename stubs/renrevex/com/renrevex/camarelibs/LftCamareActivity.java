// Stand-in for the renrevex camera library's LftCamareActivity (com.renrevex.camarelibs): no camera; it writes a plain placeholder picture.
package com.renrevex.camarelibs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Instead of taking a photo, writes a plain grey JPEG to the path in "daoxuehaolib_pic_path"
 * (or, with none given, to a file in the cache dir) and returns RESULT_OK with that path under
 * "imagePath". If the file cannot be written it returns RESULT_CANCELED with no data.
 */
public class LftCamareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("daoxuehaolib_pic_path");
        File file = TextUtils.isEmpty(path)
                ? new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg")
                : new File(path);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            Intent data = new Intent();
            data.putExtra("imagePath", file.getAbsolutePath());
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

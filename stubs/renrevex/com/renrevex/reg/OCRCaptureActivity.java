// Stand-in for the renrevex OCR capture activity (com.renrevex.reg.OCRCaptureActivity): no camera and no OCR engine, so nothing is recognised.
package com.renrevex.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Returns RESULT_OK at once with an empty recognised text under "bc_dxh_reg": with no camera
 * and no recognition engine no number can be read.
 */
public class OCRCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("bc_dxh_reg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}

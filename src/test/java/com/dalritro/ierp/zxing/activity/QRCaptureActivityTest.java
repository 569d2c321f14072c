/*
 * Opens the scanner, taps its pick button and answers the album request it started with a blank
 * 120 by 120 picture. The scanner must then finish with RESULT_OK and a result_type of 2.
 */
package com.dalritro.ierp.zxing.activity;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalritro.ierp.R;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The scanner's answer for a picked picture that holds no code. */
@RunWith(AppTestRunner.class)
public class QRCaptureActivityTest {

    @Before
    public void setUp() {
        // Shared set-up from DxhTests, run before each test.
        begin();
    }

    @Test
    public void aPictureWithoutACodeIsReportedAsFailed() throws Exception {
        QRCaptureActivity scanner = Robolectric.buildActivity(QRCaptureActivity.class).setup().get();
        click(scanner.getWindow().getDecorView(), R.id.qr_capture_pick_btn);
        // The pick button must have started an activity for result; its request intent is reused
        // so that the reply matches it.
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();

        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(picture(new BitMatrix(120, 120), "blank.png")));

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(2, shadowOf(scanner).getResultIntent().getIntExtra("result_type", 0));
    }
}

/*
 * Drives QRCodeScanMainActivity with QR codes generated by ZXing's QRCodeWriter, which reach it in
 * two ways. One is an album picture chosen through the top bar's right button; the other is a grey
 * preview frame passed to the camera's preview callback. A link in the accepted video form must
 * start PlayerVideoActivity with the video name in the videoParam extra, and any other link must
 * produce the format-error toast. The helpers begin, click, picture, waitFor and nextStarted come
 * from DxhTests.
 */
package com.dalritro.ierp.qrcode;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CameraManager;

/** The camera scanner, fed a picked picture as no camera frame comes here. */
@RunWith(AppTestRunner.class)
public class QRCodeScanMainActivityTest {

    /**
     * Built anew before each test, so intents queued by one test never reach another.
     */
    private QRCodeScanMainActivity scanner;

    @Before
    public void setUp() {
        begin();
        // the phone is on silent, so no beep is prepared
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Built only after the ringer change, so setup already finds the phone silent.
        scanner = Robolectric.buildActivity(QRCodeScanMainActivity.class, new Intent().putExtra("showToast", true)).setup().get();
    }

    /**
     * Taps the album button and checks that it asked for content with ACTION_GET_CONTENT. It then
     * answers that same request with RESULT_OK and the picture's Uri, as a gallery would.
     */
    private void pick(Uri picture) {
        click(scanner.getWindow().getDecorView(), R.id.base_topbar_right_btn);
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void aPickedPictureOfAVideoLinkOpensThePlayer() throws Exception {
        // The code holds a watch?v= link; the test expects the part before .mp4, lesson7, as
        // videoParam.
        pick(picture(new QRCodeWriter().encode("http://www.qrplay.example/watch?v=lesson7.mp4", BarcodeFormat.QR_CODE, 240, 240), "link.png"));

        // A one-element array lets the lambda hand out the intent that the successful check found.
        Intent[] player = new Intent[1];
        waitFor("the player", () -> (player[0] = nextStarted(scanner)) != null);
        assertEquals(PlayerVideoActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals("lesson7", player[0].getStringExtra("videoParam"));
    }

    @Test
    public void aCameraFrameOfAVideoLinkOpensThePlayer() throws Exception {
        // Registers camera 0 so that surfaceCreated finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        scanner.surfaceCreated(preview.getHolder());
        // Reads CameraManager's private camera field to reach the Camera opened by surfaceCreated;
        // its preview size fixes the frame layout.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // the camera looks at the code: a grey preview frame (NV21), turned as the sensor sees it
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode("http://video.qrplay.example/video/play/lesson9.view", BarcodeFormat.QR_CODE, side, side);
        // NV21 stores a full luma plane of width times height bytes, followed by half as many
        // chroma bytes; 640 by 480 gives 460800 bytes. Only the luma plane is written below.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        int upright = size.height; // the frame turned upright is size.height wide and size.width high
        for (int x = 0; x < size.width; x++) {
            for (int y = 0; y < size.height; y++) {
                // Turning the frame a quarter turn clockwise puts pixel (x, y) at upright column
                // height-1-y and row x, and subtracting the margins centres the code. With 640 by
                // 480 and side 240, pixel (240, 359) lands at column 480-359-1-120 = 0 and row
                // 240-200 = 40.
                int col = upright - y - 1 - (upright - side) / 2;
                int row = x - (size.width - side) / 2;
                // Pixels outside the centred square stay light, which leaves a quiet border around
                // the code.
                boolean dark = col >= 0 && col < side && row >= 0 && row < side && code.get(col, row);
                // Luma byte at row y and column x: 0 for a dark module and 255, stored as byte -1,
                // for a light one.
                frame[x + y * size.width] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the scanner registered, as a real camera
        // delivery would.
        shadowOf(camera).invokePreviewCallback(frame);

        Intent[] player = new Intent[1];
        waitFor("the player", () -> (player[0] = nextStarted(scanner)) != null);
        assertEquals("lesson9", player[0].getStringExtra("videoParam"));
        // Pauses the scanner, since this is the only test here that opened the camera.
        scanner.onPause();
    }

    @Test
    public void anotherLinkIsRefused() throws Exception {
        pick(picture(new QRCodeWriter().encode("http://www.example.org/", BarcodeFormat.QR_CODE, 240, 240), "other.png"));

        // The refusal shows only as the latest toast, so the wait polls the toast text.
        waitFor("the refusal", () -> "二维码格式错误!".equals(ShadowToast.getTextOfLatestToast()));
    }
}

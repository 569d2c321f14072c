/*
 * Runs the scan loop on the main thread. The constructor starts the decode thread and the preview
 * and asks for a first frame. Each decode_failed asks for another frame, while decode_succeeded
 * stops the loop and passes the result to the activity. quit stops the preview and ends the decode
 * thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalritro.ierp.R;
import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的主线程 handler：开始预览，把预览帧交给解码线程，识别成功交给界面，失败则取下一帧。
 */
public final class CaptureActivityHandler extends Handler {

    private final QRCodeScanMainActivity activity;
    private final DecodeThread decodeThread;
    private boolean running;

    public CaptureActivityHandler(QRCodeScanMainActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // Must be true before requestNextFrame, which does nothing while it is false.
        running = true;
        CameraManager.get().startPreview();
        requestNextFrame();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            running = false;
            Bundle bundle = message.getData();
            // The barcode picture is optional: a missing bundle or key gives null.
            Bitmap barcode = bundle == null ? null
                    : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP_KEY);
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            running = true;
            requestNextFrame();
        }
    }

    private void requestNextFrame() {
        if (running) {
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }

    public void quit() {
        running = false;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most half a second for the decode thread to end, so leaving the screen
            // cannot hang on it.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 不再等待解码线程
        }
        // Drops results the decode thread posted before it quit, so none of them reaches the
        // activity afterwards.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}

/*
 * Runs on the decode thread's looper. Each decode message carries a camera preview frame, which is
 * rotated a quarter turn, binarized and handed to a ZXing reader. The outcome goes back to the
 * activity's capture handler, either as decode_succeeded with a thumbnail or as decode_failed. A
 * quit message stops this thread's looper.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalritro.ierp.R;
import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

final class DecodeHandler extends Handler {

    private static final String TAG = "ry";

    private final QRCodeScanMainActivity activity;
    /**
     * One reader is reused for every frame, and the reset after each attempt clears the state that
     * decodeWithState keeps.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(QRCodeScanMainActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.reader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case R.id.decode:
            decode((byte[]) message.obj, message.arg1, message.arg2);
            break;
        case R.id.quit:
            Looper.myLooper().quit();
            break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        // Rotate the preview frame by 90 degrees
        byte[] rotatedData = new byte[data.length];
        // Only the first width*height bytes, the luminance plane, are rotated clockwise, so pixel
        // (x, y) lands at row x, column height-1-y. With width 4 and height 2, pixel (0,0) goes to
        // index 1 and pixel (0,1) goes to index 0.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
            {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int tmp = width; // Here we are swapping the dimensions of the rotated frame
        width = height;
        height = tmp;

        PlanarYUVLuminanceSource source = CameraManager.get().buildPreviewFrame(rotatedData,width,height);

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        try {
            rawResult = reader.decodeWithState(bitmap);
        } catch (NotFoundException re) {
            // continue
        } finally {
            reader.reset();
        }

        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode ("+(end-start)+" ms):\n" + rawResult.toString());
            Message message = Message.obtain(activity.getCaptureHandler(), R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail travels in the message's Bundle under BARCODE_BITMAP_KEY, while the
            // Result itself is the message object.
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP_KEY, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(activity.getCaptureHandler(), R.id.decode_failed);
            message.sendToTarget();
        }
    }

}

/*
 * Hosts a looper thread that owns the DecodeHandler and the ZXing hints it is built with: formats
 * to look for, an optional character set and a result-point callback. Other threads call
 * getHandler, which blocks until run has created the handler, and then post frames to it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP_KEY = "barcode_bitmap";

    private final QRCodeScanMainActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerReady;

    DecodeThread(QRCodeScanMainActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet, ResultPointCallback resultPointCallback) {

        this.activity = activity;
        handlerReady = new CountDownLatch(1);

        hints = new Hashtable<DecodeHintType, Object>(3);

        // A null or empty format list falls back to the union of the three BarcodeFormats groups.
        if (decodeFormats == null || decodeFormats.isEmpty()) {

            decodeFormats = new Vector<BarcodeFormat>();

            decodeFormats.addAll(BarcodeFormats.PRIMARY_FORMATS);

            decodeFormats.addAll(BarcodeFormats.SECONDARY_FORMATS);

            decodeFormats.addAll(BarcodeFormats.TERTIARY_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // Hashtable rejects null values, so the callback passed in must not be null.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // Blocks until run counts down the latch, so if start is never called this waits
            // forever. An interrupt can make it return null.
            handlerReady.await();
        } catch (InterruptedException ie) {
          // interrupted; return the handler as it is
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerReady.countDown();
        Looper.loop();
    }

}

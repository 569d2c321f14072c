/*
 * Encodes a known string as a 300x300 QR BitMatrix with zxing and paints it into an ARGB bitmap in
 * two strong colours instead of black and white. It then decodes the bitmap through
 * BitmapLuminanceSource, HybridBinarizer and MultiFormatReader and expects the same text back.
 */
package unnamed;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

/**
 * The QR scan screen's decode of a picture: the bitmap goes through BitmapLuminanceSource into
 * zxing, as QRCodeScanMainActivity.decodeQRCode does it.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class QRCodeImageDecodeTest {

    @Test
    public void decodesQrCodeFromColouredBitmap() throws Exception {
        String text = "https://www.portal.example/phone/video/play/42.view";
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        // Blue for dark modules and yellow for light ones, so the decode succeeds only if the
        // luminance taken from these colours still separates dark from light.
        int dark = Color.rgb(0, 40, 255);
        int light = Color.rgb(255, 230, 60);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? dark : light);
            }
        }

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // The character-set hint carries a String value, which is why the table is typed to
        // String.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
        Result result = new MultiFormatReader().decode(binary, hints);

        assertEquals(text, result.getText());
    }
}

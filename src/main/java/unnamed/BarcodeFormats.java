/*
 * Holds three fixed, read-only groups of ZXing barcode formats for the scanner to choose from:
 * retail product codes, other linear codes, and two-dimensional codes.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * 扫码时尝试的码制：一维商品码、其他一维码、二维码。
 */
final class BarcodeFormats {

    /**
     * unmodifiableList makes add and remove throw, so callers can share these lists but must copy
     * one before changing it.
     */
    static final Collection<BarcodeFormat> PRIMARY_FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));

    static final Collection<BarcodeFormat> SECONDARY_FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR));

    static final Collection<BarcodeFormat> TERTIARY_FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417));

    /**
     * The private constructor keeps the class from being instantiated; it only holds constants.
     */
    private BarcodeFormats() {
    }
}

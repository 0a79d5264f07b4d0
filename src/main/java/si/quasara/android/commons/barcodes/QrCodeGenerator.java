package si.quasara.android.commons.barcodes;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a text as a QR code of SIZE x SIZE dots (or modules of the bitmap): the code is scaled
 * by the largest whole factor that fits and centred, with a one-module quiet zone. Text is encoded
 * as UTF-8 with error correction level M.
 */
public class QrCodeGenerator {

    /**
     * 256 dots are about 32 mm on a 203 dpi receipt printer and fit the 384 dots of a 58 mm roll.
     */
    private static final int SIZE = 256;

    private final String value;

    public QrCodeGenerator(String value) {
        this.value = value;
    }

    /**
     * A set bit is a dark module. A value that cannot be encoded (empty, or too long for a QR code)
     * throws IllegalArgumentException.
     */
    public BitMatrix getMatrix() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            return new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("Can not encode QR code value " + value, e);
        }
    }

    /**
     * The matrix as a black on white bitmap, one pixel per matrix bit.
     */
    public Bitmap generateBitmap() {
        BitMatrix matrix = getMatrix();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

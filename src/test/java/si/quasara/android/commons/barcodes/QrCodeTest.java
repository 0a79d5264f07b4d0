package si.quasara.android.commons.barcodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** P4: QR codes as the payment screen shows them and as a CHD6800 printer gets them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeTest {

    @Test
    public void bitmapReadsBackAsTheValue() throws Exception {
        Bitmap bitmap = new QrCode("https://pay.example/t/VALU123 Račun").generateBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("https://pay.example/t/VALU123 Račun", new QRCodeReader().decode(scanned).getText());
        assertThrows(IllegalArgumentException.class, () -> new QrCode("").getMatrix());
    }

    @Test
    public void chdPrinterGetsStoreThenPrintCommands() {
        byte[] print = new QrCode("VALU123").getSetSymbolAndPrintForChd();

        byte[] store = {0x1D, 0x28, 0x6B, 10, 0, 49, 0x50, 0x30, 'V', 'A', 'L', 'U', '1', '2', '3'};
        assertArrayEquals(store, Arrays.copyOfRange(print, 16, 31));
        byte[] printStored = {0x1D, 0x28, 0x6B, 3, 0, 49, 0x51, 0x30};
        assertArrayEquals(printStored, Arrays.copyOfRange(print, 31, 39));
    }
}

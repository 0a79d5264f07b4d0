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

/** P4: QR codes as the payment screen shows them. */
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

    /** P4: the Woosim printer is given the count of the value's bytes, also of letters that take two. */
    @Test
    public void woosimCommandCarriesTheValuesBytes() {
        String value = "Plačilo računa št. 7, Čevljarna Žužemberk";
        byte[] bytes = value.getBytes();
        byte[] command = new QrCode(value).getWoosimPrintCommand();

        assertEquals(bytes.length, (command[16] & 0xFF) + 256 * command[17]);
        assertArrayEquals(bytes, Arrays.copyOfRange(command, 18, 18 + bytes.length));
    }

    /** P4: the parts of a split code hold the whole value, the last part the characters left over. */
    @Test
    public void splitCodesKeepTheWholeValue() {
        assertArrayEquals(new String[]{"41012", "42345", "436789"}, new QrCode("0123456789").splitToCodes128(3));
    }
}

/*
 * Plain JUnit tests, with no Robolectric, for the StringUtils helpers that lay out printer text:
 * wrapping at a width, padding, repeating, joining, removing carons, extracting digits and
 * splitting lines.
 */
package si.quasara.android.commons.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class StringUtilsTest {

    @Test
    public void wrapsPrinterLinesAtWordsAndBreaksLongWords() {
        // At width 12, adding " with" to "Caffe latte" would pass 12 characters, so the break
        // comes at that space.
        assertEquals("Caffe latte\nwith oat\nmilk", StringUtils.wrap("Caffe latte with oat milk", 12));
        // A word longer than the width is cut at exactly 10 characters.
        assertEquals("ABCDEFGHIJ\nKL", StringUtils.wrapSingleLine("ABCDEFGHIJKL", 10));
        assertEquals("Header\nline two", StringUtils.wrap("Header\nline two", 10));
        // wrapSingleLine turns the newline into a space when the result fits within the width.
        assertEquals("ZOI: a, EOR: b", StringUtils.wrapSingleLine("ZOI: a,\nEOR: b", 48));
    }

    @Test
    public void padsAndRepeatsForColumns() {
        // lpad pads with spaces; replacing them with zeros only makes the padding visible.
        assertEquals("00042", StringUtils.lpad("42", 5).replace(" ", "0"));
        assertEquals("   ", StringUtils.repeatChar(' ', 3));
        // A negative count gives an empty string rather than an error.
        assertEquals("", StringUtils.repeatChar(' ', -2));
        assertEquals("1,2,3", StringUtils.build(Arrays.asList(1, 2, 3), ","));
    }

    @Test
    public void cleansTextForPrintersAndSearch() {
        assertEquals("CEVAPCICI ZGANCI DJ", StringUtils.removeCarons("ČEVAPČIČI ŽGANCI ĐJ"));
        assertEquals("0101990500123", StringUtils.extractDigits("0101990500123<<"));
        assertArrayEquals(new String[]{"a", "b"}, StringUtils.splitMultiLineString("a\r\nb"));
        assertEquals("12,50€", StringUtils.removeSpaces("12,50 €"));
    }
}

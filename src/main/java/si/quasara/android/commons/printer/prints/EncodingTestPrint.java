/*
 * Builds a test print that shows how a printer renders text in a chosen encoding. It prints four
 * lines: a plain sentence, the encoding name, special Latin letters and the euro sign, followed by
 * five new lines. getBytesText picks the encoding. "latin" goes through the overridden
 * getLatinBytes, null uses the platform default charset, and any other value is looked up as a
 * charset name. An unknown charset name raises UnsupportedEncodingException, which preparePrint
 * rethrows as a RuntimeException.
 */
package si.quasara.android.commons.printer.prints;

import java.io.UnsupportedEncodingException;

import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.DraftPrinter;

public class EncodingTestPrint extends DraftPrint {

    private String encoding;

    public EncodingTestPrint(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void preparePrint(DraftPrinter draftPrinter) {
        final String testString = "This is encoding test print";
        final String encodingInfoString = "Encoding: ";
        final String latinCharactersString = "Special latin characters test: čČšŠćĆđĐžŽ";
        final String euroSignString = "EUR sign test: \u20AC";
        try {
            addData(getBytesText(testString));
            addNewLine();
            addData(getBytesText(encodingInfoString + encoding));
            addNewLine();
            addData(getBytesText(latinCharactersString));
            addNewLine();
            addData(getBytesText(euroSignString));
            addNewLine(5);

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] getBytesText(String text) throws UnsupportedEncodingException {
        if ("latin".equals(encoding)) {
            return getLatinBytes(text);
        } else {
            return getBytes(text);
        }
    }

    private byte[] getBytes(String s) throws UnsupportedEncodingException {
        if (encoding == null) {
            return s.getBytes();
        }
        return s.getBytes(encoding);
    }


    @Override
    public byte[] getLatinBytes(String printText) {
        String text = printText;
        if (text == null) {
            text = "";
        }
        // Each char becomes exactly two bytes, so a null or empty text yields an empty array.
        byte[] bytesText = new byte[text.length()*2];
        char[] latinChars = text.toCharArray();
        int i = 0;
        for (char latinChar : latinChars) {
            try {
                // bytes 2 and 3 of the "unicode" encoding follow the byte order mark
                String charString = latinChar + "";
                // The "unicode" charset writes a big-endian byte order mark and then the char
                // big-endian. Storing byte 3 before byte 2 gives little-endian order: 'A' encodes
                // as FE FF 00 41 and is stored as 41 00.
                bytesText[i++] = charString.getBytes("unicode")[3];
                bytesText[i++] = charString.getBytes("unicode")[2];
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return bytesText;
    }

}

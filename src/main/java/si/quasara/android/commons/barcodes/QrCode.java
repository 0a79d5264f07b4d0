/*
 * Wraps one string and turns it into a QR matrix or bitmap through QrCodeGenerator, into command
 * byte arrays for several receipt printer command sets, or into prefixed parts for Code 128
 * barcodes. Each matrix or bitmap call builds a fresh generator from the stored value, so nothing
 * is cached between calls. The ESC/POS method is the only one that renders the matrix itself,
 * packing it into bands eight modules tall. The other printer methods send the raw value bytes
 * behind a command prefix.
 */
package si.quasara.android.commons.barcodes;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

import java.nio.ByteBuffer;
import java.util.stream.IntStream;

public class QrCode {

	private String value;
	
	public QrCode(String value) {
		this.value = value;
	}
	
	public BitMatrix getMatrix() {
		return new QrCodeGenerator(value).getMatrix();
	}
	
	public Bitmap generateBitmap() {
		return new QrCodeGenerator(value).generateBitmap();
	}

	public byte[] getStarlinePrint() {
		byte[] header = {};
		byte[] footer = {};
		ByteBuffer buffer = ByteBuffer.allocate(value.getBytes().length+2*10+10);
		buffer.put(new byte[] {});
		buffer.put(new byte[] {});
		buffer.put(header);
		buffer.put(footer);
		buffer.put(value.getBytes());
		buffer.put(new byte[] {});
		return buffer.array();
	}
	
	public byte[] getEscPosPrint() {
		final String LINE_FEED = "\r\n";
		BitMatrix matrix = getMatrix();
		// Initialize printer
		byte[] initializePrinter = {27, 64};
		
		byte[] startSequence = {
			Byte.decode(""),Byte.decode(""),Byte.decode("")
		};
		int height = matrix.getHeight();
		int widht = matrix.getWidth();
		
		ByteBuffer buffer = ByteBuffer.allocate(height*widht);
		buffer.put(new byte[] {});
		buffer.put(LINE_FEED.getBytes());
		buffer.put(startSequence);
		// Bands of eight rows are rounded up. A height of 25 gives 3 full bands plus one more, and
		// the fourth band fills its missing rows with zero bits.
		int modulo = height % 8;
		int rows = height / 8;
		if (modulo != 0) rows++;
		// The width times three matches the number of data bytes sent per band, since every column
		// byte is repeated three times below.
		byte[] rowSequence = {
			Byte.decode(""), Byte.decode(""),Byte.decode(""),
			(byte)(widht*3),Byte.decode("") 
		};
		for (int r = 1; r <= rows; r++) {
			buffer.put(rowSequence);
			for (int h = 0; h < widht; h++) {
				// One byte holds eight vertical modules of the current row band
				StringBuilder byteString = new StringBuilder();
				int start = (r-1)*8;
				for (int i = start; i < start+8 ; i++) {
					if (i >= height) {
						byteString.append(0);
					} else {
						// matrix.get takes the column first and then the row, so the bits are read
						// top to bottom down column h.
						byteString.append(matrix.get(h, i)?1:0);
					}
				}
				// Each column byte is sent three times
				byte[] rowCode = {(byte)Integer.parseInt(byteString.toString(),2)};
				buffer.put(rowCode);
				buffer.put(rowCode);
				buffer.put(rowCode);
			}
			buffer.put(LINE_FEED.getBytes());
		}
		// A trailing ESC @ resets the printer after the image.
		buffer.put(initializePrinter);
		
		return buffer.array();
	}
	
	public byte[] getSetSymbolAndPrintForChd() {
		byte[] prefix = {
				Byte.decode(""), Byte.decode(""), Byte.decode("") 
			};
		ByteBuffer buffer = ByteBuffer.allocate(value.getBytes().length+100);
		buffer.put(prefix);
		buffer.put((byte)3);
		buffer.put((byte)0);
		buffer.put((byte)49);
		buffer.put(Byte.decode("").byteValue());
		buffer.put(Byte.decode("").byteValue());
		buffer.put(prefix);
		buffer.put((byte)3);
		buffer.put((byte)0);
		buffer.put((byte)49);
		buffer.put(Byte.decode("").byteValue());
		buffer.put(Byte.decode("").byteValue());
		buffer.put(prefix);
		buffer.put((byte)(3 + value.getBytes().length));
		buffer.put((byte)0);
		buffer.put((byte)49);
		buffer.put(Byte.decode("").byteValue());
		buffer.put(Byte.decode("").byteValue());
		buffer.put(value.getBytes());
		buffer.put(prefix);
		buffer.put((byte)3);
		buffer.put((byte)0);
		buffer.put((byte)49);
		buffer.put(Byte.decode("").byteValue());
		buffer.put(Byte.decode("").byteValue());
		
		return buffer.array();
	}

	public byte[] getWoosimPrintCommand() {
		byte[] start = "           ".getBytes();
		byte[] data = value.getBytes();
		// The payload length is split low byte first, so 300 data bytes give 44 and then 1.
		byte[] imagePrefix = {27,90,0,77,5,(byte)(data.length%256), (byte)(data.length/256)};
		byte[] end = "\n\n".getBytes();
		
		ByteBuffer printCommand = ByteBuffer.allocate(start.length+10+data.length+2);
		printCommand.put(start);
		printCommand.put(new byte[] {});
		printCommand.put(imagePrefix);
		printCommand.put(data);
		printCommand.put(end);
		return printCommand.array();
	}
	
	public String[] splitToCodes128(final int numberOfParts) {
		
		// Only two to six parts are accepted, which keeps the prefixes from getCode128Prefix
		// between 41 and 46, or 44.
		if (numberOfParts < 2 || numberOfParts > 6) {
			throw new IllegalArgumentException("numberOfParts should be between 2 and 6 inclusive");
		}
		
		String[] result = new String[numberOfParts];
		
		// This is integer division. A 14-character value in 3 parts gives 4 characters per part,
		// cut as 0-4, 4-8 and 8-14 with prefixes 41, 42 and 43. If the value is shorter than the
		// part count, every part except the last holds only its prefix, and the last takes the
		// whole value.
		int charactersPerPart = value.length() / numberOfParts;
		IntStream.rangeClosed(1, numberOfParts).forEach(i-> {
			String prefix = getCode128Prefix(i, numberOfParts);
			// the last part also takes the characters left over by the division
			String part = prefix + value.substring((i-1)*charactersPerPart, i == numberOfParts ? value.length() : i*charactersPerPart);
			result[i-1] = part;
		});
		
		return result;
	}

	private String getCode128Prefix(int i, int numberOfParts) {
		// Every part of a four-part split shares the prefix 44. Other counts number the parts 41,
		// 42 and so on by position.
		if (numberOfParts == 4) return "44";
		else return "4" + i;
	}

	public String getValue() {
		return value;
	}
}

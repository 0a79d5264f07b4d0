/*
 * Base for a printable document that turns text and commands into a ControlledPrintBytes buffer
 * for a particular DraftPrinter. getData clears the buffer, records the printer and calls the
 * subclass's preparePrint. preparePrint builds the content through the addData, newline, header,
 * delimiter, QR and bitmap helpers. The text helpers read the recorded printer for width, caron
 * support and encoding, so they only work during or after getData. Bitmaps and QR codes are tagged
 * QR_CODE; everything else is tagged DEFAULT.
 */
package si.quasara.android.commons.printer;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.printer.adyenapi.AdyenApiPrinter;
import si.quasara.android.commons.utils.StringUtils;

public abstract class DraftPrint implements Print, Serializable {

	private String header;
	/**
	 * Reused across getData calls: the returned object is this same buffer, so a later getData
	 * clears what an earlier caller still holds.
	 */
	ControlledPrintBytes bytes = new ControlledPrintBytes();
	private boolean openCashDrawerBeforePrint = false;
	private DraftPrinter printer;

	public void addData(String data) {
		addData(data, PrintBytesType.DEFAULT);
	}
	
	private void addData(String data, PrintBytesType printBytesType) {
		if (data == null) {
			return;
		}
		
		// Text is wrapped to the printer's column count, then carons are stripped for printers
		// that cannot print them, then the result is encoded.
		data = StringUtils.wrap(data, getPrinterWidthInCharacters());
		
		if (!printer.canPrintCarons()) {
			data = StringUtils.removeCarons(data);
		}

		try {
			if (printer.isEncodingSet()) {
				// 'latin' is not a Java charset name; it selects the two-byte conversion in
				// getLatinBytes. Otherwise the printer's named charset is used, or the platform
				// default when the printer reports no encoding set. An unknown charset name
				// becomes a RuntimeException.
				if (printer.getEncoding().equals("latin")) {
					addData(getLatinBytes(data), printBytesType);
					return;
				}

				addData(data.getBytes(printer.getEncoding()), printBytesType);
			} else {
				addData(data.getBytes(), printBytesType);
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void addData(byte[] data) {
		addData(data, PrintBytesType.DEFAULT);
	}
	
	public void addData(ControlledPrintBytes controlledPrintBytes) {
		for (PrintBytes pb : controlledPrintBytes.getPrintBytes()) {
			bytes.addData(pb);
		}
	}
	
	private void addData(byte[] data, PrintBytesType printBytesType) {
		bytes.addData(data, printBytesType);
	}

	public ControlledPrintBytes getData(DraftPrinter printer) {
		// Clearing first lets the same DraftPrint be rendered again for another printer. The
		// printer must be stored before preparePrint because the text helpers read it.
		bytes.clear();
		this.printer = printer;
		
		// A printer that emphasises everything gets one bold command at the start of the stream.
		if (printer.isEmphasizeAll()) {
			addData(printer.setBoldWeight());
		}
		
		preparePrint(printer);
		return bytes;
	}

	public void addNewLine() {
		addNewLine(1);
	}
	
	public void setHeader(String header) {
		this.header = header;
	}

	public void addNewLine(int numLines) {
		// Counts from 1, so a count of zero or less adds nothing.
		for (int i = 1; i <= numLines; i++) {
			addData("\n".getBytes());
		}
	}

	protected void printLineDelimiter(char c) {
		// On devices where newlines are greedy the delimiter is added without the line break
		// before and after it; the delimiter itself always spans the full printer width.
		if (!areNewLinesGreedy()) {
			addNewLine();
		}
		
		addData(printer.getLineDelimiter(c));
		
		if (!areNewLinesGreedy()) {
			addNewLine();
		}
	}

	public byte[] getLatinBytes(String data) {
		if (data == null) {
			data = "";
		}

		// Output is two bytes per character, except newlines, which take their platform-default
		// byte length. For example, 'ab\nc' with a one-byte newline gives 2*4 + (1-2)*1 = 7 bytes.
		int sum = ("\n".getBytes().length - 2) * (data.length() - data.replace("\n", "").length());
		byte[] convertedData = new byte[2 * data.length() + sum];
		int i = 0;

		for (char c : data.toCharArray()) {
			try {
				String curLetter = ("" + c);
				if (curLetter.equals("\n")) {
					byte[] curLetterBytes = curLetter.getBytes();

					for (byte b : curLetterBytes) {
						convertedData[i++] = b;
					}
				} else {
					// Takes bytes 3 then 2 of the character's 'unicode' encoding, that is, the
					// pair after the two leading bytes, in reversed order.
					convertedData[i++] = curLetter.getBytes("unicode")[3];
					convertedData[i++] = curLetter.getBytes("unicode")[2];
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return convertedData;
	}

	public void printQrCode(QrCode qrCode) {
		byte[] qrCodeData = printer.printQrCode(qrCode);
		addData(qrCodeData, PrintBytesType.QR_CODE);
	}

	public void printBitmap(Bitmap bitmap) {
		byte[] bitmapData = DraftPrintUtils.decodeBitmap(bitmap);
		// Bitmap bytes are tagged with the same QR_CODE type as QR codes.
		addData(bitmapData, PrintBytesType.QR_CODE);
	}
	
	protected boolean areNewLinesGreedy() {
        if (DeviceHelper.isCHD6800()) {
            return true;
        }
        return false;
    }

	public boolean isOpenCashDrawerBeforePrint() {
		return openCashDrawerBeforePrint;
	}

	public void setOpenCashDrawerBeforePrint(boolean openCashDrawerBeforePrint) {
		this.openCashDrawerBeforePrint = openCashDrawerBeforePrint;
	}

	protected void printHeader(DraftPrinter printer) {
		// A line starting with '#' prints at double height with the marker removed, then size and
		// weight are reset before the newline; for example, '#SHOP' prints 'SHOP' large.
		for (String line : StringUtils.splitMultiLineString(header)) {
			boolean doubleHeightLine = line.startsWith("#");
			if (doubleHeightLine) {
				line = line.substring(1);
				addData(printer.setDoubleHeight());
			}
			addData(line);
			if (doubleHeightLine) {
				addData(printer.setSingleSizeAndNormalWeight());
			}
			addNewLine();
		}
	}

    public boolean isAdyenApiPrinter() {
        // Returns false before any getData call, because printer is still null then.
        return printer instanceof AdyenApiPrinter;
    }

	protected int getPrinterWidthInCharacters() {
    	return printer.getWidthInCharacters();
    }

	/**
	 * Subclasses append the document's content here; it runs after the printer has been set.
	 */
	public abstract void preparePrint(DraftPrinter printer);
}

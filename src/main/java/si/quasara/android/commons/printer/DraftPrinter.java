/*
 * Printer description that DraftPrint queries while building output. Subclasses supply control
 * byte sequences, column width, encoding and capabilities, and this class lays out fixed-width
 * text from the width alone. getLineDelimiter, getLeftRightLine and getLineAsColumns all size
 * their output by getWidthInCharacters, so they produce full-width lines for whatever width the
 * subclass reports.
 */
package si.quasara.android.commons.printer;

import java.io.Serializable;
import java.util.List;

import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.utils.StringUtils;

public abstract class DraftPrinter implements Printer<DraftPrint>, Serializable {

	public String getLineDelimiter(char c) {
		return StringUtils.repeatChar(c, getWidthInCharacters());
	}

	/**
	 * Pads between the two texts so the line is exactly the printer width; for example, width 44
	 * with 'Total' and '12.50' puts 34 spaces between them. Null texts count as empty.
	 */
	public String getLeftRightLine(String leftText, String rightText) {
		int len = getNullSafeLength(leftText) + getNullSafeLength(rightText);
		return StringUtils.emptyIfNull(leftText) + repeatSpace(getWidthInCharacters() - len) + StringUtils.emptyIfNull(rightText);
	}

	private int getNullSafeLength(String val) {
		return val == null ? 0 : val.length();
	}

	/**
	 * A column of width 0 takes the width left after all fixed columns, and each such column gets
	 * the whole remainder; for example, width 44 with columns of width 0 and 10 gives 34 and 10.
	 * Content longer than its column is cut, and shorter content is padded according to its
	 * alignment. columnContent needs at least one entry per definition.
	 */
	public String getLineAsColumns(List<ColumnDefinition> columnDefs, String... columnContent) {
		StringBuilder line = new StringBuilder();
		int fixedWidth = getTotalFixedWidth(columnDefs);
		for (int i = 0; i < columnDefs.size(); i++) {
			String content = StringUtils.emptyIfNull(columnContent[i]);
			ColumnDefinition columnDef = columnDefs.get(i);
			int width = columnDef.getWidth();
			if (width == 0) {
				width = getWidthInCharacters() - fixedWidth;
			}
			
			if (getNullSafeLength(content) > width) {
				line.append(content.substring(0, width));
			} else if (columnDef.isRightAlignment()) {
				line.append(repeatSpace(width - getNullSafeLength(content)) + content);
			} else {
				line.append(content + repeatSpace(width - getNullSafeLength(content)));
			}
		}
		return line.toString();
	}

	private int getTotalFixedWidth(List<ColumnDefinition> columnDefs) {
		int fixedWidth = 0;
		for (ColumnDefinition columnDef : columnDefs) {
			if (columnDef.getWidth() != 0) {
				fixedWidth += columnDef.getWidth();
			}
		}
		return fixedWidth;
	}

	private String repeatSpace(int n) {
		return StringUtils.repeatChar(' ', n);
	}

	public abstract byte[] setLeftAlignment();

	public abstract byte[] setCenterAlignment();

	public abstract byte[] setRightAlignment();

	public abstract byte[] setBoldWeight();

	public abstract byte[] setSingleSizeAndNormalWeight();

	public abstract byte[] setDoubleSize();

	public abstract byte[] setDoubleSizeBold();
	
	public abstract byte[] setDoubleWidth();

	public abstract byte[] setDoubleHeight();
	
	public abstract byte[] setDoubleHeightBold();

	public abstract byte[] getCutCommand();

	public abstract byte[] getCutFullCommand();

	public abstract byte[] getCutPartialCommand();

	public abstract int getWidthInCharacters();

	public abstract byte[] printQrCode(QrCode qrCode);

	public abstract String getEncoding();
	
	/**
	 * When false, DraftPrint encodes text with the platform default charset instead of
	 * getEncoding.
	 */
	protected abstract boolean isEncodingSet();
	
	/**
	 * When true, DraftPrint begins every document with setBoldWeight.
	 */
	protected abstract boolean isEmphasizeAll();
	
	public abstract boolean hasCutter();
	
    /**
     * No name by default; subclasses may override this.
     */
    public String getName() {
        return null;
    }
    
    /**
     * When false, DraftPrint strips carons from text before encoding it.
     */
    public abstract boolean canPrintCarons();
	
}

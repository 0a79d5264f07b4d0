/*
 * Turns the formatting, cutting and QR requests of DraftPrinter into fixed ESC/POS byte sequences.
 * Per-model settings such as line width, encoding, emphasis, cutter and caron support are read
 * from the PrinterModel that subclasses pass to the constructor. Subclasses add the print area
 * command. QR codes are the one model-specific path: the Woosim R240 gets its own command, and
 * every other model gets a raster image. The sleep helpers turn an interruption into a
 * BlueToothPrintingException and first notify an optional TaskHandler.
 */
package si.quasara.android.commons.printer;

import java.nio.ByteBuffer;

import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.printer.bluetooth.BlueToothPrintingException;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.task.TaskHandler;

public abstract class EscPosPrinter extends DraftPrinter {

    private static final byte[] INIT_COMMAND = new byte[]{0x1B, 0x40};
    /**
     * Print and line feed
     */
    private static final byte[] PRINT_AND_LINE_FEED_COMMAND = new byte[]{0x0A};
    private static final byte[] UNDERLINE_COMMAND = new byte[]{0x1B, 0x2D, 0x0};

    // Character rules
    private static final byte[] NORMAL_SIZE_AND_WEIGHT_CHARACTER_COMMAND = new byte[]{0x1B, 0x21, 0x0};
    /**
     * All character-mode constants share the same two-byte prefix and differ only in the last
     * byte. Each size combined with bold has its own constant, and the emphasize-all logic below
     * chooses between them.
     */
    private static final byte[] BOLD_WEIGHT_COMMAND = new byte[]{0x1B, 0x21, 0x08};
    private static final byte[] DOUBLE_TALL_CHARACTER_COMMAND = new byte[]{0x1B, 0x21, 0x10};
    private static final byte[] DOUBLE_TALL_BOLD_CHARACTER_COMMAND = new byte[]{0x1B, 0x21, 0x18};
    private static final byte[] DOUBLE_WIDE_CHARACTER_COMMAND = new byte[]{0x1B, 0x21, 0x20};
    private static final byte[] DOUBLE_WIDE_BOLD_CHARACTER_COMMAND = new byte[]{0x1B, 0x21, 0x28};
    private static final byte[] DOUBLE_SIZE_CHARACTER_COMMAND = new byte[]{0x1B, 0x21, 0x30};
    private static final byte[] DOUBLE_SIZE_BOLD_CHARACTER_COMMAND = new byte[]{0x1B, 0x21, 0x38};

    private static final byte[] JUSTIFY_LEFT_COMMAND = new byte[]{0x1B, 0x61, 0x0};
    private static final byte[] JUSTIFY_CENTER_COMMAND = new byte[]{0x1B, 0x61, 0x1};
    private static final byte[] JUSTIFY_RIGHT_COMMAND = new byte[]{0x1B, 0x61, 0x2};

    private static final byte[] CUT_COMMAND = new byte[]{0x1B, 0x6D};
    private static final byte[] CUT_FULL_COMMAND = new byte[]{0x1D, 0x56, 0x0};
    private static final byte[] CUT_PARTIAL_COMMAND = new byte[]{0x1D, 0x56, 0x1};

    private static final byte[] OPEN_DRAWER_COMMAND = new byte[]{0x1B, 0x70, 0x0, 0x64, (byte) 0x81};
    public static String CASHBOX_USAGE_PREFERENCE_KEY = "CASHBOX_USAGE_MODE";

    private PrinterModel printerModel;

    @Override
    public String getName() {
        // Falls back to the superclass name when no model was given. The other model-backed
        // getters below read printerModel without this check, so they need a non-null model.
        return printerModel != null ? printerModel.getName() : super.getName();
    }

    @Override
    public byte[] setLeftAlignment() {
        return JUSTIFY_LEFT_COMMAND;
    }

    @Override
    public byte[] setCenterAlignment() {
        return JUSTIFY_CENTER_COMMAND;
    }

    @Override
    public byte[] setRightAlignment() {
        return JUSTIFY_RIGHT_COMMAND;
    }

    @Override
    public byte[] setBoldWeight() {
        return BOLD_WEIGHT_COMMAND;
    }

    @Override
    public byte[] setSingleSizeAndNormalWeight() {
        // When the model asks to emphasize all text, the normal request returns the bold command
        // instead, so plain text still prints bold. setDoubleSize, setDoubleWidth and
        // setDoubleHeight follow the same rule with their bold variants.
        return isEmphasizeAll() ? BOLD_WEIGHT_COMMAND : NORMAL_SIZE_AND_WEIGHT_CHARACTER_COMMAND;
    }

    @Override
    public byte[] setDoubleSize() {
        return isEmphasizeAll() ? DOUBLE_SIZE_BOLD_CHARACTER_COMMAND : DOUBLE_SIZE_CHARACTER_COMMAND;
    }

    @Override
    public byte[] setDoubleSizeBold() {
        // Always bold, whatever isEmphasizeAll returns; setDoubleHeightBold behaves the same way.
        return DOUBLE_SIZE_BOLD_CHARACTER_COMMAND;
    }

    @Override
    public byte[] setDoubleWidth() {
        return isEmphasizeAll() ? DOUBLE_WIDE_BOLD_CHARACTER_COMMAND : DOUBLE_WIDE_CHARACTER_COMMAND;
    }

    @Override
    public byte[] setDoubleHeight() {
        return isEmphasizeAll() ? DOUBLE_TALL_BOLD_CHARACTER_COMMAND : DOUBLE_TALL_CHARACTER_COMMAND;
    }

    @Override
    public byte[] setDoubleHeightBold() {
        return DOUBLE_TALL_BOLD_CHARACTER_COMMAND;
    }

    @Override
    public byte[] getCutCommand() {
        return CUT_COMMAND;
    }

    @Override
    public byte[] getCutFullCommand() {
        return CUT_FULL_COMMAND;
    }

    @Override
    public byte[] getCutPartialCommand() {
        return CUT_PARTIAL_COMMAND;
    }

    protected EscPosPrinter(PrinterModel printerModel) {
        this.printerModel = printerModel;
    }

    public static byte[] getInitCommand() {
        return INIT_COMMAND;
    }

    public static byte[] getPrintAndLineFeedCommand() {
        return PRINT_AND_LINE_FEED_COMMAND;
    }

    /**
     * Each concrete subclass supplies its own sequence.
     */
    public abstract byte[] getPrintAreaCommand();

    @Override
    public int getWidthInCharacters() {
        // Line width, encoding, emphasis, caron support and cutter presence all come straight from
        // the model passed to the constructor.
        return this.printerModel.getLineWidthInCharacters();
    }

    @Override
    public String getEncoding() {
        return this.printerModel.getEncoding();
    }

    @Override
    public boolean isEncodingSet() {
        // Treats both a missing and an empty encoding string as not set.
        return this.printerModel.getEncoding() != null && this.printerModel.getEncoding().length() != 0;
    }

    @Override
    public boolean isEmphasizeAll() {
        return this.printerModel.isEmphasizeAll();
    }

    protected PrinterModel getPrinterModel() {
        return printerModel;
    }

    @Override
    public boolean canPrintCarons() {
        return this.printerModel.canPrintCarons();
    }

    @Override
    public boolean hasCutter() {
        return this.printerModel.hasCutter();
    }

    /**
     * Generate final print command for QR code printing
     *
     * @return Final print command
     */
    @Override
    public byte[] printQrCode(QrCode qrCode) {
        // Only the Woosim R240 model gets the device-specific QR command. Every other model prints
        // the code as a raster image built from the QR bit matrix.
        if (printerModel == PrinterModel.WOOSIM_R240) {
            // special printing function for Woosim R240
            byte[] qrCodeCommand = qrCode.getWoosimPrintCommand();
            // The buffer is sized exactly for the three parts, so array() returns the whole
            // command with no unused trailing bytes. The QR command is sent left-justified, and
            // justification is set back to center afterwards.
            ByteBuffer byteBuffer = ByteBuffer.allocate(JUSTIFY_LEFT_COMMAND.length + qrCodeCommand.length + JUSTIFY_CENTER_COMMAND.length);
            byteBuffer.put(JUSTIFY_LEFT_COMMAND);
            byteBuffer.put(qrCodeCommand);
            byteBuffer.put(JUSTIFY_CENTER_COMMAND);
            return byteBuffer.array();
        }
        return DraftPrintUtils.decodeBitMatrix(qrCode.getMatrix());
    }

    /**
     * Sleep current thread.
     *
     * @param millis Time to sleep in milliseconds
     * @throws BlueToothPrintingException In case of error
     */
    protected void sleep(int millis) {
        // Without a handler, an interruption only raises the exception.
        sleep(millis, null);
    }

    /**
     * Sleep current thread.
     *
     * @param millis Time to sleep in milliseconds
     * @throws BlueToothPrintingException In case of error
     */
    protected void sleep(int millis, TaskHandler taskHandler) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            if (taskHandler != null) {
                taskHandler.sendErrorMessage();
            }
            // This is thrown without a throws clause, so it is unchecked and reaches the caller of
            // sleep directly. When a handler is present, it is told of the error first.
            throw new BlueToothPrintingException(e);
        }
    }

    public static byte[] getOpenDrawerCommand() {
        return OPEN_DRAWER_COMMAND;
    }
}

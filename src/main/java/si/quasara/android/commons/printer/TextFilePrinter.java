/*
 * Acts as a printer that writes a draft's text to a file instead of a device. Every formatting,
 * cutting and QR method returns an empty array, so the rendered output is plain text. print runs a
 * WriteFileTask that decodes each PrintBytes block with windows-1250, converts line endings and
 * writes the result to outputFile. The outcome is reported to the TaskHandler through a
 * TaskCallback.
 */
package si.quasara.android.commons.printer;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import si.quasara.android.commons.R;
import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.storage.WriteFileTask;
import si.quasara.android.commons.task.TaskCallback;
import si.quasara.android.commons.task.TaskHandler;

public class TextFilePrinter extends DraftPrinter {

    /**
     * getEncoding reports this same charset and write() decodes with it, so both sides use one
     * encoding.
     */
    private static final String OUTPUT_FILE_ENCODING = "windows-1250";

    private final File outputFile;
    private final Context context;

    public TextFilePrinter(File outputFile, Context context) {
        this.outputFile = outputFile;
        this.context = context;
    }

    @Override
    public byte[] setLeftAlignment() {
        // An empty array adds no bytes to the output, so this and the other styling calls below
        // leave the text untouched.
        return new byte[0];
    }

    @Override
    public byte[] setCenterAlignment() {
        return new byte[0];
    }

    @Override
    public byte[] setRightAlignment() {
        return new byte[0];
    }

    @Override
    public byte[] setBoldWeight() {
        return new byte[0];
    }

    @Override
    public byte[] setSingleSizeAndNormalWeight() {
        return new byte[0];
    }

    @Override
    public byte[] setDoubleSize() {
        return new byte[0];
    }

    @Override
    public byte[] setDoubleSizeBold() {
        return new byte[0];
    }

    @Override
    public byte[] setDoubleWidth() {
        return new byte[0];
    }

    @Override
    public byte[] setDoubleHeight() {
        return new byte[0];
    }

    @Override
    public byte[] setDoubleHeightBold() {
        return new byte[0];
    }

    @Override
    public byte[] getCutCommand() {
        return new byte[0];
    }

    @Override
    public byte[] getCutFullCommand() {
        return new byte[0];
    }

    @Override
    public byte[] getCutPartialCommand() {
        return new byte[0];
    }

    @Override
    public String getEncoding() {
        return OUTPUT_FILE_ENCODING;
    }

    @Override
    public boolean canPrintCarons() {
        // Returns true because windows-1250 can represent letters with carons.
        return true;
    }

    @Override
    public int getWidthInCharacters() {
        // A fixed line width is used for layout, since there is no device to report one.
        return 44;
    }

    @Override
    public boolean hasCutter() {
        return false;
    }

    @Override
    public byte[] printQrCode(QrCode qrCode) {
        return new byte[0];
    }

    @Override
    public void print(final DraftPrint print, final TaskHandler errorHandler) throws PrintingException {
        // Maps task completion to handleOk and failure to handleError; the failure message is not
        // passed on.
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onTaskCompleted() {
                errorHandler.handleOk();
            }

            @Override
            public void onTaskFailed(String errorMessage) {
                errorHandler.handleError();
            }
        };
        // The file is written by this task's write(), and the dialog title and message come from
        // string resources.
        WriteFileTask task = new WriteFileTask(context, callback) {

            @Override
            protected String getDialogMessage() {
                return TextFilePrinter.this.context.getString(R.string.export_in_progress_message);
            }

            @Override
            protected String getDialogTitle() {
                return TextFilePrinter.this.context.getString(R.string.export_in_progress_title);
            }

            @Override
            protected void write() throws IOException {
                // PrintWriter(File) creates or truncates the file, so each print replaces the
                // previous contents. Closing in finally releases the file even when writing fails.
                final PrintWriter printWriter = new PrintWriter(TextFilePrinter.this.outputFile);
                try {
                    // getData(this) renders the draft for this printer, so the empty styling
                    // commands and the 44-character width above shape the text.
                    for (PrintBytes printBytes : print.getData(TextFilePrinter.this).getPrintBytes()) {
                        String text = new String(printBytes.getData(), OUTPUT_FILE_ENCODING);
                        // The regex "\\n" matches each line feed and turns it into a CRLF ending,
                        // so "a\nb\n" becomes "a\r\nb\r\n".
                        text = text.replaceAll("\\n", "\r\n");
                        printWriter.print(text);
                    }
                    printWriter.flush();
                } finally {
                    printWriter.close();
                }
            }
        };
        task.execute();
    }

    @Override
    public boolean isEmphasizeAll() {
        return false;
    }

    @Override
    public boolean isEncodingSet() {
        // Always true, since the encoding is fixed.
        return true;
    }
}

/*
 * Prints a short printer test page: the shared header, the point-of-sale name and printer name
 * when they are not empty, two localized test texts, the device model and ID, then five blank
 * lines.
 */
package si.quasara.android.commons.printer.prints;

import android.content.Context;
import android.os.Build;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.android.commons.utils.StringUtils;

public class TestPrint extends DraftPrint
{
    private Context context;
    private String posName;

    public TestPrint(Context context)
    {
        this.context = context;
    }

    public void setPosName(String posName)
    {
        this.posName = posName;
    }

    @Override
    public void preparePrint(DraftPrinter printer)
    {
        addData(printer.setSingleSizeAndNormalWeight());
        printHeader(printer);
        addNewLine();
        printPosName(printer);
        addNewLine();
        printPrinterName(printer);
        addNewLine();
        addData(context.getString(R.string.test_print_title));
        addNewLine();
        addData(context.getString(R.string.test_print_content));
        addNewLine();
        addNewLine();
        addData("Device MODEL: " + Build.MODEL);
        addNewLine();
        addData("Device ID: " + Build.ID);
        addNewLine(5);
    }

    private void printPosName(DraftPrinter printer)
    {
        if (!StringUtils.isEmptyOrNull(posName))
        {
            addData(posName);
            addNewLine();
        }
    }

    /**
     * Prints nothing when the printer reports a null or empty name.
     */
    private void printPrinterName(DraftPrinter printer)
    {
        String printerName = printer.getName();

        if (!StringUtils.isEmptyOrNull(printerName))
        {
            addData(printerName);
            addNewLine();
        }
    }
}

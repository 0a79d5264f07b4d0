/*
 * Defines what DocumentPrintTaskHandler needs from its owner. That is printing a draft with or
 * without payment details, the after-print hook, and a context for dialogs. DocumentHelper
 * implements it, and a retry calls back through it.
 */
package si.quasara.androidpos;

import android.app.ProgressDialog;
import android.content.Context;

import si.quasara.android.commons.printer.prints.SalesDocumentDraftPrint;
import si.quasara.androidpos.data.PaymentPluginType;

public interface DocumentPrinter {
    void printDocument(final SalesDocumentDraftPrint salesDocumentDraftPrint, final ProgressDialog progressDialog);
    void printDocument(final SalesDocumentDraftPrint salesDocumentDraftPrint, final ProgressDialog progressDialog, final String internalPaymentTransactionId, final PaymentPluginType paymentPluginType, final int cancelButtonDisabledTimeout);
    void performAfterDocumentPrinted(String electronicPaymentInternalTransactionId, PaymentPluginType paymentPluginType, int cancelButtonDisabledTimeout);
    Context getContext();
}

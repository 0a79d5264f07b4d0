/*
 * Turns an invoice CSV response into an invoice draft print. The common document fields are filled
 * first through DocumentDraftPrintBuilder. The invoice timestamp then overrides any document
 * timestamp, and payments, tax references, vendor tax number, an optional decoded QR code value,
 * order ID and points are added. A stored setting decides whether payment lines are included. The
 * cashbox usage preference decides whether the cash drawer opens before printing.
 */
package si.quasara.androidpos.task;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import si.quasara.android.commons.preference.CashboxUsageMode;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.prints.InvoiceDraftPrint;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.task.csv.CsvResponse;

public class InvoicePrintDeserializer {

    /**
     * Day and month without leading zeros, four-digit year and 24-hour time; SimpleDateFormat is
     * not thread-safe, so this shared instance must not be used concurrently.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d.M.yyyy HH:mm");

    private Context context;

    public InvoicePrintDeserializer(Context context) {
        this.context = context;
    }

    public InvoiceDraftPrint deserialize(CsvResponse response) {
        PosApplication posApplication = PosApplication.getInstance();
        Settings settings = posApplication.getTransientStorageManager().getSettingsEntityManager().getSettings();
        InvoiceDraftPrint invoiceDraftPrint = new InvoiceDraftPrint(context);
        // Fills the same object in place, so the returned value is not needed.
        new DocumentDraftPrintBuilder<InvoiceDraftPrint>().createPrint(response, invoiceDraftPrint);

        Map<String, String> map = response.getAttributes();

        // Payment lines are added only when the setting asks for them; payment methods and
        // original payments are replaced in every case.
        if (settings.isPrintPaymentMethodOnDocuments()) {
            invoiceDraftPrint.replacePayments(PaymentsHelper.getPaymentStrings(response));
        }
        invoiceDraftPrint.replacePaymentMethods(PaymentsHelper.getPaymentMethodStrings(response));
        invoiceDraftPrint.replaceOriginalPayments(PaymentsHelper.getOriginalPayments(response));

        // Unlike the document timestamp this one must be present, and it replaces any value set by
        // the builder; a malformed string throws a RuntimeException with a user-facing message.
        String timestampString = map.get("invoiceTimestampString");
        try {
            invoiceDraftPrint.setTimestamp(DATE_FORMAT.parse(timestampString));
        } catch (ParseException e) {
            throw new RuntimeException("Prosimo nadgradite aplikacijo");
        }

        invoiceDraftPrint.setVendorVatLiable(settings.isVatLiable());
        invoiceDraftPrint.setTaxReference(map.get("taxReference"));
        invoiceDraftPrint.setProtectedTaxReference(map.get("protectedTaxReference"));
        // vendorTaxNumber must be present and numeric, or parseLong throws.
        invoiceDraftPrint.setVendorTaxNumber(Long.parseLong(map.get("vendorTaxNumber")));

        String base64QrCodeValue = map.get("base64QrCodeValue");
        if (!StringUtils.isEmptyOrNull(base64QrCodeValue)) {
            // Decoded without padding or line wraps; the bytes become a String in the platform
            // default charset.
            invoiceDraftPrint.setQrCodeValue(new String(Base64.decode(base64QrCodeValue, Base64.NO_PADDING | Base64.NO_WRAP)));
        }

        String orderIdStr = map.get("orderId");
        if (!StringUtils.isEmptyOrNull(orderIdStr)) {
            invoiceDraftPrint.setOrderId(Long.parseLong(orderIdStr));
        }

        String pointsStr = map.get("points");
        if (!StringUtils.isEmptyOrNull(pointsStr)) {
            invoiceDraftPrint.setPoints(Integer.parseInt(pointsStr));
        }

        invoiceDraftPrint.setOpenCashDrawerBeforePrint(shouldOpenCashbox());

        return invoiceDraftPrint;
    }

    private boolean shouldOpenCashbox() {
        // A missing preference falls back to NONE; a stored name that is not a CashboxUsageMode
        // makes valueOf throw.
        CashboxUsageMode mode = CashboxUsageMode.valueOf(
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                        .getString(EscPosPrinter.CASHBOX_USAGE_PREFERENCE_KEY, CashboxUsageMode.NONE.name()));
        // Only BEFORE_RECEIPT_PRINTED returns true; every other mode leaves the drawer closed
        // before printing.
        return mode.equals(CashboxUsageMode.BEFORE_RECEIPT_PRINTED);
    }
}

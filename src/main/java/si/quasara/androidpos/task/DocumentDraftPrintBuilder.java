/*
 * Fills a sales document draft print from a CSV service response. Header attributes set the
 * document fields. Service point names and customer details are loaded from local storage using
 * IDs carried by the response, and receipt header and footer come from stored settings. Each CSV
 * line is added as a print line. The same print object is returned, with the whole attribute map
 * attached as extra data.
 */
package si.quasara.androidpos.task;

import java.text.ParseException;
import java.util.Map;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.printer.prints.PartySummary;
import si.quasara.android.commons.printer.prints.SalesDocumentDraftPrint;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.Customer;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvResponse;

public class DocumentDraftPrintBuilder<T extends SalesDocumentDraftPrint> {

    public T createPrint(CsvResponse response, T documentDraftPrint) {
        Map<String, String> map = response.getAttributes();

        // The "id" attribute is required; a missing or non-numeric value makes parseLong throw.
        documentDraftPrint.setDocumentId(Long.parseLong(map.get("id")));
        documentDraftPrint.setNumber(map.get("number"));
        documentDraftPrint.setSalesAgentName(map.get("salesAgentName"));
        documentDraftPrint.setCurrencyCode(map.get("currencyCode"));

        String servicePointString = map.get("servicePointsString");
        if (servicePointString != null && servicePointString.length() != 0) {
            StringBuilder sb = new StringBuilder();
            // Comma-separated IDs such as "3,7" become the two service point names joined by ", ";
            // the separator is added only once the builder has content.
            for (String servicePointId : servicePointString.split(",")) {
                sb.append((sb.length() == 0 ? "" : ", ")
                        + PosApplication.getInstance()
                        .getTransientStorageManager()
                        .getServicePointEntityManager()
                        .load(Long.valueOf(servicePointId))
                        .getName());
            }
            documentDraftPrint.setServicePointsLabel(sb.toString());
        }

        String timestampString = map.get("documentTimestampString");
        // An absent timestamp leaves it unset; a malformed one aborts with a RuntimeException
        // carrying a user-facing message.
        if (!StringUtils.isEmptyOrNull(timestampString)) {
            try {
                documentDraftPrint.setTimestamp(InvoicePrintDeserializer.DATE_FORMAT.parse(timestampString));
            } catch (ParseException e) {
                throw new RuntimeException("Prosimo nadgradite aplikacijo");
            }
        }

        documentDraftPrint.setDocumentDiscount(new Discount(map.get("documentDiscount")));

        PosApplication posApplication = PosApplication.getInstance();
        TransientStorageManager transientStorageManager = posApplication.getTransientStorageManager();
        Settings settings = transientStorageManager.getSettingsEntityManager().getSettings();

        documentDraftPrint.setHeader(settings.getReceiptHeader());
        documentDraftPrint.setFooter(settings.getReceiptFooter());

        // The customer block is added only when the key is present, and that customer must exist
        // locally.
        if (map.containsKey("customerId")) {
            Customer customer = transientStorageManager
                    .getCustomerEntityManager()
                    .load(Long.valueOf(map.get("customerId")));
            documentDraftPrint.setCustomer(new PartySummary(
                    customer.getName(),
                    customer.getVatNumber(),
                    customer.getAddressLine(),
                    customer.getZipCode(),
                    customer.getCity(),
                    customer.getCountry()
            ));
        }

        for (CsvLine csvLine : response.getCsvLines()) {
            // Line parsing is delegated to IssueDocumentTask's static helper.
            IssueDocumentTask.addLine(documentDraftPrint, csvLine);
        }

        documentDraftPrint.setExtraData(map);

        return documentDraftPrint;
    }
}

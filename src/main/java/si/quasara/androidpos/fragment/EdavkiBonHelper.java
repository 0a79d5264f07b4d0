/*
 * Builds CSV requests listing voucher refunds for an invoice and sends them through a CsvTask,
 * once to deposit and once to validate. Both methods number the lines the same way: buyers take
 * ids 0 to n-1 in list order, and donors take ids from n onward across all buyers, each tagged
 * with its buyer's index. For buyers A with donors d1 and d2 and B with donor d3, lines go A 0, d1
 * 2 buyer 0, d2 3 buyer 0, B 1, d3 4 buyer 1.
 */
package si.quasara.androidpos.fragment;

import android.content.Context;

import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.activity.order.Refund;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class EdavkiBonHelper {

    /**
     * Deposits the refunds; the URL ends with the signed-in user's id, so a user must be signed
     * in.
     */
    public static void depositBonDocument(
            final Context context,long invoiceId,
            List<Refund> refunds, CsvTaskCallback callback) {

        CsvRequest csvRequest = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
                + "/paymentPlugin/bon/depositDocument/" + PosApplication.getInstance().getSignedInUser().getId());

        csvRequest.getAttributes().put("invoiceId", String.valueOf(invoiceId));

        List<CsvLine> lines = csvRequest.getCsvLines();

        // The donor counter starts after the last buyer id and is never reset, so donor ids stay
        // unique across buyers.
        int i = refunds.size();

        for (int j = 0; j < refunds.size(); j++) {

            Refund buyer = refunds.get(j);

            lines.add(new CsvLine(refundToLine(csvRequest, j, buyer)));

            for (Refund donor: buyer.getDonors()) {

                lines.add(new CsvLine(refundToLine(csvRequest, i, donor, j)));

                i++;
            }
        }

        // The result reaches the caller only through the callback; the anonymous subclass supplies
        // the progress dialog text.
        new CsvTask(context, csvRequest, callback) {

            @Override
            public String getDialogMessage() {

                return "Vnovčujem bone ...";
            }
        }.execute();
    }

    /**
     * Same line building as depositBonDocument, but sent to the validation path with no user id
     * and with its own dialog text.
     */
    public static void validateBonDocuments(
            final Context context, long invoiceId,
            List<Refund> refunds, CsvTaskCallback callback) {

        CsvRequest csvRequest = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
                + "/paymentPlugin/bon/validateDocument");

        csvRequest.getAttributes().put("invoiceId", String.valueOf(invoiceId));

        List<CsvLine> lines = csvRequest.getCsvLines();

        int i = refunds.size();

        for (int j = 0; j < refunds.size(); j++) {

            Refund buyer = refunds.get(j);

            lines.add(new CsvLine(refundToLine(csvRequest, j, buyer)));

            for (Refund donor: buyer.getDonors()) {

                lines.add(new CsvLine(refundToLine(csvRequest, i, donor, j)));

                i++;
            }
        }

        new CsvTask(context, csvRequest, callback) {

            @Override
            public String getDialogMessage() {

                return "Preverjam bone ...";
            }
        }.execute();
    }

    private static String[] refundToLine(CsvRequest csvRequest, int id, Refund refund) {

        return refundToLine(csvRequest, id, refund, null);
    }

    /**
     * Fields are id, EMSO, name, surname, amount and buyer index; null text passes through
     * emptyIfNull, and buyers get an empty last field.
     */
    private static String[] refundToLine(CsvRequest csvRequest, int id, Refund refund, Integer buyerIndex) {

        return new String[]{String.valueOf(id),
                csvRequest.emptyIfNull(refund.getEmso()),
                csvRequest.emptyIfNull(refund.getName()),
                csvRequest.emptyIfNull(refund.getSurname()),
                String.valueOf(refund.getAmount().getAmount()),
                buyerIndex == null ? "" : String.valueOf(buyerIndex)};
    }
}

/*
 * Decides whether an order line may still be changed, measuring a timeout in minutes taken from
 * the signed-in user against the line's creation time, and shows a long toast with that time and
 * the timeout when it may not. getInstance lazily creates one shared instance; apart from that
 * instance the class keeps no fields between calls.
 */
package si.quasara.androidpos.activity.order;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import si.quasara.android.commons.datetime.DateUtils;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.OrderLine;

public class OrderLineAgeCheck {

    private static OrderLineAgeCheck instance;
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d.M.yyyy HH:mm");

    private OrderLineAgeCheck() {
    }

    /**
     * As this class is not stateful, it is fine to share this globally.
     */
    public static OrderLineAgeCheck getInstance() {
        if (instance == null) {
            instance = new OrderLineAgeCheck();
        }
        return instance;
    }

    /**
     * @return true if the orderLine is younger than X minutes
     */
    public boolean canBeAltered(OrderLine orderLine) {
        int orderLinesAlteringTimeoutMinutes = PosApplication.getInstance().getSignedInUser()
                .getOrderLinesAlteringTimeoutMinutes();
        // A timeout of zero or less, -1 included, turns the check off, so every line can be
        // altered.
        if (orderLinesAlteringTimeoutMinutes == -1 || orderLinesAlteringTimeoutMinutes <= 0) {
            // this feature wasn't activated, so everything is all right
            return true;
        }

        boolean result;

        Date createdTimestamp = orderLine.getCreatedTimestamp();
        // A line without a creation time is always editable. Otherwise it is locked once now
        // reaches creation plus the timeout: created at 10:00 with 15 minutes, it is editable at
        // 10:14 and locked from 10:15 on.
        if (createdTimestamp != null && !DateUtils.now().before(DateUtils.addMinutes(createdTimestamp, orderLinesAlteringTimeoutMinutes))) {
            result = false;
        } else {
            // we can still edit this
            result = true;
        }

        // A refusal only happens when createdTimestamp is non-null, so formatting it for the
        // message cannot meet a null.
        if (!result) {
            Context context = PosApplication.getInstance().getApplicationContext();
            Toast.makeText(
                    context,
                    context.getString(R.string.order_line_to_old,
                            DATE_FORMAT.format(createdTimestamp),
                            String.valueOf(orderLinesAlteringTimeoutMinutes)),
                    Toast.LENGTH_LONG).show();
        }

        return result;
    }
}

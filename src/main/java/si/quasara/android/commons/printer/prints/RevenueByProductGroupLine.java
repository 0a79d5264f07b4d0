/*
 * Holds one group name and its revenue amount in final fields. The constructor stores both exactly
 * as given, null included, and the two getters return them.
 */
package si.quasara.android.commons.printer.prints;

import si.quasara.android.commons.data.Money;

/**
 * Revenue of one product group on a Z/X report.
 */
public class RevenueByProductGroupLine {

    private final String groupName;
    private final Money amount;

    public RevenueByProductGroupLine(String groupName, Money amount) {
        this.groupName = groupName;
        this.amount = amount;
    }

    public String getGroupName() {
        return groupName;
    }

    public Money getAmount() {
        return amount;
    }
}

/*
 * Holds one user name and that user's revenue amount in final fields. The constructor stores both
 * exactly as given, null included, and the getters return them.
 */
package si.quasara.android.commons.printer.prints;

import si.quasara.android.commons.data.Money;

/**
 * Revenue of one user on a Z/X report.
 */
public class RevenueByUserLine {

    private final String userName;
    private final Money amount;

    public RevenueByUserLine(String userName, Money amount) {
        this.userName = userName;
        this.amount = amount;
    }

    public String getUserName() {
        return userName;
    }

    public Money getAmount() {
        return amount;
    }
}

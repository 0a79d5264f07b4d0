/*
 * Immutable invoice summary holding service points, sales agent, number, gross total, comment and
 * payment information. The invoice number also serves as the entity name, so sorting by name
 * orders invoices by number as text. Payment method codes arrive as one comma-separated string and
 * are split once, at construction.
 */
package si.quasara.androidpos.data;

import java.text.Collator;
import java.util.Arrays;
import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.NamedEntity;
import si.quasara.android.commons.utils.StringUtils;

public class Invoice extends NamedEntity implements Comparable<Invoice> {

    /**
     * Kept as a Long next to the base class id; getId is overridden to return this field.
     */
    private final Long id;
    private final String servicePoints;
    private final String salesAgentName;
    private final String number;
    private final Money grossTotal;
    private final String comment;
    private final String servicePointIds;
    private final String paymentMethods;
    private final List<String> paymentMethodCodes;
    private final Long orderId;
    private final String displayTime;
    
    public Invoice(Long id, String servicePoints, String salesAgentName, String number, Money grossTotal, String comment, String servicePointIds, String paymentMethods, String paymentMethodCodesString, long orderId, String displayTime) {
        // The invoice number is passed as the entity name, which is what compareTo later reads.
        super(id, number);
        this.id = id;
        this.servicePoints = servicePoints;
        this.salesAgentName = salesAgentName;
        this.number = number;
        this.grossTotal = grossTotal;
        this.comment = comment;
        this.servicePointIds = servicePointIds;
        this.paymentMethods = paymentMethods;
        // A null string becomes empty, and splitting an empty string gives a one-element list
        // holding "", not an empty list. "A,B" gives [A, B]. Arrays.asList returns a fixed-size
        // list, so callers cannot add or remove codes.
        this.paymentMethodCodes = Arrays.asList(StringUtils.emptyIfNull(paymentMethodCodesString).split(","));
        // The primitive long parameter is boxed here, so getOrderId is never null for objects
        // built by this constructor.
        this.orderId = orderId;
        this.displayTime = displayTime;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getServicePoints() {
        return servicePoints;
    }

    public String getSalesAgentName() {
        return salesAgentName;
    }

    public String getNumber() {
        return number;
    }

    public Money getGrossTotal() {
        return grossTotal;
    }

    public String getComment() {
        return comment;
    }

    public String getServicePointIds() {
        return servicePointIds;
    }

    public String getPaymentMethods() {
        return paymentMethods;
    }

    public List<String> getPaymentMethodCodes() {
        return paymentMethodCodes;
    }
    
    public Long getOrderId() {
        return orderId;
    }
    
    public String getDisplayTime() {
        return displayTime;
    }
    
    @Override
    public int compareTo(Invoice another) {
        // Compares number strings by collation, not numerically, so "10" sorts before "9".
        return Collator.getInstance().compare(getName(), another.getName());
    }
}

/*
 * Read-only summary row for an order in a list. It holds the service point, total, sales agent,
 * document label, customer and flags, plus a selection state the UI can toggle. A transfer target
 * is stored as a user id and resolved to a User only when requested.
 */
package si.quasara.androidpos.data;

import java.math.BigDecimal;
import java.text.Collator;

import si.quasara.android.commons.data.Entity;
import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.PosApplication;

public class OrderPosEntry extends Entity implements Comparable<OrderPosEntry> {

	/**
	 * Id value that marks a draft entry. isSlorderDraft compares against it with equals, because
	 * comparing Long objects with == would test identity.
	 */
	private static final Long SLORDER_DRAFT_ORDER_OD = -1L;
	private String servicePoint;
	private Money totalAmount;
	private String salesAgent;
	private String documentAndNumber;
	private String comment;
	private boolean selected;
    /**
     * Null means the entry is not marked for transfer.
     */
    private Long transferTargetUserId;
    private String customerName;
    private boolean hasPendingCourses;
	
	public OrderPosEntry(long id, String servicePoint, BigDecimal totalAmount, String salesAgent, String documentAndNumber, String comment, Long transferTargetUserId, String customerName, boolean hasPendingCourses) {
		super(id);
		this.servicePoint = servicePoint;
		// The raw BigDecimal total is wrapped in Money once, at construction.
		this.totalAmount = new Money(totalAmount);
		this.salesAgent = salesAgent;
		this.documentAndNumber = documentAndNumber;
		this.comment = comment;
        this.transferTargetUserId = transferTargetUserId;
        this.customerName = customerName;
        this.hasPendingCourses = hasPendingCourses;
	}
	
	public String getServicePoint() {
		return servicePoint;
	}
	
	public Money getTotalAmount() {
		return totalAmount;
	}
	
	public String getSalesAgent() {
		return salesAgent;
	}
	
	public String getDocumentAndNumber() {
		return documentAndNumber;
	}
	
	public String getComment() {
		return comment;
	}
	
	public boolean isMarkedForTransfer() {
        return transferTargetUserId != null;
    }

    /**
     * Looks the user up through the application's transient storage on every call. Call it only
     * when isMarkedForTransfer is true, because load takes a primitive long and a null id would
     * fail when unboxed.
     */
    public User getTransferTargetUser() {
        return PosApplication.getInstance().getTransientStorageManager().getUserEntityManager().load(transferTargetUserId);
    }
    
    public String getCustomerName() {
        return customerName;
    }

    public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean hasPendingCourses() {
	    return hasPendingCourses;
	}
	
	public boolean isSlorderDraft() {
	    return getId().equals(SLORDER_DRAFT_ORDER_OD);
	}
	
	@Override
	public String toString() {
		return getServicePoint() + " " + getDocumentAndNumber();
	}

	@Override
	public int compareTo(OrderPosEntry another) {
		// Primary order is the service point name under locale collation. Ties fall back to plain
		// String.compareTo on the document label, which compares char codes, so "A10" sorts before
		// "A9".
		int compareTo = Collator.getInstance().compare(getServicePoint(), another.getServicePoint());
		if (compareTo == 0) {
			return getDocumentAndNumber().compareTo(another.getDocumentAndNumber());
		}
		return compareTo;
	}
	
}

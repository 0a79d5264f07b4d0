/*
 * Holds one user's identity and permission flags, built once through the constructor, with setters
 * only for username, publicName and canAlterOrderLines. Its natural order and its toString both
 * rest on the username: sorting uses a locale-aware Collator, and the text shown is the username
 * alone. The order-line editing timeout is an int in minutes, where -1, like any value not above
 * zero, means no timeout.
 */
package si.quasara.androidpos.data;

import java.text.Collator;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Entity;

public class User extends Entity implements Comparable<User> {

	/**
	 * Sentinel for the timeout field; isAlteringTimeoutSet treats it as unset.
	 */
	public static final int NO_ALTERING_TIMEOUT = -1;

	private String username;
	private String publicName;
	private boolean canAlterOrderLines;
	private boolean canAlterOrders;
	private boolean canAlterOtherUsersOrders;
	private Discount maxDiscount;
	private boolean canSaveOrder;
	private boolean canIssueInvoice;
	private boolean canIssueDispatchDocument;
	private boolean canIssueRepresentation;
	private boolean canPrintSalesOrder;
	private boolean validateWorkingHours;
	private boolean canWorkWithVipServicePoints;
	private boolean canReprintReceipt;
	private boolean canReprintDispatchDocument;
	private boolean canReprintRepresentation;
	private boolean canTransferOrderToRoom;
	/**
	 * Minutes; only values above zero count as a set timeout, see isAlteringTimeoutSet.
	 */
	private int orderLinesAlteringTimeoutMinutes;

	public User(long id, String username, String publicName, boolean canAlterOrderLines, boolean canAlterOrders,
				boolean canAlterOtherUsersOrders, Discount maxDiscount, boolean canSaveOrder, boolean canIssueInvoice,
				boolean canIssueDispatchDocument, boolean canIssueRepresentation, boolean canPrintSalesOrder,
				boolean validateWorkingHours, boolean canWorkWithVipServicePoints, boolean canReprintReceipt,
				boolean canReprintDispatchDocument, boolean canReprintRepresentation, boolean canTransferOrderToRoom,
				int orderLinesAlteringTimeoutMinutes) {
		// Passes the id to Entity; the remaining fields are stored without checks.
		super(id);
		this.username = username;
		this.publicName = publicName;
		this.canAlterOrderLines = canAlterOrderLines;
		this.canAlterOrders = canAlterOrders;
		this.canAlterOtherUsersOrders = canAlterOtherUsersOrders;
		this.maxDiscount = maxDiscount;
		this.canSaveOrder = canSaveOrder;
		this.canIssueInvoice = canIssueInvoice;
		this.canIssueDispatchDocument = canIssueDispatchDocument;
		this.canIssueRepresentation = canIssueRepresentation;
		this.canPrintSalesOrder = canPrintSalesOrder;
		this.validateWorkingHours = validateWorkingHours;
		this.canWorkWithVipServicePoints = canWorkWithVipServicePoints;
		this.canReprintReceipt = canReprintReceipt;
		this.canReprintDispatchDocument = canReprintDispatchDocument;
		this.canReprintRepresentation = canReprintRepresentation;
		this.canTransferOrderToRoom = canTransferOrderToRoom;
		this.orderLinesAlteringTimeoutMinutes = orderLinesAlteringTimeoutMinutes;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPublicName() {
		return publicName;
	}

	public void setPublicName(String publicName) {
		this.publicName = publicName;
	}

	public boolean isCanAlterOrderLines() {
		return canAlterOrderLines;
	}

	public void setCanAlterOrderLines(boolean canAlterOrderLines) {
		this.canAlterOrderLines = canAlterOrderLines;
	}

	/**
	 * Unlike the neighbouring getters this one has no is prefix, so search for canAlterOrders when
	 * locating its callers.
	 */
	public boolean canAlterOrders() {
		return canAlterOrders;
	}

	public boolean isCanAlterOtherUsersOrders() {
		return canAlterOtherUsersOrders;
	}

	public boolean isCanSaveOrder() {
		return canSaveOrder;
	}

	public boolean isCanIssueInvoice() {
		return canIssueInvoice;
	}

	public boolean isCanIssueDispatchDocument() {
		return canIssueDispatchDocument;
	}

	public boolean isCanIssueRepresentation() {
		return canIssueRepresentation;
	}

	public boolean isCanPrintSalesOrder() {
		return canPrintSalesOrder;
	}

	public boolean isCanWorkWithVipServicePoints() {
		return canWorkWithVipServicePoints;
	}

	public boolean isCanReprintReceipt() {
		return canReprintReceipt;
	}

	public boolean isCanReprintDispatchDocument() {
		return canReprintDispatchDocument;
	}

	public boolean isCanReprintRepresentation() {
		return canReprintRepresentation;
	}

	public boolean isCanTransferOrderToRoom() {
		return canTransferOrderToRoom;
	}

	public boolean isValidateWorkingHours() {
		return validateWorkingHours;
	}

	public int getOrderLinesAlteringTimeoutMinutes() {
		return orderLinesAlteringTimeoutMinutes;
	}

	/**
	 * Example: -1 gives false through the first test, 0 and -5 give false through the second, and
	 * 15 gives true.
	 */
	public boolean isAlteringTimeoutSet() {
		return orderLinesAlteringTimeoutMinutes != NO_ALTERING_TIMEOUT && orderLinesAlteringTimeoutMinutes > 0;
	}

	/**
	 * May be null, since the constructor stores whatever Discount it is given.
	 */
	public Discount getMaxDiscount() {
		return maxDiscount;
	}

	/**
	 * Returns exactly getUsername(), so a null username yields null rather than a string.
	 */
	@Override
	public String toString() {
		return getUsername();
	}

	/**
	 * Compares usernames with the default-locale Collator, obtained anew on each call, so the
	 * order follows that locale's rules rather than raw character codes and may differ between
	 * devices with different locales.
	 */
	@Override
	public int compareTo(User another) {
		Collator collator = Collator.getInstance();
		return collator.compare(getUsername(), another.getUsername());
	}

}

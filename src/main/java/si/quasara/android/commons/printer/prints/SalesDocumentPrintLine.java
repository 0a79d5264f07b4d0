/*
 * Holds the data of one printed item. All fields except the comment and product description are
 * final and set by the constructor. The discount is not stored on its own: it is read from the
 * line price, so getDiscount and isDiscountSet depend on linePrice being present.
 */
package si.quasara.android.commons.printer.prints;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Price;
import si.quasara.android.commons.data.Quantity;

/**
 * One item of a printed sales document: the quantity, the unit price and the line price with
 * the line's discount.
 */
public class SalesDocumentPrintLine {

    private final String productName;
    private final Quantity quantity;
    private final Price unitPrice;
    private final Price linePrice;
    private final String taxRateLabel;
    private final String unit;
    private String comment;
    private String productDescription;

    public SalesDocumentPrintLine(String productName, Quantity quantity, Price unitPrice, Price linePrice,
                                  String taxRateLabel, String unit) {
        this.productName = productName;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.linePrice = linePrice;
        this.taxRateLabel = taxRateLabel;
        this.unit = unit;
    }

    public String getProductName() {
        return productName;
    }

    public Quantity getQuantity() {
        return quantity;
    }

    public Price getUnitPrice() {
        return unitPrice;
    }

    public Price getLinePrice() {
        return linePrice;
    }

    /**
     * Reads the discount from linePrice, so a line built with a null line price throws
     * NullPointerException here.
     */
    public Discount getDiscount() {
        return linePrice.getDiscount();
    }

    /**
     * Delegates to the discount's own isSet through getDiscount, so it needs a non-null line price
     * as well.
     */
    public boolean isDiscountSet() {
        return getDiscount().isSet();
    }

    public String getComment() {
        return comment;
    }

    /**
     * Null and "" both count as no comment. Text of only spaces counts as set, e.g. " " has length
     * 1.
     */
    public boolean isCommentSet() {
        return comment != null && comment.length() > 0;
    }

    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Same rule as isCommentSet: null or empty means unset.
     */
    public boolean isProductDescriptionSet() {
        return productDescription != null && productDescription.length() > 0;
    }
}

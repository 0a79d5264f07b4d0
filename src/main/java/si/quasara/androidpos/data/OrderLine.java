/*
 * One line of an order: a catalog product, an editable quantity, a course, a line discount, a unit
 * price and a deleted flag. getTotal multiplies price by quantity and applies the line discount;
 * Order then sums these totals. Quantity changes go through addToAmount and subtractFromAmount,
 * and the subtract path never lets the quantity fall below zero.
 */
package si.quasara.androidpos.data;

import java.math.BigDecimal;
import java.util.Date;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Entity;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.androidpos.data.catalog.CatalogProduct;

public class OrderLine extends Entity implements Comparable<OrderLine> {

	/**
	 * Sentinel course value meaning "no course". Order.getNextCourse also falls back to it.
	 */
	public static final int NO_COURSE = -1;
	
	private CatalogProduct product;	
	private BigDecimal quantityAmount;
	/**
	 * Starts at zero and changes only through its setter; this class never syncs it with
	 * quantityAmount.
	 */
	private BigDecimal persistedQuantityAmount = BigDecimal.ZERO;
	private String comment;
    private int course;
    private Discount discount = new Discount("");
    private boolean deleted = false;
    private Integer version;
    private Money unitPrice;
    private Date createdTimestamp;

	/**
	 * Uses the product's own course as the line's course.
	 */
	public OrderLine(BigDecimal quantityAmount, CatalogProduct product) {
		this(quantityAmount, product, product.getCourse());
	}

	public OrderLine(BigDecimal quantityAmount, CatalogProduct product, int course) {
		this.quantityAmount = quantityAmount;
		this.product = product;
        this.course = course;
        // The unit price is read from the product once, when the line is created, and is not
        // re-read later.
        this.unitPrice = product.getPrice();
	}

    /**
     * Constructor that takes the id, version, discount and timestamp as given; the persisted
     * quantity still starts at zero.
     */
    public OrderLine(Long id, BigDecimal quantityAmount, CatalogProduct product, int course, Discount discount, Integer version, Date createdTimestamp) {
        super(id);
        this.quantityAmount = quantityAmount;
        this.product = product;
        this.course = course;
        this.discount = discount;
        this.version = version;
        this.unitPrice = product.getPrice();
        this.createdTimestamp = createdTimestamp;
    }
    
    public BigDecimal getQuantityAmount() {
		return quantityAmount;
	}
    
    public CatalogProduct getProduct() {
		return product;
	}
    
    public String getQuantityString() {
		return I18n.i18n(quantityAmount);
	}
    
    public void setQuantityAmount(BigDecimal quantityAmount) {
		this.quantityAmount = quantityAmount;
	}
    
    @Override
    public String toString() {
    	return product.getName() + " - " + getQuantityString(); 
    }
    
    public String getComment() {
		return comment;
	}
    
	public void setComment(String comment) {
		setComment(comment, false);
	}
	
	/**
	 * With add set and an existing non-empty comment, the new text is appended after ", ": for
	 * example, "no ice" plus "lemon" gives "no ice, lemon". Otherwise the comment is replaced.
	 */
	public void setComment(String comment, boolean add) {
	    StringBuilder builder = new StringBuilder();
	    if (add && isCommentSet()) {
	        builder.append(this.comment).append(", ");
	    }
	    builder.append(comment);
		this.comment = builder.toString();
	}
	
	private boolean isCommentSet() {
        return this.comment != null && this.comment.length() != 0;
    }

    public Discount getDiscount() {
		return discount;
	}
	
	public void setDiscount(Discount discount) {
		this.discount = discount;
	}
	
	public void addOneToAmount() {
	    addToAmount(BigDecimal.ONE);
	}
	
    public void subtractOneFromAmount() {
        subtractFromAmount(BigDecimal.ONE);
    }
    
    /**
     * Unit price times quantity, with the line discount applied and no rounding. For example, 2.50
     * × 3 gives 7.50 before the discount.
     */
    public Money getTotal() {
        Money total = this.getUnitPrice().multiply(this.quantityAmount);
        return this.discount.apply(total);
    }
    
    /**
     * Subtracts only if the quantity is at least the value; otherwise the quantity stays
     * unchanged. For example, 1 minus 2 leaves 1, while 1 minus 1 gives 0.
     */
    public void subtractFromAmount(BigDecimal value) {
        if (this.quantityAmount.compareTo(value) >= 0) {
            this.quantityAmount = this.quantityAmount.subtract(value);
        }
    }
    
	public void addToAmount(BigDecimal value) {
        this.quantityAmount = this.quantityAmount.add(value);
    }

    /**
     * Uses compareTo rather than equals, so a zero written with a different scale, such as 0.00,
     * still counts as empty.
     */
    public boolean isEmpty() {
        return this.quantityAmount.compareTo(BigDecimal.ZERO) == 0;
    }

    public boolean isPersistent() {
        return getId() != null;
    }
    
    public int getCourse() {
        return this.course;
    }
    
    public boolean isCourseSet() {
        return this.course != NO_COURSE;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Only sets a flag; the line stays in its order's list, and Order.getTotalAmount skips it.
     */
    public void delete() {
        this.deleted = true;
    }
    
    public Integer getVersion() {
        return version;
    }

    @Override
    public int compareTo(OrderLine another) {
        // Orders lines by course alone, so lines with NO_COURSE (-1) come before course 0 and
        // upward.
        return Integer.compare(this.course, another.course);
    }

    /**
     * The Integer is unboxed into the int field, so it must not be null.
     */
    public void setCourse(Integer course) {
        this.course = course;
    }

    public void setUnitPrice(Money unitPrice) {
        this.unitPrice = unitPrice;
    }
    
    public Money getUnitPrice() {
        // Falls back to zero when no price is set, so getTotal yields zero instead of failing.
        return isUnitPriceSet() ? this.unitPrice : new Money(BigDecimal.ZERO);
    }

    public boolean isUnitPriceSet() {
        return this.unitPrice != null;
    }

    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public BigDecimal getPersistedQuantityAmount() {
        return persistedQuantityAmount;
    }

    public void setPersistedQuantityAmount(BigDecimal persistedQuantityAmount) {
        this.persistedQuantityAmount = persistedQuantityAmount;
    }

}

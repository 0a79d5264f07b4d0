/*
 * Mutable order being built at a service point. It holds a live list of order lines, an order-wide
 * discount, a status, a version and course tracking. Totals are computed on demand from the
 * non-deleted lines. updateFromOrder copies another order's state into this instance while keeping
 * the same line-list object.
 */
package si.quasara.androidpos.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Entity;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.utils.ObjectUtils;
import si.quasara.androidpos.PosApplication;

public class Order extends Entity {
	
	private String number;
	/**
	 * Created once and never replaced; getOrderLines exposes this live list, so callers add and
	 * remove lines on it directly.
	 */
	private List<OrderLine> orderLines = new ArrayList<OrderLine>();
	private ServicePoint servicePoint;
	private String comment;
	private User user;
	private Customer purchaser;
    /**
     * Defaults to an empty Discount so that getTotalAmount can call apply without a null check.
     * setDiscount must not be given null for the same reason.
     */
    private Discount discount = new Discount("");
    private OrderStatus status;
    private Integer version;
    private SalesCode salesCode;
    private Integer nextCourse;
	
	/**
	 * Number, user, status, version and sales code stay null until their setters are called.
	 */
	public Order(long id, ServicePoint servicePoint) {
		super(id);
		this.servicePoint = servicePoint;
	}

	/**
	 * Takes the user from the one currently signed in through PosApplication. The service point,
	 * status and number are left for later setters.
	 */
	public Order() {
	    setUser(PosApplication.getInstance().getSignedInUser());
    }

	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
        this.number = number;
    }

	public List<OrderLine> getOrderLines() {
		return orderLines;
	}
	
	public ServicePoint getServicePoint() {
		return servicePoint;
	}
	
    public boolean hasServicePoint() {
        return servicePoint != null;
    }
	
	public boolean hasSalesCode() {
	    return salesCode != null;
	}
	
	public void setServicePoint(ServicePoint servicePoint) {
		this.servicePoint = servicePoint;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public Customer getPurchaser() {
		return purchaser;
	}
	
	public boolean hasPurchaser() {
		return purchaser != null;
	}
	
	public void setPurchaser(Customer purchaser) {
		this.purchaser = purchaser;
	}
	
	public Discount getDiscount() {
		return discount;
	}
	
	public void setDiscount(Discount discount) {
		this.discount = discount;
	}

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
    
    /**
     * Copies every field of the other order onto this one. The line list is cleared and refilled
     * with the same OrderLine instances, so afterwards both orders share line objects, and
     * references to this order's list stay valid.
     */
    public void updateFromOrder(Order order) {
        setId(order.getId());
        setNumber(order.getNumber());
        setComment(order.getComment());
        setServicePoint(order.getServicePoint());
        setUser(order.getUser());
        setPurchaser(order.getPurchaser());
        setStatus(order.getStatus());
        setDiscount(order.getDiscount());
        setVersion(order.getVersion());
        setSalesCode(order.getSalesCode());
        setNextCourse(order.getNextCourse());
        getOrderLines().clear();
        getOrderLines().addAll(order.getOrderLines());
    }

    /**
     * True when there are no lines, or when every line has quantity zero; deleted lines are
     * included in that check.
     */
    public boolean isEmpty() {
        return orderLines.isEmpty() || allOrderLineQuantitiesZero();
    }
    
    private boolean allOrderLineQuantitiesZero() {
        for (OrderLine orderLine : orderLines) {
            if (!orderLine.isEmpty()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Skips deleted lines. For each remaining line, the order discount is applied to the line
     * total (which already includes the line's own discount), the result is rounded, and it is
     * added to the sum. The final sum is rounded again, so the result equals the sum of the
     * rounded line amounts.
     */
    public Money getTotalAmount() {
        Money total = new Money(BigDecimal.ZERO);
        for (OrderLine orderLine : getOrderLines()) {
            if (!orderLine.isDeleted()) {
                Money orderLineTotal = orderLine.getTotal();
                Money orderLineDiscountTotal = discount.apply(orderLineTotal);
                total = total.add(orderLineDiscountTotal.round());
            }
        }
        return total.round();
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }
    
    /**
     * Returns null for an empty order instead of calling get(-1).
     */
    public OrderLine getLastOrderLine() {
        return this.orderLines.isEmpty() ? null : this.orderLines.get(getLastOrderLineIndex());
    }
    
    /**
     * Returns -1 when there are no lines.
     */
    public int getLastOrderLineIndex() {
        return this.orderLines.size() - 1;
    }

    /**
     * An order with no id is treated as not yet stored.
     */
    public boolean isNew() {
        return getId() == null;
    }
    
    public void setSalesCode(SalesCode salesCode) {
        this.salesCode = salesCode;
    }
    
    public SalesCode getSalesCode() {
        return salesCode;
    }

    public void setNextCourse(Integer nextCourse) {
        this.nextCourse = nextCourse;
    }
    
    /**
     * @return the next course, or -1 if none is set
     */
    public Integer getNextCourse() {
        return ObjectUtils.coalesce(this.nextCourse, OrderLine.NO_COURSE);
    }
    
}

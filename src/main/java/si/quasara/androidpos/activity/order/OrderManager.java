/*
 * Adds and removes lines on one order and remembers the line added last, so adding the same
 * product again right away raises that line's amount instead of adding a new line. The courses
 * setting is read once at construction; when it is on, a new line gets course 0 if it has none and
 * the order's line list is re-sorted after the add. deleteLastLine and addOneToLastOrderLine act
 * only on the remembered line.
 */
package si.quasara.androidpos.activity.order;

import java.util.Collections;
import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;

public class OrderManager {

    private OrderLine lastAddedOrderLine = null;
    private boolean usingCourses;
    private Order order;

    public OrderManager(Order order) {
        this.order = order;
        this.usingCourses = PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings().isUsingCourses();
    }

    /**
     * Merges only into a remembered line that is not deleted, has the same product and no comment,
     * with both unit prices non-null and equal; e.g. two quick taps on one product at one price
     * leave one line with its amount raised once.
     */
    public void handleAddLine(OrderLine orderLine) {
        // if we are adding the same product right away
        if (lastAddedOrderLine != null && !lastAddedOrderLine.isDeleted() && lastAddedOrderLine.getProduct().equals(orderLine.getProduct())
                && (lastAddedOrderLine.getComment() == null || lastAddedOrderLine.getComment().length() == 0)
                && orderLine.getUnitPrice() != null && lastAddedOrderLine.getUnitPrice() != null
                && orderLine.getUnitPrice().equals(lastAddedOrderLine.getUnitPrice())) {
            // we do not actually need to add the orderline, we can just increase the quantity
            lastAddedOrderLine.addOneToAmount();
        } else {
            List<OrderLine> orderLines = order.getOrderLines();
            orderLines.add(orderLine);
            if (usingCourses) {
                makeSureCourseIsSet(orderLine);
                // Sorting uses OrderLine's natural order, after the course has been set.
                Collections.sort(orderLines);
            }
            // Only a genuinely new line becomes the remembered one; a merge keeps the old one.
            this.lastAddedOrderLine = orderLine;
        }
    }

    private void makeSureCourseIsSet(OrderLine orderLine) {
        if (!orderLine.isCourseSet()) {
            orderLine.setCourse(0);
        }
    }

    public OrderLine getLastAddedOrderLine() {
        return lastAddedOrderLine;
    }

    /**
     * After a sort the remembered line need not be last, so its index is looked up; indexOf gives
     * -1 if it is no longer in the list, and with no remembered line the order's own last index is
     * used.
     */
    public int getLastAddedOrderLineIndex() {
        if (lastAddedOrderLine != null) {
            return order.getOrderLines().indexOf(lastAddedOrderLine);
        } else {
            return order.getLastOrderLineIndex();
        }
    }

    public void deleteLastLine() {
        OrderLine lastAddedOrderLine = getLastAddedOrderLine();
        if (lastAddedOrderLine != null) {
            order.getOrderLines().remove(lastAddedOrderLine);
            // Forgetting the line stops a later merge or add-one from touching a line no longer in
            // the order.
            this.lastAddedOrderLine = null;
        }
    }


    public boolean hasOrderLines() {
        return !order.isEmpty();
    }

    public void addOneToLastOrderLine() {
        OrderLine lastAddedOrderLine = getLastAddedOrderLine();
        if (lastAddedOrderLine != null) {
            lastAddedOrderLine.addOneToAmount();
        }
    }

    public Order getOrder() {
        return order;
    }

    public boolean isLastAddedOrderLineSet() {
        return lastAddedOrderLine != null;
    }

    public OrderLine getOrderLine(int position) {
        return order.getOrderLines().get(position);
    }
}

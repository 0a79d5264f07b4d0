/*
 * Tracks a split in progress by changing the loaded order's own lines. Transferring subtracts
 * quantity from an order line and adds it to a copy held in transferredOrderLines under the same
 * id; returning reverses that on the order line with the matching id. Compact view groups order
 * lines into MergedLine entries so that plain whole-quantity lines of one product show as one row.
 * The grouping is rebuilt from current quantities each time the view is switched on, and a
 * transfer from a group draws on its first non-empty line. Totals apply the order discount to each
 * line.
 */
package si.quasara.androidpos.activity.order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;

public class SplitOrderLinesManager {

    /**
     * Ordered by line id; an entry stays here even after all its quantity has been returned.
     */
    private SortedMap<Long, OrderLine> transferredOrderLines = new TreeMap<Long, OrderLine>();
    private Order orderInstance;

    private boolean compactView = false;
    /**
     * Null until compact view is first switched on, and read only while it is on.
     */
    private SortedMap<Long, MergedLine> mergedLines;

    public SplitOrderLinesManager(Order orderInstance) {
        this.orderInstance = orderInstance;
    }

    /**
     * Outside compact view this is the order's own list, so rows are the live lines that transfers
     * change. In compact view a group of one yields its real line, and larger groups yield new
     * lines with summed quantity.
     */
    public List<OrderLine> getOriginalLines() {
        if(compactView) {
            List<OrderLine> orderLines = new ArrayList<OrderLine>();
            for (MergedLine line : mergedLines.values()) {
                orderLines.add(line.toOrderLine());
            }
            return orderLines;
        } else {
            return orderInstance.getOrderLines();
        }
    }

    public Money getOriginalLinesTotalAmount() {
        return getOrderLinesTotalAmount(true);
    }

    public Money getTransferredLinesTotalAmount() {
        return getOrderLinesTotalAmount(false);
    }

    /**
     * Deleted lines are skipped; each line's total has the order discount applied and is rounded
     * before summing, and then the sum is rounded again.
     */
    private Money getOrderLinesTotalAmount(boolean original) {
        Money sum = new Money(BigDecimal.ZERO);
        List<OrderLine> lines = original ? getOriginalLines() : getTransferredLines();
        for(OrderLine line : lines) {
            if (line.isDeleted()) {
                continue;
            }
            Money total = line.getTotal();
            total = orderInstance.getDiscount().apply(total).round();
            sum = sum.add(total);
        }
        sum = sum.round();
        return sum;
    }

    public List<OrderLine> getTransferredLines() {
        return new ArrayList<OrderLine>(transferredOrderLines.values());
    }

    /**
     * Returned entries keep a zero-quantity line in the map, so each line's emptiness is checked
     * rather than the map size.
     */
    public boolean isThereAnyLineForTransfer() {
        for(OrderLine line : transferredOrderLines.values()) {
            if(!line.isEmpty()) return true;
        }
        return false;
    }

    public boolean isThereAnyOriginalLineLeft() {
        return !orderInstance.isEmpty();
    }

    public void transferLine(OrderLine line) {
        if (compactView) {
            // The tapped row may be a line built by toOrderLine; its group is found by its id,
            // which is the first line's id, and quantity is taken from the first real line that
            // still has any.
            line = mergedLines.get(line.getId()).getLineForEdit();
        }
        BigDecimal quantityToTransfer = getSubtrahend(line);
        line.subtractFromAmount(quantityToTransfer);
        if (!transferredOrderLines.containsKey(line.getId())) {
            // The first transfer of a line creates a zero-quantity copy with the same id, product,
            // course, discount, version and timestamp, and the moved quantity is added just below.
            // The unit price is copied only when it is set on the source.
            OrderLine transferredLine = new OrderLine(line.getId(), BigDecimal.ZERO, line.getProduct(),
                    line.getCourse(), line.getDiscount(), line.getVersion(), line.getCreatedTimestamp());
            if (line.isUnitPriceSet()) {
                transferredLine.setUnitPrice(line.getUnitPrice());
            }
            transferredOrderLines.put(line.getId(), transferredLine);
        }
        transferredOrderLines.get(line.getId()).addToAmount(quantityToTransfer);
    }

    public void returnToOriginalLine(OrderLine line) {

        BigDecimal quantityToReturn = getSubtrahend(line);
        line.subtractFromAmount(quantityToReturn);

        // Transferred entries carry the id of the order line they came from, so this finds the
        // source; the transferred entry stays in the map even when it reaches zero.
        for (OrderLine originalLine : orderInstance.getOrderLines()) {
            if (originalLine.getId().equals(line.getId())) {
                originalLine.addToAmount(quantityToReturn);
                break;
            }
        }
    }

    /**
     * Never exceeds the line's quantity: 3 gives 1 and 0.4 gives 0.4, so one tap empties a
     * fractional line.
     */
    private BigDecimal getSubtrahend(OrderLine line) {
        //if line quantity is less than one, return the line quantity
        return line.getQuantityAmount().compareTo(BigDecimal.ONE) >= 0 ? BigDecimal.ONE : line.getQuantityAmount();
    }

    /**
     * Switching off keeps the old mergedLines, which are not read outside compact view.
     */
    public void switchViewMode() {
        this.compactView = !compactView;
        if (compactView) {
            generateMergedLines();
        }
    }

    private void generateMergedLines() {
        mergedLines = new TreeMap<Long, MergedLine>();
        Map<Long, MergedLine> productLines = new HashMap<Long, MergedLine>();
        for (OrderLine line : orderInstance.getOrderLines()) {
            MergedLine mergedLine = new MergedLine(line);
            // Lines of a product without a price, at a unit price other than the product's, or with
            // a discount keep their own entry. The others group by product id, keyed by the first
            // such line's id.
            if (isSuitableForMerge(line)) {
                Long productId = line.getProduct().getId();
                if (!productLines.containsKey(productId)) {
                    productLines.put(productId, mergedLine);
                } else {
                    productLines.get(productId).addLine(line);
                }
            } else {
                mergedLines.put(mergedLine.getId(), mergedLine);
            }
        }
        for (MergedLine mergedLine : productLines.values()) {
            mergedLines.put(mergedLine.getId(), mergedLine);
        }
    }

    /**
     * Only whole quantities qualify: 2.00 strips to scale 0 and merges, while 1.5 keeps scale 1
     * and stays separate. Zero passes by its own test, whatever its scale.
     */
    private boolean isSuitableForMerge(OrderLine line) {
        Money price = line.getProduct().getPrice();
        BigDecimal quantity = line.getQuantityAmount();
        return price != null && !line.getDiscount().isSet()
                && line.getUnitPrice().equals(price)
                && (quantity.compareTo(BigDecimal.ZERO) == 0 || quantity.stripTrailingZeros().scale() <= 0);
    }

    public boolean isCompactView() {
        return compactView;
    }

    /**
     * The first line supplies the group's id, product, course, discount and timestamp.
     */
    private class MergedLine {

        List<OrderLine> lines = new ArrayList<OrderLine>();

        public MergedLine(OrderLine line) {
            addLine(line);
        }

        void addLine(OrderLine line) {
            lines.add(line);
        }

        long getId() {
            return lines.get(0).getId();
        }

        OrderLine toOrderLine() {
            OrderLine line = lines.get(0);
            if(line == null) throw new AssertionError("No merged lines?");
            if(lines.size() == 1) return line;
            // Built with version 0 and used for display and totals; transferLine swaps it for a
            // real line through getLineForEdit.
            return new OrderLine(getId(), getQuantityAmount(), line.getProduct(),
                    line.getCourse(), line.getDiscount(), 0, line.getCreatedTimestamp());
        }

        private BigDecimal getQuantityAmount() {
            BigDecimal amount = BigDecimal.ZERO;
            for (OrderLine line : lines) {
                amount = amount.add(line.getQuantityAmount());
            }
            return amount;
        }

        /**
         * Throws when every line in the group is empty; the activity rejects rows whose quantity
         * is zero or below before transferLine is called.
         */
        public OrderLine getLineForEdit() {
            for (OrderLine line : lines) {
                if (!line.isEmpty()) return line;
            }
            throw new AssertionError("All lines empty?");
        }
    }
}

/*
 * Static helpers for editing an order on the device and sending changes to the server. The dialog
 * methods show an amount or discount dialog and then check or store the entered value on the Order
 * or OrderLine. They then run the caller's PerformAfterCallback. Discount checks compare
 * percentages against each product's maximum and the signed-in user's maximum. The server methods
 * build a CsvRequest on the application's service URL, add the payload as CSV lines or attributes,
 * and run a CsvTask that reports to the given callback. addLine fixes the column layout of a sent
 * order line.
 */
package si.quasara.androidpos.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import si.quasara.android.commons.PerformAfterCallback;
import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.gui.AmountDialog;
import si.quasara.android.commons.gui.DiscountDialog;
import si.quasara.android.commons.gui.EditTextDialog;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.gui.OkSkipDialog;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.InventoryAmountCheckedAction;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogComment;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class OrderHelper {

    public static void splitOrderLine(OrderLine line, Order order) {
        // The loop peels off units while more than one remains and appends each unit to the end of
        // the order. With 3, two new lines are added and the original keeps 1. With 3.5, three new
        // lines are added and the original keeps 0.5. A quantity of 1 or less is left unchanged.
        // New lines are built only from quantity, product and course.
        while (line.getQuantityAmount().compareTo(BigDecimal.ONE) > 0) {
            line.setQuantityAmount(line.getQuantityAmount().subtract(BigDecimal.ONE));
            order.getOrderLines().add(new OrderLine(BigDecimal.ONE, line.getProduct(), line.getCourse()));
        }
    }

    public static void showEnterAmountDialog(final Context context, final Order order, final OrderLine orderLine,
                                             final PerformAfterCallback callback) {
        // The product's flag decides whether the dialog accepts decimal quantities.
        AmountDialog dialog = new AmountDialog(context, orderLine.getProduct().isQuantityDecimal()) {
            
            @Override
            public void handleOk(float newAmount) {
                // new BigDecimal(float) keeps the float's exact binary value, for example 0.1f
                // gives 0.1000000014901…, so it is rounded to 3 decimals before the inventory
                // check, as the stored value is.
                final BigDecimal quantityAmount = new BigDecimal(newAmount).setScale(3, BigDecimal.ROUND_HALF_UP);
                // The quantity is stored, and the callback runs, only once the inventory check
                // reports the amount as available.
                new InventoryAmountCheckedAction(context, order, orderLine, quantityAmount) {
                    @Override
                    public void onAmountAvailable() {
                        orderLine.setQuantityAmount(quantityAmount.setScale(3, BigDecimal.ROUND_HALF_UP));
                        callback.perform();
                    }
                }.execute();
            }
        };
        // The dialog opens preset to the line's current quantity.
        dialog.show(orderLine.getQuantityAmount().floatValue());
    }

    public static void showEnterOrderDiscountDialog(final Context context, final Order order,
                                                    final PerformAfterCallback callback) {
        // The dialog starts at the order's current whole-number percentage. Its upper bound is the
        // signed-in user's maximum discount, truncated to an int.
        DiscountDialog discountDialog = new DiscountDialog(context, getDiscountPercentage(order.getDiscount()),
            new EditTextDialog.EditorCallback() {
                @Override 
                public void textEdited(String text) {
                    try {
                        Discount discount = new Discount(I18n.parse(text));
                        // The order discount is set only if no line's product limit is exceeded.
                        // Otherwise the order discount stays unchanged and the user is offered the
                        // per-line choice.
                        if (checkLinesDiscountViolations(order, discount)) {
                            order.setDiscount(discount);
                        } else {
                            showLinesDiscountViolationDialog(context, order, discount);
                        }
                    } catch (ParseException e) {
                        // A parse failure is rethrown unchecked, so the callback is skipped.
                        throw new IllegalArgumentException(e);
                    }
                    // The callback runs right after the violation dialog is shown, before the user
                    // answers it.
                    callback.perform();
                }
            }, PosApplication.getInstance().getSignedInUser().getMaxDiscount().getPercentage().getValue().intValue());
        discountDialog.show(context);
    }

    private static void showLinesDiscountViolationDialog(final Context context, final Order order,
                                                         final Discount discount) {
        OkSkipDialog confirmDialog = new OkSkipDialog(context.getString(R.string.orderDiscountLinesViolationDialogTitle),
            context.getString(R.string.orderDiscountLinesViolationDialogMessage),
            new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Only the positive button applies the discount, and only to lines whose
                    // product allows it. The order's own discount is left as it was. With 15%, a
                    // line limited to 10% keeps its discount and a line limited to 20% gets 15%.
                    setLinesDiscountIfPossible(order, discount);
                }
            }
        });
        confirmDialog.show(context);
    }

    public static void showDiscountExceedsMaxProductDiscountDialog(final Context context, final Order order,
                                                                   final OrderLine orderLine) {
        OkDialog dialog = new OkDialog(context.getString(R.string.orderDiscountLinesViolationDialogTitle),
            context.getString(R.string.orderLineMaxDiscountViolatesOrderMessage),
            new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any click lowers the order discount to this product's maximum; the button is not
                // checked.
                order.setDiscount(orderLine.getProduct().getMaxDiscount());
            }
        });
        dialog.show(context);
    }

    private static boolean checkLinesDiscountViolations(final Order order, final Discount discount) {
        for (OrderLine orderLine : order.getOrderLines()) {
            // Stops at the first line over its limit. An order with no lines passes.
            if (discountExceedsProductLimit(orderLine, discount)) {
                return false;
            }
        }
        return true;
    }

    public static boolean discountExceedsProductLimit(OrderLine orderLine, Discount discount) {
        BigDecimal maxDiscountPercentage = orderLine.getProduct().getMaxDiscount().getPercentage().getValue();
        // The test is strict, so a discount equal to the limit is allowed: 10% against a 10%
        // maximum returns false.
        return discount.getPercentage().getValue().compareTo(maxDiscountPercentage) > 0;
    }

    public static boolean orderDiscountExceedsMaxProductDiscount(Order order, OrderLine orderLine) {
        // An order with no discount never exceeds the limit.
        return order.getDiscount() != null && order.getDiscount().getPercentage().getValue()
            .compareTo(orderLine.getProduct().getMaxDiscount().getPercentage().getValue()) > 0;
    }

    private static void setLinesDiscountIfPossible(final Order order, final Discount discount) {
        for (OrderLine orderLine : order.getOrderLines()) {
            if (!discountExceedsProductLimit(orderLine, discount)) {
                orderLine.setDiscount(discount);
            }
        }
    }

    public static void updateDiscountLabel(Order order, TextView tv) {
        // A null order hides the label. A non-null order must have a non-null discount, whose
        // isSet decides visibility.
        if (order == null || !order.getDiscount().isSet()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText("(-" + order.getDiscount().getPercentage() + ")");
            tv.setVisibility(View.VISIBLE);
        }
    }

    public static void showEnterDiscountDialog(final Context context, final OrderLine orderLine,
                                               final PerformAfterCallback callback) {
        DiscountDialog discountDialog = new DiscountDialog(context, getDiscountPercentage(orderLine.getDiscount()),
            new EditTextDialog.EditorCallback() {
                @Override 
                public void textEdited(String text) {
                    try {
                        orderLine.setDiscount(new Discount(I18n.parse(text)));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                    callback.perform();
                }
            }, getMaxAllowedDiscount(orderLine));
        discountDialog.show(context);
    }

    public static int getMaxAllowedDiscount(OrderLine orderLine) {
        BigDecimal maxDiscountPercentage = orderLine.getProduct().getMaxDiscount().getPercentage().getValue();
        BigDecimal maxDiscountUserPercentage = PosApplication.getInstance().getSignedInUser()
            .getMaxDiscount().getPercentage().getValue();
        // Takes the smaller of the product's and the user's maximum and truncates it. A product at
        // 12.5 and a user at 20 give 12.
        return (maxDiscountPercentage.compareTo(maxDiscountUserPercentage) < 0 ?
                maxDiscountPercentage : maxDiscountUserPercentage).intValue();
    }

    private static int getDiscountPercentage(Discount discount) {
        // A missing discount or percentage gives 0. Otherwise the value is truncated, so 7.9 gives
        // 7.
        if (discount == null || discount.getPercentage() == null) {
            return 0;
        }
        return discount.getPercentage().getValue().intValue();
    }

    public static void setServicePoint(Context context, OrderPosEntry order,
                                       Long servicePointId, CsvTaskCallback callback) {
        // The order id and the signed-in user's id both go in the path. The new value travels as
        // the single CSV line, the same as in the three methods below.
        CsvRequest request = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
            + "/order/changeServicePoint/" + order.getId() + "/"
            + PosApplication.getInstance().getSignedInUser().getId());
        request.getCsvLines().add(new CsvLine(String.valueOf(servicePointId)));
        new CsvTask(context, request, callback) {
            @Override
            public String getDialogMessage() {
                return PosApplication.getInstance().getResources().getString(R.string.uploadingOrder);
            }
        }.execute();
    }

    public static void setOrderSalesAgent(Context context, OrderPosEntry order,
                                          Long salesAgentId, CsvTaskCallback callback) {
        CsvRequest request = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
            + "/order/transferUser/" + order.getId() + "/"
            + PosApplication.getInstance().getSignedInUser().getId());
        request.getCsvLines().add(new CsvLine(String.valueOf(salesAgentId)));
        new CsvTask(context, request, callback) {
            @Override
            public String getDialogMessage() {
                return PosApplication.getInstance().getResources().getString(R.string.uploadingOrder);
            }
        }.execute();
    }

    public static void setOrderComment(Context context, OrderPosEntry order,
                                       String comment, CsvTaskCallback callback) {
        CsvRequest request = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
            + "/order/alterComment/" + order.getId() + "/"
            + PosApplication.getInstance().getSignedInUser().getId());
        request.getCsvLines().add(new CsvLine(comment));
        new CsvTask(context, request, callback) {
            @Override
            public String getDialogMessage() {
                return PosApplication.getInstance().getResources().getString(R.string.uploadingOrder);
            }
        }.execute();
    }

    public static void changeSalesCode(Context context, OrderPosEntry order,
                                       long salesCodeId, CsvTaskCallback callback) {
        CsvRequest request = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
            + "/order/alterSalesCode/" + order.getId() + "/"
            + PosApplication.getInstance().getSignedInUser().getId());
        request.getCsvLines().add(new CsvLine(String.valueOf(salesCodeId)));
        new CsvTask(context, request, callback) {
            @Override
            public String getDialogMessage() {
                return PosApplication.getInstance().getResources().getString(R.string.uploadingOrder);
            }
        }.execute();
    }

    public static void splitOrder(Context context, final Order order, final List<OrderLine> transferredLines,
                                  CsvTaskCallback callback) {
        // Transferred lines lose their ids before they are serialized, so the request carries them
        // without an id. This changes the caller's OrderLine objects.
        markTransferredOrderLinesAsNew(transferredLines);

        CsvRequest request = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
            + "/order/split");
        Map<String, String> map = request.getAttributes();
        // The id and version go through emptyIfNull, while the user id is converted directly and
        // so expects a signed-in user with an id.
        map.put("id", request.emptyIfNull(order.getId()));
        map.put("userId", PosApplication.getInstance().getSignedInUser().getId().toString());
        map.put("version", request.emptyIfNull(order.getVersion()));

        // The order's remaining lines are written first and the transferred lines after them, in
        // one CSV body.
        addLines(order.getOrderLines(), request);
        addLines(transferredLines, request);

        new CsvTask(context, request, callback) {
            @Override
            public String getDialogMessage() {
                return PosApplication.getInstance().getResources().getString(R.string.splittingOrder);
            }
        }.execute();
    }

    private static void markTransferredOrderLinesAsNew(List<OrderLine> transferredLines) {
        for (OrderLine line: transferredLines) {
            line.setId(null);
        }
    }

    private static void addLines(List<OrderLine> lines, CsvRequest request) {
        for (OrderLine line: lines) {
            addLine(request, line);
        }
    }

    public static void addLine(CsvRequest request, OrderLine domainLine) {
        // Nine columns in fixed order: id, product id, quantity, comment, course, discount
        // percentage, version, deleted flag and price. The discount and its percentage must be
        // non-null.
        String[] values = {
            request.emptyIfNull(domainLine.getId()),
            request.emptyIfNull(domainLine.getProduct().getId()),
            request.emptyIfNull(domainLine.getQuantityAmount()),
            request.emptyIfNull(domainLine.getComment()),
            String.valueOf(domainLine.getCourse()),
            String.valueOf(domainLine.getDiscount().getPercentage().getValue()),
            String.valueOf(domainLine.getVersion()),
            String.valueOf(domainLine.isDeleted()),
            getPrice(domainLine)
        };
        request.getCsvLines().add(new CsvLine(values));
    }

    private static String getPrice(OrderLine line) {
        CatalogProduct product = line.getProduct();
        // the line price is sent only for products that are not free and have no preset price
        boolean omitPrice = product.isCostFree() || product.isPriceSet();
        // A free product or one with a preset price yields an empty price column.
        return omitPrice ? "" : String.valueOf(line.getUnitPrice().getAmount());
    }

    public static String getCatalogComments(OrderLine orderLine) {
        CatalogCategory category = orderLine.getProduct().getParentCategory();
        List<CatalogComment> comments = PosApplication.getInstance()
            .getTransientStorageManager().getCatalogCommentStorage().findAll(category);
        StringBuilder b = new StringBuilder();
        for (CatalogComment comment: comments) {
            b.append(comment.getMainText()).append(',');
        }
		// Joins the main texts with commas and trims the trailing comma, so "hot" and "cold"
		// become "hot,cold". A category with no comments gives an empty string.
		return b.length() > 0 ? b.substring(0, b.length() - 1) : "";
    }
}

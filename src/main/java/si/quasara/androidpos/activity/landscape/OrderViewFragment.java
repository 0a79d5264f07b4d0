/*
 * Displays one order as a list of lines with a header, purchaser, comment, discount label and
 * total, either read-only through updateView(Order) or editable through updateView(OrderManager),
 * which also keeps the manager. The manager is needed by addOrderLine and alterLastLineComment, so
 * those must follow the editable call. Every edit path refreshes the screen through
 * updateListAndTotal. These paths are the options button dialog, the per-line context menu handled
 * by OrderLineContextMenu, and product additions. Several options are carried out by the hosting
 * activity, either through activities started for a result on it or through LandscapeOrderActivity
 * methods. clear() returns to an empty read-only state.
 */
package si.quasara.androidpos.activity.landscape;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.PerformAfterCallback;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.gui.AmountDialog;
import si.quasara.android.commons.gui.DialogChoice;
import si.quasara.android.commons.gui.EditTextDialog;
import si.quasara.android.commons.gui.PosGridButtonSuperColorProviderContainer;
import si.quasara.android.commons.gui.RoundedBackgroundDrawable;
import si.quasara.android.commons.gui.SingleChoiceDialog;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.InventoryAmountCheckedAction;
import si.quasara.androidpos.activity.OrderLineContextMenu;
import si.quasara.androidpos.activity.order.AbstractCatalogActivity;
import si.quasara.androidpos.activity.order.CommentActivity;
import si.quasara.androidpos.activity.order.CourseHelper;
import si.quasara.androidpos.activity.order.OrderLineArrayAdapter;
import si.quasara.androidpos.activity.order.OrderManager;
import si.quasara.androidpos.activity.order.SearchCustomerActivity;
import si.quasara.androidpos.activity.order.ServicePointActivity;
import si.quasara.androidpos.activity.order.SplitOrderActivity;
import si.quasara.androidpos.data.Course;
import si.quasara.androidpos.data.Customer;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.User;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.fragment.OrderHelper;
import si.quasara.androidpos.fragment.OrderSaver;
import si.quasara.androidpos.gui.EditNumberDialogImpl;

public class OrderViewFragment extends Fragment {
    private TextView headerNumberView, headerCreatedTimestampView;
    private TextView orderTotalView;
    private ListView listView;
    /**
     * Order on screen, or null after clear. Menus and dialogs mutate this object directly, and the
     * adapter's getOrder reads it live.
     */
    private Order orderInstance;
    private boolean readOnly;
    private MyOrderLineArrayAdapter listAdapter;
    private TextView orderPurchaserNameText;
    private TextView orderCommentText;
    private ImageButton orderMenuButton;
    /**
     * Set only by updateView(OrderManager) and nulled by clear. addLine and alterLastLineComment
     * dereference it without a null check.
     */
    private OrderManager orderManager;
    private TextView orderDiscountView;
    private Button removePurchaserButton;
    private TextView orderTotalLabelView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.order_pos_view_fragment, container, false);

        listView = view.findViewById(R.id.order_line_list);
        // A plain tap opens the same context menu as a long press; the list is registered for
        // context menus in onStart.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long ignored) {
                OrderViewFragment.this.getActivity().openContextMenu(view);
            }
        });
        headerNumberView = view.findViewById(R.id.order_number_text);
        headerCreatedTimestampView = view.findViewById(R.id.order_created_timestamp_text);
        orderTotalLabelView = view.findViewById(R.id.order_total_label_text);
        orderTotalView = view.findViewById(R.id.order_total_text);
        orderDiscountView = view.findViewById(R.id.order_discount_text);
        orderPurchaserNameText = view.findViewById(R.id.order_purchaser_name_text);
        removePurchaserButton = view.findViewById(R.id.remove_purchaser_button);
        orderCommentText = view.findViewById(R.id.order_comment_text);
        // Stays hidden until updateView finds a non-empty order comment.
        orderCommentText.setVisibility(View.GONE);
        orderMenuButton = view.findViewById(R.id.edit_order_menu_button);
        orderMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                // Labels are resolved once and then compared with the tapped item's text.
                // filterMenuActions can drop entries, so an index alone would not identify the
                // action.
                final String customerString = getString(R.string.selectCustomer);
                final String enterDiscountString = getString(R.string.enter_discount);
                final String issueDispatchDocumentString = getString(R.string.issueDispatchDocument);
                final String changeServicePointString = getString(R.string.changeServicePoint);
                final String issueRepresentationString = getString(R.string.issueRepresentation);
                final String splitOrder = getString(R.string.splitOrder);
                final CharSequence[] items = filterMenuActions(customerString, enterDiscountString,
                        issueDispatchDocumentString, changeServicePointString, issueRepresentationString, splitOrder);

                AlertDialog.Builder builder = new AlertDialog.Builder(OrderViewFragment.this.getActivity());
                String optionsString = OrderViewFragment.this.getActivity().getString(R.string.options);
                builder.setTitle(optionsString);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        final FragmentActivity activity = OrderViewFragment.this.getActivity();

                        if (items[item].equals(customerString)) {
                            Intent intent = new Intent(activity, SearchCustomerActivity.class);
                            // Started on the activity, so the chosen customer arrives in the
                            // activity's onActivityResult under this request code, not in this
                            // fragment.
                            activity.startActivityForResult(intent, AbstractCatalogActivity.SELECT_CUSTOMER_REQUEST_CODE);
                        }
                        else if (items[item].equals(enterDiscountString)) {
                            // Once the discount is entered, the callback refreshes the rows, the
                            // discount label and the total.
                            OrderHelper.showEnterOrderDiscountDialog(getActivity(), orderInstance, new PerformAfterCallback() {
                                @Override
                                public void perform() {
                                    updateListAndTotal();
                                }
                            });
                        }
                        else if (items[item].equals(changeServicePointString)) {
                            Intent intent = new Intent(activity, ServicePointActivity.class);
                            activity.startActivityForResult(intent, AbstractCatalogActivity.SELECT_SERVICE_POINT_REQUEST_CODE);
                        }
                        else if (items[item].equals(splitOrder)) {
                            // The order is saved first so the split screen can be given its
                            // database id. The cast requires the host to be a
                            // LandscapeOrderActivity.
                            OrderSaver orderSaver = ((LandscapeOrderActivity) activity).getOrderSaver();
                            orderSaver.save(orderInstance, new OrderSaver.OrderSaveActionCallback() {
                                @Override
                                public void onSaveSuccessful(Long orderId) {
                                    Intent intent = new Intent(activity, SplitOrderActivity.class);
                                    intent.putExtra("SplitOrderId", orderId);
                                    activity.startActivityForResult(intent, AbstractCatalogActivity.SPLIT_ORDER_REQUEST_CODE);
                                }

                                // If the save request was already processed, the host activity is
                                // closed instead of opening the split screen.
                                @Override
                                public void onRequestAlreadyProcessed() {
                                    activity.finish();
                                }
                            });
                        }
                        else if (items[item].equals(issueRepresentationString)) {
                            // Issuing needs a purchaser whose flag allows it. Each failed check
                            // shows a toast and returns, so nothing is issued.
                            if (orderInstance.getPurchaser() == null) {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.pleaseSelectCustomer),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (!orderInstance.getPurchaser().isCanBeIssuedRepresentation()) {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.canNotIssueRepresentationToSelectedCustomer),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Under any other host activity this branch does nothing after the
                            // checks pass.
                            if (activity instanceof LandscapeOrderActivity) {
                                ((LandscapeOrderActivity) activity).issueRepresentation();
                            }
                        }
                        else if (items[item].equals(issueDispatchDocumentString)) {
                            // Same two-step purchaser check as for representation, but using the
                            // dispatch-document flag.
                            if (orderInstance.getPurchaser() == null) {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.pleaseSelectCustomer),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (!orderInstance.getPurchaser().isCanBeIssuedDispatchDocument()) {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.canNotIssueDispatchDocumentToSelectedCustomer),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (activity instanceof LandscapeOrderActivity) {
                                ((LandscapeOrderActivity) activity).issueDispatchDocument();
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // Hidden until updateView shows an editable order.
        orderMenuButton.setVisibility(View.INVISIBLE);

        // When the super color scheme is active, the total is drawn in black and made 10sp larger
        // (getTextSize gives pixels) so it stands out.
        if (PosGridButtonSuperColorProviderContainer.isSet()
                && PosGridButtonSuperColorProviderContainer.getProvider().isSuperColorInUse()) {
            orderTotalView.setTextColor(Color.BLACK);
            // Converts pixels back to sp, because setTextSize(float) takes sp. For example, 36px
            // at scaledDensity 2 is 18sp, plus 10 gives 28sp.
            orderTotalView.setTextSize(orderTotalView.getTextSize() / getResources().getDisplayMetrics().scaledDensity + 10);
            orderTotalLabelView.setTextColor(Color.BLACK);
        }

        return view;
    }

    /**
     * Builds the option labels in a fixed order: customer, discount, dispatch document, service
     * point, representation, split. The dispatch and representation entries appear only when the
     * signed-in user has the matching permission, giving four to six items. A signed-in user must
     * exist.
     */
    private CharSequence[] filterMenuActions(String customerString, String enterDiscountString,
                                             String issueDispatchDocumentString, String changeServicePointString,
                                             String issueRepresentationString, String splitOrder) {
        List<CharSequence> result = new ArrayList<>();
        result.add(customerString);
        result.add(enterDiscountString);
        User user = PosApplication.getInstance().getSignedInUser();
        if (user.isCanIssueDispatchDocument()) {
            result.add(issueDispatchDocumentString);
        }
        result.add(changeServicePointString);
        if (user.isCanIssueRepresentation()) {
            result.add(issueRepresentationString);
        }
        result.add(splitOrder);
        return result.toArray(new CharSequence[result.size()]);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Needed so that both long presses and the openContextMenu call from a tap reach
        // onCreateContextMenu.
        registerForContextMenu(listView);

        // Wraps the fragment's root view in a rounded background tinted with the order-line color.
        int color = getActivity().getResources().getColor(R.color.order_line_background);
        Drawable drawable = new RoundedBackgroundDrawable(color);
        getView().setBackgroundDrawable(drawable);
    }

    /**
     * Read-only mode disables rows and hides the options button. It leaves orderManager as it was.
     */
    void updateView(Order order) {
        updateView(order, true);
    }

    /**
     * The manager is stored after the view is filled. A manager whose order is null still clears
     * the view, but the manager is kept.
     */
    void updateView(OrderManager manager) {
        updateView(manager.getOrder(), false);

        orderManager = manager;
    }

    /**
     * Shared by both public updateView variants; the readOnly argument decides row enabling, the
     * remove-purchaser button and the options button.
     */
    private void updateView(Order order, boolean readOnly) {
        this.orderInstance = order;
        if (orderInstance != null) {
            this.readOnly = readOnly;

            // The adapter gets a copy of the line list holding the same OrderLine objects. A
            // comment change then needs only notifyDataSetChanged, while added, removed or
            // reordered lines need updateListAndTotal to refill the copy.
            listAdapter = new MyOrderLineArrayAdapter(
                    getActivity(),
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1,
                    new ArrayList<>(orderInstance.getOrderLines()),
                    !readOnly);
            listView.setAdapter(listAdapter);
            // For service point "Bar" and order 42, the header is "Bar (" + the order label + "
            // 42)". A new order shows the new-order label instead of a number. With no service
            // point, the text starts with " (".
            String txt = (orderInstance.getServicePoint() != null ? orderInstance.getServicePoint().toString() : "") +
                    " (" + (orderInstance.isNew() ? getResources().getString(R.string.newOrder) :
                    getResources().getString(R.string.order) + " " + orderInstance.getNumber()) + ")";
            headerNumberView.setText(txt);

            Customer purchaser = order.getPurchaser();
            if (purchaser != null) {
                orderPurchaserNameText.setText(purchaser.getName());
                // Only the editor (LandscapeOrderActivity) has removePurchaser, which the button
                // calls, so a read-only preview does not offer it.
                removePurchaserButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            }
            else {
                orderPurchaserNameText.setText("");
                removePurchaserButton.setVisibility(View.GONE);
            }

            String comment = order.getComment();
            if (comment != null && comment.length() != 0) {
                orderCommentText.setText(comment);
                orderCommentText.setVisibility(View.VISIBLE);
            }
            else {
                orderCommentText.setVisibility(View.GONE);
            }

            if (readOnly) {
                orderMenuButton.setVisibility(View.INVISIBLE);
            }
            else {
                orderMenuButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            // With no order, the text fields are emptied and the controls hidden. The adapter is
            // cleared only if one was ever created.
            if (listAdapter != null) {
                listAdapter.clear();
            }
            headerNumberView.setText("");
            headerCreatedTimestampView.setText("");
            orderPurchaserNameText.setText("");
            removePurchaserButton.setVisibility(View.GONE);
            orderCommentText.setText("");
            orderCommentText.setVisibility(View.GONE);
            orderMenuButton.setVisibility(View.INVISIBLE);
        }
        // Runs for both branches, so the discount label and total are reset when the order is
        // null.
        OrderHelper.updateDiscountLabel(order, orderDiscountView);
        updateTotal(order);
    }

    /**
     * Products whose quantity is set at sale ask for an amount, and fractions are allowed only for
     * decimal-quantity products. The float is widened exactly and then rounded half-up to 3
     * decimals. For example, 0.1f becomes 0.100000001490116… and then 0.100. Other products get a
     * quantity of 1.
     */
    public void addOrderLine(final CatalogProduct product) {
        if (product.isQuantitySetAtSale()) {
            AmountDialog amountDialog = new AmountDialog(getActivity(), product.isQuantityDecimal()) {
                @Override
                public void handleOk(float amount) {
                    BigDecimal quantityAmount = new BigDecimal(amount);
                    quantityAmount = quantityAmount.setScale(3, BigDecimal.ROUND_HALF_UP);
                    addLine(product, quantityAmount);
                }
            };
            // The amount dialog opens with 0 as its starting value.
            amountDialog.show(0f);
        }
        else {
            addLine(product, BigDecimal.ONE);
        }
    }

    /**
     * The line is added only after InventoryAmountCheckedAction confirms stock for this quantity
     * against the manager's order. A product that is not cost-free and has no price first asks for
     * a unit price. That price is parsed with I18n.parse, and a ParseException is rethrown
     * unchecked.
     */
    private void addLine(final CatalogProduct product, BigDecimal quantityAmount) {
        final OrderLine line = new OrderLine(quantityAmount, product);
        (new InventoryAmountCheckedAction(getContext(), orderManager.getOrder(), line, line.getQuantityAmount()) {
            @Override
            public void onAmountAvailable() {
                if (!product.isCostFree() && !product.isPriceSet()) {
                    //Set price dialog callback
                    EditNumberDialogImpl editNumberDialog = new EditNumberDialogImpl(
                            getString(R.string.set_price),
                            "",
                            new EditTextDialog.EditorCallback() {
                                @Override
                                public void textEdited(String editText) {
                                    try {
                                        line.setUnitPrice(new Money(I18n.parse(editText)));
                                        // The line is added through the manager, and then the list
                                        // is refilled from orderInstance. Both come from the same
                                        // updateView(OrderManager) call, so the new line shows up.
                                        orderManager.handleAddLine(line);
                                        updateListAndTotal();
                                    }
                                    catch (ParseException pe) {
                                        throw new RuntimeException(pe);
                                    }
                                }
                            }
                    );
                    editNumberDialog.show(getActivity());
                }
                else {
                    orderManager.handleAddLine(line);
                    updateListAndTotal();
                }
            }
        }).execute();
    }

    private void updateTotal(Order order) {
        if (order != null) {
            // The total is shown using the amount's own toString; a null order shows empty text.
            orderTotalView.setText(order.getTotalAmount().toString());
        }
        else {
            orderTotalView.setText("");
        }
    }

    /**
     * Rebuilds the adapter's copy from the order's current lines, moves the list to its end so
     * lines appended last are in view, and then refreshes the discount label and total. Does
     * nothing when no order is shown.
     */
    private void updateListAndTotal() {
        if (orderInstance != null) {
            listAdapter.clear();
            for (OrderLine ol : orderInstance.getOrderLines()) {
                listAdapter.add(ol);
            }
            listAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount());
            OrderHelper.updateDiscountLabel(orderInstance, orderDiscountView);
            updateTotal(orderInstance);
        }
    }

    /** CONTEXT MENU STUFF */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu items depend on the clicked row, taken from menuInfo, and on the current order.
        OrderLineContextMenu.addItems(
                menu,
                menuInfo,
                orderInstance);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // OrderLineContextMenu changes the order itself and reports back through these callbacks.
        // Data changes refill the list, comment edits go to alterComment with catalog comments
        // offered, and course edits go to editCourse. Items it does not handle fall through to
        // super.
        boolean handled = OrderLineContextMenu.handleItemSelected(
                getActivity(),
                item,
                orderInstance,
                new OrderLineContextMenu.OnItemSelectedCallback() {
                    @Override
                    public void onNotifyDataChanged() {
                        updateListAndTotal();
                    }
                    @Override
                    public void onAlterComment(int selectedOrderLinePosition, String initialCommentText) {
                        OrderViewFragment.this.alterComment(selectedOrderLinePosition, initialCommentText, true);
                    }
                    @Override
                    public void onEditCourse(final OrderLine orderLine) {
                        OrderViewFragment.this.editCourse(orderLine);
                    }
                });

        if (handled) {
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Looks up the last added line through the manager and returns silently if there is none. Only
     * notifyDataSetChanged is needed, because the adapter holds the same line object.
     */
    void alterLastLineComment(String comment) {
        OrderLine ol = orderManager.getOrderLine(orderManager.getLastAddedOrderLineIndex());
        if (ol == null) {
            return;
        }
        ol.setComment(comment, true);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the comment editor for the line at this position in the order's list. Its result goes
     * to the activity under ALTER_COMMENT_REQUEST_CODE and carries the position back.
     * Catalog-level comments are passed only when the caller allows it, while the product's own
     * comments are always passed.
     */
    void alterComment(int selectedOrderLinePosition, String initialCommentText, boolean canAddCatalogCommentsAsChoice) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("InitialCommentText", initialCommentText);
        intent.putExtra("SelectedOrderLinePosition", selectedOrderLinePosition);
        OrderLine orderLine = orderInstance.getOrderLines().get(selectedOrderLinePosition);
        intent.putExtra("ProductName", orderLine.getProduct().getName());
        intent.putExtra("Quantity", orderLine.getQuantityAmount());
        if (canAddCatalogCommentsAsChoice) {
            intent.putExtra("CatalogComments", OrderHelper.getCatalogComments(orderLine));
        }
        intent.putExtra("CatalogProductComments", orderLine.getProduct().getComments());

        getActivity().startActivityForResult(intent, AbstractCatalogActivity.ALTER_COMMENT_REQUEST_CODE);
    }

    private void editCourse(final OrderLine orderLine) {
        // Dismissing or cancelling the course dialog leaves the line and the order untouched.
        CourseHelper courseHelper = new CourseHelper();
        courseHelper.showChoiceDialog(getActivity(), orderLine, new SingleChoiceDialog.ChoiceSelectedDialogCallback() {
            @Override
            public void choiceSelected(DialogChoice choice) {
                Course course = (Course) choice.getObject();
                // The chosen course's ordinal is stored on the line, and the order's lines are
                // sorted again and the list refilled from them afterwards.
                orderLine.setCourse(course.getOrdinal());
                Collections.sort(orderInstance.getOrderLines());
                updateListAndTotal();
            }
            @Override
            public void onDialogDismissed() {
                //Do nothing
            }
            @Override
            public void onSelectionCancelled() {
                //Do nothing
            }
        });
    }

    public Order getOrderInstance() {
        return orderInstance;
    }

    /**
     * Shows the empty read-only state and drops the manager, so adding lines again needs a new
     * updateView(OrderManager) call.
     */
    public void clear() {
        updateView(null, true);
        orderManager = null;
    }

    /** Adapter whose rows are enabled only when the order is editable. */
    private class MyOrderLineArrayAdapter extends OrderLineArrayAdapter {
        private boolean enabled;

        public MyOrderLineArrayAdapter(Context context, int resource, int textViewResourceId, List<OrderLine> list, boolean enabled) {
            super(context, resource, textViewResourceId, list);
            this.enabled = enabled;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row shares one flag. A ListView does not deliver item clicks for disabled
            // rows, so read-only orders open no context menu on tap.
            return enabled;
        }

        @Override
        public Order getOrder() {
            return orderInstance;
        }
    }
}

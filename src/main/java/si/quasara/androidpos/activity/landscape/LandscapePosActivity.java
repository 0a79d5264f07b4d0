/*
 * Drives a landscape point-of-sale screen: a swappable order list beside a detail view of one
 * order, with buttons to create, open, merge and check out orders. Choosing a list entry loads the
 * full order in the background into the detail view. Checkout goes through a DocumentHelper, which
 * may start payment selection; that result returns through onActivityResult, which then issues the
 * invoice. After each change, handleButtons recomputes which buttons are enabled and visible from
 * the shown order, the signed-in user and whether the current list is in multi-select mode.
 */
package si.quasara.androidpos.activity.landscape;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.example.android.actionbarcompat.ActionBarFragmentActivity;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.androidpos.DocumentHelper;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.fragment.OrderListFragment;
import si.quasara.androidpos.gui.ProductDeletedDialog;
import si.quasara.androidpos.task.LoadOrderTask;
import si.quasara.androidpos.task.MergeOrdersTask;
import si.quasara.androidpos.task.PaymentsHelper;
import si.quasara.androidpos.task.ProductDeletedException;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LandscapePosActivity extends ActionBarFragmentActivity implements OnOrderSelectedListener
{
    /**
     * Matched in onActivityResult to recognise results from the payment selection that the
     * DocumentHelper override below starts.
     */
    public static final int SELECT_PAYMENT_METHODS_REQUEST_CODE = 1;

    private DocumentHelper  documentHelper;
    /**
     * Both fields are read from the application singleton when the activity is constructed, so
     * that instance must already exist by then.
     */
    private PosApplication  posApplication = PosApplication.getInstance();

    private TransientStorageManager transientStorageManager = PosApplication.getInstance().getTransientStorageManager();

    /**
     * The list currently on screen, set by switchListView; refreshes, merging and the multi-select
     * check all act on it.
     */
    private LandscapeOrderListFragment  listFragment;
    /**
     * Created once in initOrderFragments and reused on every switch, so switching back shows the
     * same fragment instance rather than a new one.
     */
    private LandscapeOrderListFragment  allOrdersFragment;
    private LandscapeOrderListFragment  myOrdersFragment;
    private OrderViewFragment        orderViewFragment;

    private Button                          openOrderButton;
    private Button                          allOpenOrdersButton;

    private Button                          checkoutButton;
    private Button                          checkoutCashButton;

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs when returning from order editing, payment or digital payment screens, so the
        // list is reloaded and the detail cleared; with no order shown, handleButtons disables
        // open and checkout.
        listFragment.refreshOrderEntities();
        orderViewFragment.clear();
        handleButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        boolean openCashbox = DeviceHelper.isSerialCashboxInUse(this);
        
        // Window features must be requested before setContentView below, or requestFeature throws.
        if (openCashbox)
        {
	        Window window = getWindow();
	        window.requestFeature(Window.FEATURE_ACTION_BAR);
        }
        
        setContentView(R.layout.landscape_pos);
        setTitle(R.string.pos);
        setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());

        orderViewFragment = (OrderViewFragment) getSupportFragmentManager().findFragmentById(R.id.order_pos_view_fragment);
        openOrderButton = findViewById(R.id.open_button);
        checkoutButton = findViewById(R.id.pos_checkout_button);
        checkoutCashButton = findViewById(R.id.pos_checkout_cash_button);
        allOpenOrdersButton = findViewById(R.id.all_open_orders);

        // The cash-button check further down tests checkoutButton visibility, so this hiding has
        // to happen first.
        if (!posApplication.isPrinterInUse() || !posApplication.getSignedInUser().isCanIssueInvoice())
        {
            checkoutButton.setVisibility(Button.GONE);
            checkoutCashButton.setVisibility(Button.GONE);
        }

        initOrderFragments();
        // The screen starts on the current user's orders; the all-orders list is reached only
        // through allOrders.
        listFragment = myOrdersFragment;
        switchListView(myOrdersFragment);

        documentHelper = new DocumentHelper(this)
        {
            @Override
            protected void startSelectPaymentsActivity(final Intent intent)
            {
                // Using this activity's request code is what routes the chosen payments back to
                // onActivityResult.
                LandscapePosActivity.this.startActivityForResult(intent, SELECT_PAYMENT_METHODS_REQUEST_CODE);
            }

            @Override
            public void performAfterDocumentPrinted(String digitalPaymentTransactionId, PaymentPluginType pluginType, int cancelButtonDisabledTimeout) {
                Log.d("DigitalPaymentDebug", "LandscapePosActivity.performAfterDocumentPrinted called with transaction ID " + digitalPaymentTransactionId);
                final boolean startActivity = PaymentsHelper.startDigitalPaymentActivityIfNecessary(LandscapePosActivity.this, digitalPaymentTransactionId, pluginType, cancelButtonDisabledTimeout);
                // When a digital payment screen is started, the list and detail are left alone
                // here; onResume refreshes them on return.
                if(!startActivity) {
                    listFragment.refreshOrderEntities();
                    orderViewFragment.clear();
                } 
            }

            @Override
            public void performOnDocumentIssueFailed()
            {
                // On failure only the list is reloaded; the detail view keeps showing the order.
                listFragment.refreshOrderEntities();
            }
        };

        // The cash shortcut is shown only when more than one payment method is stored; zero or one
        // hides it. It stays hidden along with checkout, as set above.
        if (hasMoreThanOnePaymentMethod() && checkoutButton.getVisibility() == Button.VISIBLE)
        {
            checkoutCashButton.setVisibility(Button.VISIBLE);
        }
        else
        {
            checkoutCashButton.setVisibility(Button.GONE);
        }
        
        handleButtons();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.top_menu, menu);

		// Same cashbox test as in onCreate, so the menu item appears only when the action bar
		// feature was requested.
		boolean openCashboxButtonVisible = DeviceHelper.isSerialCashboxInUse(this);
		
		MenuItem openCashbox = menu.findItem(R.id.open_cashbox_item);
		openCashbox.setVisible(openCashboxButtonVisible);

		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
    	switch (item.getItemId())
    	{
    		case R.id.open_cashbox_item:

    			// On other devices the item is still consumed but does nothing.
    			if (DeviceHelper.isJePower())
    			{
    				PrinterModel.JEPOWER762_58.getGpioDevice().openCashBox();
    			}
    			
    			return true;
    	}

    	// Any other item is reported as unhandled.
    	return false;
	}

	protected boolean hasMoreThanOnePaymentMethod()
    {
    	// Every stored payment method is loaded just to count them; two or more give true.
    	return transientStorageManager.getPaymentMethodEntityManager().findAll().size() > 1;
    }

    private void handleButtons()
    {
        Order order = orderViewFragment.getOrderInstance();
        // The order is null whenever the detail view is cleared, as after onResume, which disables
        // the open button and both checkout buttons.
        boolean enabled = order != null;

        openOrderButton.setEnabled(enabled);
        checkoutButton.setEnabled(enabled);
        checkoutCashButton.setEnabled(enabled);

        // isUserSigned is tested first, so getSignedInUser is not consulted when nobody is signed
        // in.
        boolean currentUserIsAbleToViewOtherUsersOrders = posApplication.isUserSigned() && posApplication.getSignedInUser() 
                .isCanAlterOtherUsersOrders();

        allOpenOrdersButton.setEnabled(currentUserIsAbleToViewOtherUsersOrders);

        // The view can still be null right after switchListView, because a fragment transaction
        // commit runs later, not at once.
        boolean multiSelect = (listFragment.getView() != null) && listFragment.isMultiSelect();

        // In multi-select mode the navigation buttons are hidden and cancel is shown; the merge
        // button becomes single-line at text size 20 instead of 17.
        findViewById(R.id.new_order).setVisibility(multiSelect ? View.GONE : View.VISIBLE);
        findViewById(R.id.my_open_orders).setVisibility(multiSelect ? View.GONE : View.VISIBLE);
        findViewById(R.id.all_open_orders).setVisibility(multiSelect ? View.GONE : View.VISIBLE);
        findViewById(R.id.cancel_button).setVisibility(multiSelect ? View.VISIBLE : View.GONE);

        Button mergeOrders = findViewById(R.id.merge_orders);
        mergeOrders.setSingleLine(multiSelect);
        mergeOrders.setTextSize(multiSelect ? 20 : 17);
    }

    private void initOrderFragments()
    {
        allOrdersFragment = LandscapeOrderListFragment.newInstance(OrderListFragment.OrderListType.ALL, true);
        myOrdersFragment = LandscapeOrderListFragment.newInstance(OrderListFragment.OrderListType.CURRENT_USER, false);
    }

    private void switchListView(LandscapeOrderListFragment listFragment)
    {
        this.listFragment = listFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whichever list fragment was in the container and attaches the given one.
        transaction.replace(R.id.document_list_fragment, listFragment);
        transaction.commit();
    }

    public void myOrders(View view)
    {
        switchListView(myOrdersFragment);
    }

    public void allOrders(View view)
    {
        switchListView(allOrdersFragment);
    }

    public void mergeOrders(View view)
    {
        // Merging takes two clicks: the first turns on multi-select, the second merges the
        // selected orders.
        if (listFragment.isMultiSelect())
        {
        	CsvTaskCallback taskCallback = new CsvTaskCallback()
            {
                @Override
                public void onTaskComplete(CsvResponse response)
                {
                    // Success and failure both leave multi-select mode and reload the list;
                    // failure also shows the task's error message.
                    closeMergeOrders(view);
                }

                @Override
                public void onTaskFailed(CsvResponse response)
                {
                    closeMergeOrders(view);
                    Toast.makeText(LandscapePosActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            };
            new MergeOrdersTask(this, listFragment.getSelectedItems(), taskCallback)
            	.execute();
        }
        else
        {
            listFragment.setMultiSelect(true);
            handleButtons();
        }
    }

    public void closeMergeOrders(View view)
    {
        // Multi-select is turned off before handleButtons so the buttons are recomputed for normal
        // mode.
        listFragment.setMultiSelect(false);
        handleButtons();
        listFragment.refreshOrderEntities();
    }

    public void openOrder(View view)
    {
        Intent intent = new Intent(this, LandscapeOrderActivity.class);

        // The currently shown order travels as an extra under this exact key; the open button is
        // disabled when there is none.
        intent.putExtra("si.quasara.androidpos.activity.order.AbstractCatalogActivity.Order", orderViewFragment.getOrderInstance());

        startActivity(intent);
    }

    public void checkout(View view)
    {
        Order order = orderViewFragment.getOrderInstance();
        // No null check is needed here only because the checkout button is disabled while no order
        // is shown; payment selection may be started through the override above.
        documentHelper.selectPaymentOrIssueInvoice(order.getId(), order.getTotalAmount());
    }

    public void checkoutCash(View view)
    {
        Order order = orderViewFragment.getOrderInstance();
        // Issues the invoice straight away with the cash method, skipping payment selection.
        documentHelper.issueInvoiceWithCashPaymentMethod(order.getId(), order.getTotalAmount());
    }

    public void newOrder(View view)
    {
        startActivity(new Intent(this, LandscapeOrderActivity.class));
    }

    @Override
    public void onOrderSelected(OrderPosEntry orderPosEntity)
    {
    	// The order is loaded in the background; on success the detail view and buttons update.
    	CsvTaskCallback taskCallback = new CsvTaskCallback()
        {
            @Override
            public void onTaskComplete(CsvResponse response)
            {
            	ProductDeletedDialog productDeletedDialog;
                try
                {
                    Order order = LoadOrderTask.getOrder(response);
                    orderViewFragment.updateView(order);
                    handleButtons();
                }
                catch (ProductDeletedException exc)
                {
                	// A product of this order was deleted, so a dialog is shown instead and the
                	// detail view keeps its previous content.
                	productDeletedDialog = new ProductDeletedDialog(LandscapePosActivity.this);
                    productDeletedDialog.show(LandscapePosActivity.this);
                }

            }

            @Override
            public void onTaskFailed(CsvResponse response)
            {
                // A failed load leaves the detail view and buttons unchanged and only shows the
                // error.
                Toast.makeText(LandscapePosActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        };
        new LoadOrderTask(this, orderPosEntity.getId(), taskCallback)
        	.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent receivedIntent)
    {
        super.onActivityResult(requestCode, resultCode, receivedIntent);

        switch (requestCode)
        {
            case SELECT_PAYMENT_METHODS_REQUEST_CODE:

                if (resultCode == RESULT_OK)
                {
                    Payments payments = (Payments) receivedIntent.getSerializableExtra(SelectPaymentsActivity.RESULT_PAYMENTS);
                    // Missing extras fall back to order id 0 and to printing the receipt.
                    Long orderId = receivedIntent.getLongExtra(SelectPaymentsActivity.RESULT_ORDER_ID, 0);
                    Boolean printReceipt = receivedIntent.getBooleanExtra(SelectPaymentsActivity.RESULT_PRINT_RECEIPT, true);
                    documentHelper.issueInvoice(orderId, payments, false, printReceipt);
                }

                break;
        }
    }
}

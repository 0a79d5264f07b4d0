/*
 * Concrete catalog screen that adds picked products to the order and shows the most recently added
 * line in a panel with an options menu. A product pick goes through an optional amount dialog,
 * then addLine, the inventory check, an optional price prompt, OrderManager.handleAddLine, a panel
 * refresh and, for some products, the comment screen. Comment entries are attached to the last
 * added line, and the back entry returns to the top of the current mode. finish(View) hands the
 * order back under RESULT_ORDER.
 */
package si.quasara.androidpos.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collections;

import si.quasara.android.commons.PerformAfterCallback;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.gui.AmountDialog;
import si.quasara.android.commons.gui.DialogChoice;
import si.quasara.android.commons.gui.EditTextDialog;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.gui.SingleChoiceDialog;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.InventoryAmountCheckedAction;
import si.quasara.androidpos.data.Course;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.catalog.CatalogBackButtonEntry;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogComment;
import si.quasara.androidpos.data.catalog.CatalogEntry;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.fragment.OrderHelper;
import si.quasara.androidpos.gui.EditNumberDialogImpl;

public class CatalogActivity extends AbstractCatalogActivity {
	/**
	 * Extra key under which the edited order is returned to the caller.
	 */
	public static final String RESULT_ORDER = "si.quasara.androidpos.activity.order.CatalogActivity.ResultOrder";
	private View lastOrderLineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate because the panel reads the OrderManager created there.
		handleLastOrderLine();
	}

	@Override
	protected void initButtons() {
		catalogButton = findViewById(R.id.catalogButton);
		shortcutsButton = findViewById(R.id.shortcutsButton);
		searchButton = findViewById(R.id.searchButton);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.catalog_entries;
	}

	@Override
	protected int getEntriesFrameId() {
		return R.id.catalog_entries_fragment;
	}

	@Override
	protected int getTitleId() {
		return R.string.selectCategory;
	}

	/**
	 * Rebuilds the last-line panel from the OrderManager; it is called after every change, because
	 * the views hold copies of the values rather than being bound to the line.
	 */
	private void handleLastOrderLine() {
		lastOrderLineView = findViewById(R.id.last_order_line);
		Button alterButton = lastOrderLineView.findViewById(R.id.lo_alter_button);
		// With no last added line the options menu cannot be opened.
		alterButton.setEnabled(orderManager.isLastAddedOrderLineSet());
		if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
			lastOrderLineView.setBackgroundColor(Color.WHITE);
		}

		TextView productNameTextView = lastOrderLineView.findViewById(R.id.lo_product_name);
		TextView quantityTextView = lastOrderLineView.findViewById(R.id.lo_quantity);
		TextView discountTextView = lastOrderLineView.findViewById(R.id.lo_discount);
		TextView commentTextView = lastOrderLineView.findViewById(R.id.lo_comment);
		
		if (orderManager.isLastAddedOrderLineSet()) {
			OrderLine lastAddedOrderLine = orderManager.getLastAddedOrderLine();
			
			productNameTextView.setText(lastAddedOrderLine.getProduct().getName());
			productNameTextView.setTextSize(PosApplication.getInstance().getProductNameTextSize().getFontSize());
			
			quantityTextView.setText(lastAddedOrderLine.getQuantityString());
			quantityTextView.setTextSize(PosApplication.getInstance().getProductNameTextSize().getFontSize());
			
			// The discount label is shown only when a discount is set, formatted as "(-
			// percentage)".
			if (lastAddedOrderLine.getDiscount().isSet()) {
				discountTextView.setText("(- " + lastAddedOrderLine.getDiscount().getPercentage() + ")");
				discountTextView.setVisibility(View.VISIBLE);
			}
			else {
				discountTextView.setVisibility(View.GONE);
			}
			
			commentTextView.setText(lastAddedOrderLine.getComment());
		}
		else {
			productNameTextView.setText("");
			quantityTextView.setText("");
			discountTextView.setText("");
			commentTextView.setText("");
		}
	}
	
	/**
	 * Offers the actions for the last added line. Because the items are plain strings, the picked
	 * action is found by comparing its label text with each action string.
	 */
	public void alterLastLine(View view) {
		final String addOneActionString = resources.getString(R.string.addOne);
		final String enterAmountActionString = resources.getString(R.string.enter_amount);
		final String enterDiscountActionString = resources.getString(R.string.enter_discount);
		final String deleteActionString = resources.getString(R.string.delete);
		final String alterCommentActionString = resources.getString(R.string.alterComment);
		final String editCourseActionString = resources.getString(R.string.editCourse);

		CharSequence items[] = filterActions(alterCommentActionString, addOneActionString, enterAmountActionString, enterDiscountActionString, deleteActionString, editCourseActionString);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resources.getString(R.string.options));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String action = (String) items[which];
				
				if (action.equals(addOneActionString)) {
					orderManager.addOneToLastOrderLine();
				}
				else {
					final OrderLine lastAddedOrderLine = orderManager.getLastAddedOrderLine();
					// Every action except add-one needs the line; with none the dialog closes
					// without a refresh.
					if (lastAddedOrderLine == null) {
						return;
					}
					if (action.equals(enterAmountActionString)) {
						new AmountDialog(CatalogActivity.this, lastAddedOrderLine.getProduct().isQuantityDecimal()) {
							@Override
							public void handleOk(float quantity) {
								// new BigDecimal(float) keeps the float's exact binary value, so
								// it is rounded to three places: 1.1f becomes 1.10000002384... and
								// then 1.100.
								final BigDecimal bigAmount = new BigDecimal(quantity);
								lastAddedOrderLine.setQuantityAmount(bigAmount.setScale(3, BigDecimal.ROUND_HALF_UP));
								// The amount dialog finishes after onClick has already refreshed,
								// so the panel is refreshed again here.
								handleLastOrderLine();
							}

						}.show(lastAddedOrderLine.getQuantityAmount().floatValue());
					}
					else if (action.equals(deleteActionString)) {
						orderManager.deleteLastLine();
					}
					else if (action.equals(enterDiscountActionString)) {
						OrderHelper.showEnterDiscountDialog(CatalogActivity.this, lastAddedOrderLine, new PerformAfterCallback() {
							@Override
							public void perform() {
								handleLastOrderLine();
							}
						});
					}
					else if (action.equals(editCourseActionString)) {
						new CourseHelper().showChoiceDialog(CatalogActivity.this, lastAddedOrderLine, new SingleChoiceDialog.ChoiceSelectedDialogCallback() {
							@Override
							public void choiceSelected(DialogChoice selectedChoice) {
								final Course course = (Course)selectedChoice.getObject();
								lastAddedOrderLine.setCourse(course.getOrdinal());
								// After the course changes, the order's lines are re-sorted using
								// OrderLine's own ordering.
								Collections.sort(orderManager.getOrder().getOrderLines());
							}

							@Override
							public void onSelectionCancelled() {
							}
							
							@Override
							public void onDialogDismissed() {
							}
						});
					}
					else if (action.equals(alterCommentActionString)) {
						alterComment(lastAddedOrderLine);
					}
				}
				// Runs as soon as an item is chosen; actions that open a further dialog refresh
				// again when that dialog completes.
				handleLastOrderLine();
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Opens the comment editor for the line. On RESULT_OK the base onActivityResult applies the
	 * comment and quantity to the line at SelectedOrderLinePosition, and then this class's
	 * override refreshes the panel.
	 */
	private void alterComment(OrderLine lastAddedOrderLine) {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("InitialCommentText", lastAddedOrderLine.getComment());
		intent.putExtra("ProductName", lastAddedOrderLine.getProduct().getButtonText());
		intent.putExtra("Quantity", lastAddedOrderLine.getQuantityAmount());
		intent.putExtra("SelectedOrderLinePosition", orderManager.getLastAddedOrderLineIndex());
		intent.putExtra("CatalogProductComments", lastAddedOrderLine.getProduct().getComments());
		startActivityForResult(intent, ALTER_COMMENT_REQUEST_CODE);
	}
	
	/**
	 * The course action is offered, in second place, only when settings use courses.
	 */
	private CharSequence[] filterActions(String alterCommentActionString, String addOneActionString, String enterAmountActionString, String enterDiscountActionString, String deleteActionString, String editCourseActionString) {
		if (settings.isUsingCourses()) {
			return new CharSequence[] {alterCommentActionString, editCourseActionString, addOneActionString, enterAmountActionString, enterDiscountActionString, deleteActionString};
		}
		else {
			return new CharSequence[] {alterCommentActionString, addOneActionString, enterAmountActionString, enterDiscountActionString, deleteActionString};
		}
	}

	/**
	 * Returns the order, with all lines added on this screen, to the caller as an OK result.
	 */
	public void finish(View view) {
		Intent data = new Intent();
		data.putExtra(RESULT_ORDER, orderManager.getOrder());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected boolean switchCatalogButtons() {
		// Buttons switch per mode unless the application hides the catalog back button.
		return !PosApplication.getInstance().isHideCatalogBackButton();
	}

	@Override
	public void onEntrySelected(final CatalogEntry entry) {
		// Inactive entries are rejected before any type dispatch.
		if (!entry.isActive()) {
			new OkDialog(getString(R.string.error), getString(R.string.inactiveShortcutErrorMessage)).show(this);
			return;
		}		
		
		if (entry instanceof CatalogCategory) {
			showEntries(entry.getId());
		}
		else if (entry instanceof CatalogProduct) {
			final CatalogProduct product = (CatalogProduct) entry;
			
			// Products whose quantity is set at sale ask for an amount, starting the dialog at 0,
			// and use the same three-place rounding as the amount edit.
			if (product.isQuantitySetAtSale()) {
				new AmountDialog(this, product.isQuantityDecimal()) {
					@Override
					public void handleOk(float quantity) {
						final BigDecimal bigAmount = new BigDecimal(quantity);
						BigDecimal finalAmount = bigAmount.setScale(3, BigDecimal.ROUND_HALF_UP);
	          			addLine(product, finalAmount);
	          			handleLastOrderLine();
					}
				}.show(0f);
			}
			else {
				// Otherwise the quantity is one.
				addLine(product, BigDecimal.ONE);
				handleLastOrderLine();
			}
		}
		else if (entry instanceof CatalogBackButtonEntry) {
			// The back entry returns to the top of whichever mode is active.
			if (CatalogModePreference.getInstance().isShortcuts()) {
				showShortcuts(null);					
			}
			else {
				showCategories(null);
			}
		}
		else { // CatalogComment
			// A comment entry needs a line to attach to; with one, its name is added to that
			// line's comment in concatenation mode.
			if (!orderManager.isLastAddedOrderLineSet()) {
				new OkDialog(getString(R.string.warning), getString(R.string.selectProductFirst)).show(this);
			}
			else {
				CatalogComment comment = (CatalogComment) entry;
				orderManager.getLastAddedOrderLine().setComment(comment.getName(), true);
			}
      		handleLastOrderLine();
		}
	}
	
	private void handleCommentSelection(CatalogProduct product) {
		// The comment screen opens automatically only when the product has comments and is set to
		// show them after selection; both add paths call this after handleAddLine.
		final boolean catalogProductHasComments = product.hasComments();
      	if (catalogProductHasComments && product.isDisplayCommentsAfterProductSelected()) {
      		alterComment(orderManager.getLastAddedOrderLine());
      	}
	}

	private void addLine(final CatalogProduct product, BigDecimal finalAmount) {
		// The line is built before the inventory check so the check can use its quantity;
		// onAmountAvailable carries the adding on.
		final OrderLine line = new OrderLine(finalAmount, product);
		new InventoryAmountCheckedAction(this, orderManager.getOrder(), line, line.getQuantityAmount()) {
			@Override
			public void onAmountAvailable() {
				// Cost-free or priced products are added at once, after the discount-limit check;
				// any other product first needs a price entered.
				if (product.isCostFree() || product.isPriceSet()) {
					checkLineDiscountLimit(line, orderManager);
  					orderManager.handleAddLine(line);
  					handleLastOrderLine();
  					handleCommentSelection(product);
				}
				else {
					// products without a price get one entered at sale
					new EditNumberDialogImpl(getString(R.string.set_price), "", new EditTextDialog.EditorCallback() {
						public void textEdited(String value) {
							try {
								// The text is parsed with I18n; a value that fails to parse is
								// rethrown as a RuntimeException, so the line is not added.
								final Money price = new Money(I18n.parse(value));
								line.setUnitPrice(price);
								
								orderManager.handleAddLine(line);
								handleLastOrderLine();
								handleCommentSelection(product);
							}
							catch (ParseException e) {
								throw new RuntimeException(e);
							}
						}
					}).show(CatalogActivity.this);
				}
				
			}
			
		}.execute();
	}

	private void checkLineDiscountLimit(OrderLine line, OrderManager orderManager) {
		// Only shows a dialog when the order's discount exceeds the product's maximum; the caller
		// adds the line afterwards regardless.
		if (OrderHelper.orderDiscountExceedsMaxProductDiscount(orderManager.getOrder(), line)) {
			OrderHelper.showDiscountExceedsMaxProductDiscountDialog(this, orderManager.getOrder(), line);
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The base class has already written the comment and quantity to the line, so only the
		// panel needs refreshing.
		if (requestCode == ALTER_COMMENT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				handleLastOrderLine();
			}
		}
	}	
}

/*
 * Hosts the catalog browsing screen shared by order-taking activities. Subclasses supply the
 * layout, title, entries frame and button wiring, while this class swaps category, entry and
 * shortcut fragments into that frame and routes every pick to onEntrySelected. onCreate runs its
 * steps in a fixed order: layout first, then initButtons before button visibility is computed,
 * then the OrderManager is built before the first fragment is shown. The chosen mode and category
 * live in the process-wide CatalogModePreference, so they outlast a single activity instance.
 * Results from product search and comment editing come back through onActivityResult and change
 * the current order.
 */
package si.quasara.androidpos.activity.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.math.BigDecimal;

import si.quasara.android.commons.gui.OkDialog;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.landscape.OnCatalogEntrySelectedListener;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.data.catalog.CatalogBackButtonEntry;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogEntry;
import si.quasara.androidpos.data.catalog.CatalogShortcut;
import si.quasara.androidpos.data.db.CatalogEntryCombinedView;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.fragment.CatalogCategoriesFragment;
import si.quasara.androidpos.fragment.CatalogEntriesFragment;
import si.quasara.androidpos.fragment.CatalogFragment;
import si.quasara.androidpos.fragment.CatalogShortcutsFragment;

public abstract class AbstractCatalogActivity extends FragmentActivity implements OnCatalogEntrySelectedListener {
	/**
	 * Intent extra key under which the starting activity passes the serialized Order; onCreate
	 * reads it to build the OrderManager.
	 */
	public static final String ORDER = "si.quasara.androidpos.activity.order.AbstractCatalogActivity.Order";
	/**
	 * Request codes tell onActivityResult which started activity is returning; this class acts
	 * only on the search and alter-comment codes.
	 */
	public final static int SEARCH_REQUEST_CODE = 1;
	public final static int ALTER_COMMENT_REQUEST_CODE = 2;
	public final static int SELECT_SERVICE_POINT_REQUEST_CODE = 3;
	public final static int SELECT_CUSTOMER_REQUEST_CODE = 5;
	public final static int SELECT_PAYMENT_METHODS_REQUEST_CODE = 6;
	public final static int SPLIT_ORDER_REQUEST_CODE = 7;
	/**
	 * The three buttons are assigned by the subclass in initButtons and stay null until then, so
	 * handleButtonsVisibility must not run earlier.
	 */
	protected Button catalogButton;
	protected Button shortcutsButton;
	protected Button searchButton;
	protected TransientStorageManager transientStorageManager = PosApplication.getInstance().getTransientStorageManager();
	protected final Resources resources = PosApplication.getInstance().getResources();
	protected OrderManager orderManager;
	/**
	 * Settings are read once, when the activity is constructed, whereas handleButtonsVisibility
	 * asks the application for its settings on each call.
	 */
	protected Settings settings = PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings();

	/**
	 * Must assign catalogButton, shortcutsButton and searchButton; it is called after
	 * setContentView so findViewById can find them.
	 */
	protected abstract void initButtons();
	protected abstract int getContentViewId();
	protected abstract int getTitleId();
	/**
	 * Container view whose content changeFragment replaces.
	 */
	protected abstract int getEntriesFrameId();
	/**
	 * When true, the button for the mode already on screen is hidden, so visibility is recomputed
	 * on every mode change.
	 */
	protected abstract boolean switchCatalogButtons();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		
		setTitle(getTitleId());
		
		setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());
		
		// Buttons must exist before their visibility can be set.
		initButtons();
		handleButtonsVisibility();
		
		// The OrderManager is created before showInitialContent, and subclasses can use it once
		// super.onCreate returns.
		orderManager = new OrderManager((Order) getIntent().getSerializableExtra(ORDER));
		
		showInitialContent();
	}

	/**
	 * Catalog button is hidden when buttons switch and the mode is categories, or when settings
	 * turn the catalog off; the shortcuts button is hidden when no shortcuts are stored, or when
	 * buttons switch and the mode is shortcuts. Example: switching on, mode SHORTCUTS, catalog
	 * enabled, shortcuts stored gives a visible catalog button and a hidden shortcuts button.
	 */
	private void handleButtonsVisibility() {
		final CatalogModePreference modePreference = CatalogModePreference.getInstance();
		final boolean shortcutsEmpty = transientStorageManager.getCatalogShortcutsStorage().findAllAndroid().isEmpty();		
		final boolean switchCatalogButtons = switchCatalogButtons();
		catalogButton.setVisibility(((switchCatalogButtons && !modePreference.isShortcuts())
				|| !PosApplication.getInstance().getSettings().isShowCatalog()) ? View.GONE : View.VISIBLE);
		shortcutsButton.setVisibility(shortcutsEmpty || (switchCatalogButtons && modePreference.isShortcuts()) ? View.GONE : View.VISIBLE);
		searchButton.setVisibility(!PosApplication.getInstance().getSettings().isEnableProductsSearch() ? View.GONE : View.VISIBLE);
	}
	
	public void showEntries(final long parentCategoryId) {
		final CatalogModePreference modePreference = CatalogModePreference.getInstance();
		
		// Stores the opened category in the shared preference, so isCategorySet becomes true until
		// a mode switch resets it.
		modePreference.setCatalogCategoryId(parentCategoryId);
		
		// Visibility depends on state only when buttons switch per mode, so it is recomputed only
		// then.
		if (switchCatalogButtons()) {
			handleButtonsVisibility();
		}
		
		final CatalogEntriesFragment fragment = CatalogEntriesFragment.newInstance(parentCategoryId);
		fragment.setOnClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final CatalogEntry entry = loadEntry(id);
				onEntrySelected(entry);
			}
			
			// id -1 stands for the back button entry
			private CatalogEntry loadEntry(long entryId) {
				if (entryId == CatalogBackButtonEntry.CATALOG_BACK_BUTTON_ENTRY_ID) {
					// The back entry is not stored, so it is taken from the fragment rather than
					// loaded by id.
					return fragment.getBackButtonEntry();
				}
				else {
					return CatalogEntryCombinedView.load(entryId);
				}
			}
		});

		changeFragment(fragment);
	}
	
	public void searchProducts(View view) {
		final Intent intent = new Intent(this, SearchProductActivity.class);
		startActivityForResult(intent, SEARCH_REQUEST_CODE);
	}
	
	public void showShortcuts(View view) {
		// Switching mode also clears the remembered category, so the shortcut list starts at its
		// top.
		CatalogModePreference.getInstance().setMode(CatalogModePreference.CatalogMode.SHORTCUTS);
		CatalogModePreference.getInstance().resetCatalogCategoryId();
		if (switchCatalogButtons()) {
			handleButtonsVisibility();
		}
		
		final CatalogShortcutsFragment fragment = new CatalogShortcutsFragment();
		fragment.setOnClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final CatalogShortcut shortcut = transientStorageManager.getCatalogShortcutsStorage().load(id);
				// Both an inactive shortcut and one without a catalog entry show the same error
				// and select nothing.
				if (!shortcut.isActive()) {
					new OkDialog(getString(R.string.error), getString(R.string.inactiveShortcutErrorMessage)).show(AbstractCatalogActivity.this);
					return;
				}
				
				final CatalogEntry catalogEntry = shortcut.getCatalogEntry();
				if (catalogEntry == null) {
					new OkDialog(getString(R.string.error), getString(R.string.inactiveShortcutErrorMessage)).show(AbstractCatalogActivity.this);
					return;
				}
				// A category shortcut opens that category's entries; any other entry is handled as
				// a direct pick.
				if (catalogEntry instanceof CatalogCategory) {
					showEntries(catalogEntry.getId());
				}
				else {	
					onEntrySelected(catalogEntry);
				}
			}
		});

		changeFragment(fragment);
	}
	
	public void showCategories(View view) {
		CatalogModePreference.getInstance().setMode(CatalogModePreference.CatalogMode.CATEGORIES);
		CatalogModePreference.getInstance().resetCatalogCategoryId();
		if (switchCatalogButtons()) {
			handleButtonsVisibility();
		}
		
		final CatalogCategoriesFragment fragment = new CatalogCategoriesFragment();
		fragment.setOnClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An inactive category shows an error instead of opening its entries.
				CatalogCategory catalogCategory = transientStorageManager.getCatalogCategoryStorage().load(id);
				if (!catalogCategory.isActive()) {
					new OkDialog(getString(R.string.error), getString(R.string.inactiveShortcutErrorMessage)).show(AbstractCatalogActivity.this);
					return;
				}
				
				showEntries(id);
			}
		});

		changeFragment(fragment);
	}
	
	/**
	 * replace drops whatever fragment the frame held, so only one catalog fragment is shown at a
	 * time; commit schedules the change rather than applying it at once.
	 */
	private void changeFragment(CatalogFragment fragment) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(getEntriesFrameId(), fragment);
		ft.commit();
	}
	
	/**
	 * The mode persists in the shared preference, so a reopened screen starts in the last mode,
	 * but both branches reset the category, so it opens at the top level.
	 */
	private void showInitialContent() {
		final CatalogModePreference modePreference = CatalogModePreference.getInstance();
		if (modePreference.isShortcuts()) {
			showShortcuts(null);
		}
		else {
			showCategories(null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SEARCH_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// If the result has no product id the lookup uses id 0.
				final CatalogEntry product = CatalogEntryCombinedView.load(data.getLongExtra(RESULT_SEARCHED_PRODUCT_ID, 0));
				onEntrySelected(product);
			}
		}
		else if (requestCode == ALTER_COMMENT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				final String comment = data.getStringExtra("CommentText");
				// When extras are missing, concatenation mode defaults to true and the line
				// position to 0, the first order line.
				final boolean isConcatenationMode = data.getBooleanExtra("IsConcatenationMode", true);
				final int selectedOrderLinePosition = data.getIntExtra("SelectedOrderLinePosition", 0);
				final OrderLine orderLine = orderManager.getOrderLine(selectedOrderLinePosition);
				orderLine.setComment(comment, isConcatenationMode);
				final BigDecimal quantity = (BigDecimal) data.getSerializableExtra("QuantityResultAmount");
				orderLine.setQuantityAmount(quantity);
			}
		}
	}
	
	/**
	 * Extra key under which the search activity returns the selected product's id.
	 */
	public static final String RESULT_SEARCHED_PRODUCT_ID = "SearchedProductId";

}

/*
 * Runs the home screen of the app and routes to login, POS, last invoices, preferences and entity
 * loading. onCreate applies the locale, builds the layout, shows the version and device name, and
 * may activate serial printer GPIO. It then opens preferences when no service IP is set, or starts
 * loading entities otherwise. Button visibility follows the signed-in state and is refreshed in
 * onResume and after every child result. onActivityResult tells the four child flows apart by
 * their request codes. UiSettingsChangedWatchdog is cleared in onCreate and checked in onStart, so
 * an instance that was already running when UI settings change finishes itself.
 */
package si.quasara.androidpos.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.bluetooth.BluetoothHelper;
import si.quasara.android.commons.data.Currency;
import si.quasara.android.commons.preference.printer.PrinterConnectionType;
import si.quasara.android.commons.printer.PrintJob;
import si.quasara.android.commons.printer.Printer;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.prints.TestPrint;
import si.quasara.android.commons.printer.serial.SerialPrinter;
import si.quasara.android.commons.task.PrintTask;
import si.quasara.android.commons.task.TaskHandler;
import si.quasara.android.commons.utils.LocaleUtils;
import si.quasara.androidpos.DeviceDataProvider;
import si.quasara.androidpos.LocaleProvider;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.UiSettingsChangedWatchdog;
import si.quasara.androidpos.activity.landscape.LandscapePosActivity;
import si.quasara.androidpos.activity.preferences.AppPreferencesActivity;
import si.quasara.androidpos.gui.OkDialogImpl;
import si.quasara.androidpos.printer.PrinterStatus;
import si.quasara.androidpos.task.PaymentsHelper;
import si.quasara.androidpos.task.PrintTestPageTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class MainActivity extends Activity {

	/**
	 * Request codes let onActivityResult tell child activities apart; LOGIN and
	 * LAST_INVOICES_LOGIN both open LoginActivity but continue differently afterwards.
	 */
	public static final int LOGIN_REQUEST_CODE = 1;
	public static final int PREFERENCES_REQUEST_CODE = 2;
	public static final int LOAD_ENTITIES_REQUEST_CODE = 3;
	public static final int LAST_INVOICES_LOGIN_REQUEST_CODE = 4;

	private final PosApplication posApplication = PosApplication.getInstance();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied to both the base and the application context before
		// setContentView, so inflated layouts and getString calls use it.
		LocaleUtils.changeLocale(getBaseContext(), LocaleProvider.getLocale(this));
		LocaleUtils.changeLocale(getApplicationContext(), LocaleProvider.getLocale(this));

		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		setTitle(R.string.androidPos);
		try {
			// If the package lookup fails, the exception is swallowed and the version label keeps
			// its layout text.
			PackageInfo packageInfo = posApplication.getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.version)).setText(getString(R.string.version) + " " + packageInfo.versionName);
		} catch (NullPointerException | PackageManager.NameNotFoundException e) {
			// manifest not available
		}

		checkPermissions();

		Printer printer = PrinterFactory.getPrinter(this);
		// Only a serial printer that does not switch GPIO on the fly is activated here, once at
		// startup; any Throwable is ignored so the screen still opens.
		if (printer != null && printer instanceof SerialPrinter && !((SerialPrinter) printer).shouldEnableGpioOnTheFly()) {
			try {
				((SerialPrinter) printer).activateGpioIfNecessary();
			} catch (Throwable e) {
				// continue
			}
		}

		// These helpers look up views, so they must run after setContentView.
		updateLayout();
		updateLogoIfNeeded();
		updateDeviceNameLabel();

		setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());
		handleButtons();
		setMissingPrinterConnectionType();
		// On first start with an empty service IP the user is sent to preferences; otherwise
		// entities begin loading right away.
		showPreferencesOrLoadEntities();

		// Clears the change flag so this fresh instance is not finished by its own onStart.
		UiSettingsChangedWatchdog.changeHandled();


	}

	private void checkPermissions() {
		BluetoothHelper.checkBluetoothPermissions(this, this);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so an older instance that outlived a UI settings change closes when
		// it comes back to the foreground.
		super.onStart();
		// UI settings were changed: finish activity.
		if (UiSettingsChangedWatchdog.isChanged()) {
			finish();
		}
	}

	private void updateLogoIfNeeded() {
		// The branding flag swaps only the logo image; the rest of the layout is unchanged.
		if (PosApplication.isMicroposBranding()) {
			ImageView imageView = findViewById(R.id.appLogo);
			imageView.setImageResource(R.drawable.logo_white_235x105_micropos);
		}
	}

	private void updateLayout() {
		if (PosApplication.getInstance().getDesiredOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			LinearLayout layout = findViewById(R.id.main_layout);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout innerLayout = findViewById(R.id.logo_layout);
			// Converts 80dp to pixels, with +0.5f rounding to nearest; at density 2.0 this gives
			// (int)160.5 = 160 px of right padding between logo and buttons.
			int sidePadding = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
			innerLayout.setPadding(0, 0, sidePadding, 0);

		} else if (getResources().getDisplayMetrics().heightPixels < 1000) {

			// On short non-landscape screens (under 1000 px high) spacing is tightened: 5dp under
			// the device name and 1dp under each button, e.g. density 1.5 gives 8 px and 2 px.
			float density = getResources().getDisplayMetrics().density;

			TextView textView = findViewById(R.id.deviceName);
			textView.setPadding(0, 0, 0, (int) (5 * density + 0.5f));

			int buttonsBottomMargin = (int) (density + 0.5f);

			setButtonBottomMargin(findViewById(R.id.loginButton), buttonsBottomMargin);
			setButtonBottomMargin(findViewById(R.id.logoutButton), buttonsBottomMargin);
			setButtonBottomMargin(findViewById(R.id.posButton), buttonsBottomMargin);
			setButtonBottomMargin(findViewById(R.id.invoicesButton), buttonsBottomMargin);
			setButtonBottomMargin(findViewById(R.id.settingsButton), buttonsBottomMargin);
			setButtonBottomMargin(findViewById(R.id.refreshFromServerButton), buttonsBottomMargin);
		}
	}

	private void setButtonBottomMargin(Button button, int margin) {
		// The cast requires the button's layout params to be MarginLayoutParams; other params
		// would throw ClassCastException.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		params.bottomMargin = margin;
		// The params are set again so the changed margin triggers a new layout.
		button.setLayoutParams(params);
	}

	private void setMissingPrinterConnectionType() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes the BT default only when the key is absent, so a type the user already chose is
		// kept; commit writes synchronously.
		if (!preferences.contains("PRINTER_CONNECTION_TYPE")) {
			preferences.edit().putString("PRINTER_CONNECTION_TYPE", PrinterConnectionType.BT.toString()).commit();
		}
	}

	private void updateDeviceNameLabel() {
		String deviceName = DeviceDataProvider.getName();
		TextView textView = findViewById(R.id.deviceName);
		textView.setText(getString(R.string.deviceName) + " " + deviceName);
		// The whole label is hidden when the device name is empty, rather than showing the bare
		// prefix.
		textView.setVisibility(deviceName.length() > 0 ? View.VISIBLE : View.GONE);
	}


	@Override
	protected void onResume() {
		// Sign-in state and device name may have changed while a child activity was in front, so
		// both are refreshed on every resume.
		super.onResume();
		handleButtons();
		updateDeviceNameLabel();
	}

	private void handleButtons() {
		Button logoutButton = findViewById(R.id.logoutButton);
		View loginButton = findViewById(R.id.loginButton);
		View posButton = findViewById(R.id.posButton);
		Button invoicesButton = findViewById(R.id.invoicesButton);
		// When signed in, the login button is hidden and logout shows the username; when not
		// signed in, login is enabled only after entities have loaded; POS is enabled only for a
		// signed-in user.
		if (posApplication.isUserSigned()) {
			loginButton.setVisibility(View.GONE);
			logoutButton.setVisibility(View.VISIBLE);
			updateLogoutButtonText(logoutButton);
		} else {
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setEnabled(posApplication.getTransientStorageManager().isEntitiesLoaded());
			logoutButton.setVisibility(View.GONE);
		}
		handleLastInvoicesButton(invoicesButton);
		posButton.setEnabled(posApplication.isUserSigned());
	}

	private void updateLogoutButtonText(Button logoutButton) {
		String text = getString(R.string.logout) + " (";
		String username = posApplication.getSignedInUser().getUsername();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text + username + ")");
		// The bold span covers only the username; e.g. with text "Logout (" (8 chars) and user
		// "ana" it spans 8 to 11, leaving the parentheses plain.
		ssb.setSpan(new StyleSpan(Typeface.BOLD), text.length(), text.length() + username.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		logoutButton.setText(ssb);
	}

	private void handleLastInvoicesButton(Button invoicesButton) {
		// The last invoices button exists only when payments go through an integrated POS
		// terminal.
		invoicesButton.setVisibility(PaymentsHelper.isIntegratedWithPosTerminal() ? View.VISIBLE : View.GONE);
	}

	private void showPreferencesOrLoadEntities() {
		if (posApplication.getAdvantikServiceIp().length() == 0) {
			// The view argument is not used by preferences or loadEntities, so a null current
			// focus does no harm.
			preferences(getCurrentFocus());
		} else {
			loadEntities(getCurrentFocus());
		}
	}

	public void preferences(View v) {
		startActivityForResult(new Intent(MainActivity.this, AppPreferencesActivity.class), PREFERENCES_REQUEST_CODE);
	}

	public void loadEntities(View v) {
		// Repeats the IP check because this method is also a button handler, so refresh cannot
		// start without a service address.
		if (posApplication.getAdvantikServiceIp().length() != 0) {
			startActivityForResult(new Intent(MainActivity.this, LoadEntitiesActivity.class), LOAD_ENTITIES_REQUEST_CODE);
		} else {
			Toast.makeText(this, R.string.noServiceIpError, Toast.LENGTH_LONG).show();
		}
	}

	public void logout(View v) {
		// The username is read before logging out so the toast can still name the user.
		String username = posApplication.getSignedInUser().getUsername();
		posApplication.logoutSignedInUser();
		Toast.makeText(this, "User " + username + " successfully logged out.", Toast.LENGTH_SHORT).show();
		handleButtons();
	}


	public void printerTest(View v) {
		// Prints the test page locally unless the app prints to a remote printer or runs on the
		// one device model checked here; those cases ask the server to print it.
		if (!PosApplication.getInstance().shouldPrintRemotePrinter() && !DeviceHelper.isAdyenS1F2()) {
			// The receipt header comes from settings only once entities are loaded; before that it
			// is empty.
			String receiptHeader = PosApplication.getInstance().getTransientStorageManager().isEntitiesLoaded() ? PosApplication.getInstance().getSettings().getReceiptHeader() : "";
			TestPrint testPrint = new TestPrint(this);
			testPrint.setHeader(receiptHeader);
			testPrint.setPosName(getString(R.string.deviceName) + " " + DeviceDataProvider.getName());
			Printer printer = PrinterFactory.getPrinter(MainActivity.this);
			// With no printer configured, nothing is printed and no message is shown.
			if (printer != null) {
				new PrintTask(new TestPrintTaskHandler(MainActivity.this)).execute(
						new PrintJob(printer, testPrint));
			}
		} else {
			// when printing on Adyen's S1F2 or any other device, where we print to remote printer, print test page remotely
			new PrintTestPageTask(this, new CsvTaskCallback() {
				@Override
				public void onTaskComplete(CsvResponse response) {
					// nothing on success
				}

				@Override
				public void onTaskFailed(CsvResponse response) {
					// nothing on failure
				}
			}).execute();
		}
	}

	public void refreshFromServer(View v) {
		// Refresh reuses loadEntities, including its service IP check.
		loadEntities(getCurrentFocus());
	}

	public void login(View v) {
		login(LOGIN_REQUEST_CODE);
	}

	/**
	 * The caller picks the request code so that, after login, onActivityResult knows whether to
	 * open POS or last invoices.
	 */
	public void login(int requestCode) {
		if (posApplication.getAdvantikServiceIp().length() != 0) {
			startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
		} else {
			Toast.makeText(this, R.string.noServiceIpError, Toast.LENGTH_LONG).show();
		}
	}

	public void pos(View v) {
		startPosActivity();
	}

	public void invoices(View v) {
		if (posApplication.isUserSigned()) {
			startLastInvoicesActivity();
		} else {
			// must login before executing last invoices
			login(LAST_INVOICES_LOGIN_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login leaves the screen as it is; RESULT_OK refreshes the buttons and goes
		// straight to POS.
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				handleButtons();
				startPosActivity();
			}
		} else if (requestCode == PREFERENCES_REQUEST_CODE) {
			// nothing on result
		} else if (requestCode == LOAD_ENTITIES_REQUEST_CODE) {
			// Every load result, success or failure, logs out the current user, and the button
			// refresh then re-enables login only if entities loaded.
			posApplication.logoutSignedInUser();
			handleButtons();
			// handle entities loaded or failure
			if (resultCode == RESULT_CANCELED) {
				// A cancelled load with an Intent shows its errorMessage extra; without one it
				// falls back to the generic loading error.
				String errorMessage = data != null ? data.getStringExtra("errorMessage")
						: getResources().getString(R.string.errorLoadingEntities);
				new OkDialogImpl(R.string.advantikServiceException, errorMessage).show(this);
			} else {
				// After a successful load, the default currency follows the currency code in the
				// loaded settings.
				Currency.setDefault(posApplication.getTransientStorageManager().getSettingsEntityManager().getSettings().getCurrencyCode());
			}
		} else if (requestCode == LAST_INVOICES_LOGIN_REQUEST_CODE) {
			// The result code is ignored here; LoginActivity sets the signed-in user before
			// finishing, so isUserSigned alone decides.
			if (posApplication.isUserSigned()) {
				// proceed to last invoices activity
				startLastInvoicesActivity();
			}
		}
	}

	private void startPosActivity() {
		Intent intent;
		// The POS screen variant depends on the application's landscape mode setting.
		if (PosApplication.getInstance().isLandscapeMode()) {
			intent = new Intent(this, LandscapePosActivity.class);
		} else {
			intent = new Intent(this, PosActivity.class);
		}
		startActivity(intent);
	}

	private void startLastInvoicesActivity() {
		Intent intent = new Intent(this, LastInvoicesActivity.class);
		startActivity(intent);
	}

	/**
	 * A static nested class keeps no hidden reference to the outer activity; on failure it shows
	 * the print-failure alert through the supplied context and on success does nothing.
	 */
	private static class TestPrintTaskHandler extends TaskHandler {

		private Context context;

		public TestPrintTaskHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleError() {
			PrinterStatus.showAlertDialog(context, context.getString(R.string.print_test_page_failed));
		}

		@Override
		public void handleOk() {
			// nothing
		}
	}
}

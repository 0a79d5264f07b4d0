/*
 * Downloads the single settings row as CSV and replaces the stored Settings with it. Columns 0 to
 * 19 must be present. Columns 20 to 28 are optional, and each one falls back to a fixed default
 * when the row is too short. Dash-separated lists are turned into sets for meal courses and
 * payment plugins.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadSettingsTask extends LoadEntitiesCsvTask<Settings> {
	
	public LoadSettingsTask(Context context, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()+"/settings"), 
				callback, 
				PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager()
			);
	}
	
	@Override
	protected Settings getEntity(CsvLine line) throws IOException {
		String currency = line.get(0);
		String country = line.get(1);
		String decimalSeparator = line.get(2);
		// Boolean.valueOf gives true only for "true" in any letter case, so "1" or "yes" read as
		// false.
		boolean showPriceHierarchies = Boolean.valueOf(line.get(3));
		Set<Integer> mealCourses = parseCourses(line.get(4));
		boolean useServicePoints = Boolean.valueOf(line.get(5));
		boolean inventoryManagementEnabled = Boolean.valueOf(line.get(6));
		boolean kitchenPrintingEnabled = Boolean.valueOf(line.get(7));
		boolean customersEnabled = Boolean.valueOf(line.get(8));
		boolean usersEnabled = Boolean.valueOf(line.get(9));
		// Integer.valueOf is unboxed into an int here, so an empty column throws
		// NumberFormatException.
		int tableDivisionRowsCount = Integer.valueOf(line.get(10));
		boolean positionalPlacingEnabled = Boolean.valueOf(line.get(11));
		String activationBarcode = line.get(12);
		String tapToScanSettings = line.get(13);
		String activationPassword = line.get(14);
		String lineBreak = line.get(15);
		String charset = line.get(16);
		boolean requireUserLogin = Boolean.valueOf(line.get(17));
		boolean activateAutomaticallyAfterUserLogin = Boolean.valueOf(line.get(18));
		boolean netticaCodeInventoryEnabled = Boolean.valueOf(line.get(19));
		// From here on, each column is read only if the row is long enough. A shorter row gets the
		// default instead of an index error. For example, a 22-column row reads plugins from
		// column 20 and the save-and-print flag from column 21, then takes true for offsite sales
		// and false for every later flag.
		Set<String> paymentPlugins = parsePaymentPlugins(line.length() < 21 ? "" : line.get(20));
		// The default is true when the column is missing, unlike the later flags, which default to
		// false.
		boolean saveAndPrintInsteadOfPaymentInSmallerSystems = line.length() < 22 ? true : Boolean.valueOf(line.get(21));
		boolean allowOffsiteSales = line.length() < 23 ? true : Boolean.valueOf(line.get(22));
		String blueToothPrinter = line.length() < 24 ? "" : line.get(23);
		boolean alwaysPrintBadges = line.length() < 25 ? false : Boolean.valueOf(line.get(24));
		boolean disableRates = line.length() < 26 ? false : Boolean.valueOf(line.get(25));
		boolean customersInventoryManagementEnabled = line.length() < 27 ? false : Boolean.valueOf(line.get(26));
		boolean alertLeavingUneditedLines = line.length() < 28 ? false : Boolean.valueOf(line.get(27));
		boolean automaticTaxCalculationEnabled = line.length() < 29 ? false : Boolean.valueOf(line.get(28));
		
		return new Settings(
				currency,
				country,
				decimalSeparator,
				showPriceHierarchies,
				mealCourses,
				useServicePoints,
				inventoryManagementEnabled,
				kitchenPrintingEnabled,
				customersEnabled,
				usersEnabled,
				tableDivisionRowsCount,
				positionalPlacingEnabled,
				activationBarcode,
				tapToScanSettings,
				activationPassword,
				lineBreak,
				charset,
				requireUserLogin,
				activateAutomaticallyAfterUserLogin,
				netticaCodeInventoryEnabled, 
				paymentPlugins, 
				saveAndPrintInsteadOfPaymentInSmallerSystems, 
				allowOffsiteSales, 
				blueToothPrinter, 
				alwaysPrintBadges, 
				disableRates, 
				customersInventoryManagementEnabled, 
				alertLeavingUneditedLines,
				automaticTaxCalculationEnabled
			);
	}
	
	@Override
	protected void performBeforeEntitiesSaved() {
		// Deleting before saving leaves exactly one Settings entity after the load.
		getEntityManager().deleteAll();
	}
	
	/**
	 * Splits a dash-separated course list into integers. "1-2-2" gives {1, 2}, with duplicates
	 * collapsing, and "" gives an empty set.
	 */
	private Set<Integer> parseCourses(String s) {
		if (s.length() == 0) return new HashSet<>();
		Set<Integer> courses = new HashSet<>();
		// An empty token between dashes, as in "1--2", reaches Integer.parseInt as "" and throws.
		// Trailing empty tokens are dropped by split.
		String[] stringRepresentations = s.split("-");
		for (String stringRepresentation : stringRepresentations)
			courses.add(Integer.parseInt(stringRepresentation));
		return courses;
	}
	
	/**
	 * Same dash format as the courses, but the names are kept as strings. "a-b" gives {"a", "b"}.
	 */
	private Set<String> parsePaymentPlugins(String s) {
		if (s.length() == 0) return new HashSet<>();
		return new HashSet<>(Arrays.asList(s.split("-")));
	}

	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingSettings);
	}
}

/*
 * Maps rows of the settings table to a Settings object and back. Two set-valued fields, available
 * courses and available payment plugins, are stored as comma-joined text. entityToColumnValues
 * joins them with StringUtils.build, and cursorToEntity splits them again through getCourses and
 * getPaymentPlugins. getSettings returns the first row of the base class's findAll, so the table
 * must hold a row before it is called. ALL_COLUMNS feeds both the static table definition and
 * getAllColumns.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.HashSet;

import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.data.Settings;

public class SettingsEntityManager extends CachedEntityManager<Settings> {

    private static final String TABLE_NAME = "settings";

    private static final DbColumn RECEIPT_HEADER_COLUMN = new DbColumn("receipt_header", "text");
    private static final DbColumn RECEIPT_FOOTER_COLUMN = new DbColumn("receipt_footer", "text");
    private static final DbColumn CURRENCY_CODE_COLUMN = new DbColumn("currency_code", "text");
    private static final DbColumn USING_COURSES_COLUMN = new DbColumn("using_courses", "boolean");
    private static final DbColumn MAY_PRINT_ONLY_SINGLE_COPY_OF_DOCUMENT_COLUMN = new DbColumn(
            "may_print_only_single_copy_of_document", "boolean");
    private static final DbColumn SHOW_PRICES_ON_SALES_BUTTONS_COLUMN = new DbColumn(
            "show_prices_on_sales_buttons", "boolean");
    private static final DbColumn SHOW_INACTIVE_PRODUCTS_COLUMN = new DbColumn(
            "show_inactive_products", "boolean");
    private static final DbColumn AVAILABLE_COURSES = new DbColumn(
            "available_courses", "text");  // comma-separated
    private static final DbColumn VAT_LIABLE = new DbColumn(
            "vat_liable", "boolean");
    private static final DbColumn REMOTE_PRINTER_SET = new DbColumn(
            "remote_printer_set", "boolean");
    /**
     * The stored column name is the string dispatch_doc_copies, not the constant's name; renaming
     * the constant leaves the schema alone, but changing the string changes it.
     */
    private static final DbColumn DISPATCH_DOCUMENT_COPIES = new DbColumn(
            "dispatch_doc_copies", "integer");
    private static final DbColumn SALES_CODE_INPUT_REQUIRED = new DbColumn(
            "sales_code_input_req", "boolean");
    /**
     * Filled from getMicrogramUuid on write and passed as the thirteenth constructor argument on
     * read.
     */
    private static final DbColumn MG_UUID = new DbColumn(
            "mg_uuid", "text");
    private static final DbColumn WORKSTATION_NAME = new DbColumn(
            "workstation_name", "text");
    private static final DbColumn WORKSTATION_CODE = new DbColumn(
            "workstation_code", "text");
    private static final DbColumn ORG_UNIT = new DbColumn(
            "org_unit", "text");
    private static final DbColumn TAX_NUMBER = new DbColumn(
            "tax_number", "text");
    private static final DbColumn SHOW_CATALOG_COLUMN = new DbColumn(
            "show_catalog", "boolean");
    private static final DbColumn ENABLE_PRODUCT_SEARCH_COLUMN = new DbColumn(
            "enable_product_search", "boolean");
    private static final DbColumn EXTERNAL_INVOICING_PLUGIN_ENABLED = new DbColumn(
            "external_invoicing_plugin_enabled", "boolean");
    private static final DbColumn AVAILABLE_PAYMENT_PLUGINS = new DbColumn(
            "available_payment_plugins", "text");  // comma-separated
    private static final DbColumn PRINT_INTERNAL_DOCUMENT = new DbColumn(
            "print_internal_document", "boolean");
    private static final DbColumn PRINT_PAYMENT_METHOD_ON_DOCUMENTS = new DbColumn(
            "print_payment_method_on_documents", "boolean");
    private static final DbColumn MICROBLINK_LICENCE_KEY = new DbColumn(
            "microblink_licence_key", "text");
    private static final DbColumn ISSUE_RECEIPT_WITHOUT_PRINT = new DbColumn(
            "issue_receipt_without_print", "boolean");
    private static final DbColumn SAME_DEVICE_AS_PAYMENT_TERMINAL = new DbColumn(
            "same_device_as_payment_terminal", "boolean");
    private static final DbColumn PRINTS_SLIPS = new DbColumn(
            "prints_slips", "boolean");
    private static final DbColumn MANUALLY_TRIGGER_COURSES = new DbColumn(
            "manually_trigger_courses", "boolean");
    private static final DbColumn TRANSIENTLY_STOCK_IN_USE_COLUMN = new DbColumn(
            "transiently_stock_in_use", "boolean");

    /**
     * A new column needs an entry here as well as in both mapping methods, because
     * TABLE_DEFINITION and getAllColumns are both built from this array.
     */
    private static final DbColumn[] ALL_COLUMNS = new DbColumn[] {
            COLUMN_ID, RECEIPT_HEADER_COLUMN, RECEIPT_FOOTER_COLUMN, CURRENCY_CODE_COLUMN,
            USING_COURSES_COLUMN, AVAILABLE_COURSES, MAY_PRINT_ONLY_SINGLE_COPY_OF_DOCUMENT_COLUMN,
            SHOW_PRICES_ON_SALES_BUTTONS_COLUMN, SHOW_INACTIVE_PRODUCTS_COLUMN,
            VAT_LIABLE, REMOTE_PRINTER_SET, DISPATCH_DOCUMENT_COPIES,
            SALES_CODE_INPUT_REQUIRED,
            MG_UUID, WORKSTATION_NAME, WORKSTATION_CODE, ORG_UNIT, TAX_NUMBER, SHOW_CATALOG_COLUMN,
            ENABLE_PRODUCT_SEARCH_COLUMN, EXTERNAL_INVOICING_PLUGIN_ENABLED,
            AVAILABLE_PAYMENT_PLUGINS, PRINT_INTERNAL_DOCUMENT, PRINT_PAYMENT_METHOD_ON_DOCUMENTS,
            MICROBLINK_LICENCE_KEY, ISSUE_RECEIPT_WITHOUT_PRINT, SAME_DEVICE_AS_PAYMENT_TERMINAL,
            PRINTS_SLIPS, MANUALLY_TRIGGER_COURSES, TRANSIENTLY_STOCK_IN_USE_COLUMN
    };

    private static final DbTableDefinition TABLE_DEFINITION = new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    public SettingsEntityManager(DatabaseHelper databaseHelper) {
        super(databaseHelper, Settings.class);
    }

    @Override
    protected Settings cursorToEntity(CursorHelper cursorHeper) {
        // Passes twenty-nine arguments in the Settings constructor's order, with no id. Many
        // neighbours are booleans, so swapping two getBoolean lines still compiles but exchanges
        // two settings.
        return new Settings(
                cursorHeper.getString(RECEIPT_HEADER_COLUMN),
                cursorHeper.getString(RECEIPT_FOOTER_COLUMN),
                cursorHeper.getString(CURRENCY_CODE_COLUMN),
                cursorHeper.getBoolean(USING_COURSES_COLUMN),
                getCourses(cursorHeper),
                cursorHeper.getBoolean(MAY_PRINT_ONLY_SINGLE_COPY_OF_DOCUMENT_COLUMN),
                cursorHeper.getBoolean(SHOW_PRICES_ON_SALES_BUTTONS_COLUMN),
                cursorHeper.getBoolean(SHOW_INACTIVE_PRODUCTS_COLUMN),
                cursorHeper.getBoolean(VAT_LIABLE),
                cursorHeper.getBoolean(REMOTE_PRINTER_SET),
                cursorHeper.getInteger(DISPATCH_DOCUMENT_COPIES),
                cursorHeper.getBoolean(SALES_CODE_INPUT_REQUIRED),
                cursorHeper.getString(MG_UUID),
                cursorHeper.getString(WORKSTATION_NAME),
                cursorHeper.getString(WORKSTATION_CODE),
                cursorHeper.getString(ORG_UNIT),
                cursorHeper.getString(TAX_NUMBER),
                cursorHeper.getBoolean(SHOW_CATALOG_COLUMN),
                cursorHeper.getBoolean(ENABLE_PRODUCT_SEARCH_COLUMN),
                cursorHeper.getBoolean(EXTERNAL_INVOICING_PLUGIN_ENABLED),
                getPaymentPlugins(cursorHeper),
                cursorHeper.getBoolean(PRINT_INTERNAL_DOCUMENT),
                cursorHeper.getBoolean(PRINT_PAYMENT_METHOD_ON_DOCUMENTS),
                cursorHeper.getString(MICROBLINK_LICENCE_KEY),
                cursorHeper.getBoolean(ISSUE_RECEIPT_WITHOUT_PRINT),
                cursorHeper.getBoolean(SAME_DEVICE_AS_PAYMENT_TERMINAL),
                cursorHeper.getBoolean(PRINTS_SLIPS),
                cursorHeper.getBoolean(MANUALLY_TRIGGER_COURSES),
                cursorHeper.getBoolean(TRANSIENTLY_STOCK_IN_USE_COLUMN)
        );
    }

    /**
     * Parses the comma-joined course numbers into a set, e.g. "1,3,3" gives {1, 3}. The stored
     * string must not be null, since length() is called on it directly. An empty string yields an
     * empty set.
     */
    private HashSet<Integer> getCourses(CursorHelper cursorHelper) {
        HashSet<Integer> courses = new HashSet<>();
        String coursesString = cursorHelper.getString(AVAILABLE_COURSES);
        if (coursesString.length() > 0) {
            // split drops trailing empty parts, so "1,2," parses as {1, 2}. An empty part in the
            // middle, as in "1,,2", or a space, as in "1, 2", makes Integer.parseInt throw
            // NumberFormatException.
            String[] parts = coursesString.split(",");
            for (String part : parts) {
                courses.add(Integer.parseInt(part));
            }
        }
        return courses;
    }

    /**
     * Uses the same format as getCourses, but the parts are kept as strings with no trimming, so
     * "a, b" yields "a" and " b". Duplicate names collapse in the set, and the string must not be
     * null.
     */
    private HashSet<String> getPaymentPlugins(CursorHelper cursorHelper) {
        HashSet<String> plugins = new HashSet<>();
        String pluginsString = cursorHelper.getString(AVAILABLE_PAYMENT_PLUGINS);
        if (pluginsString.length() > 0) {
            plugins.addAll(Arrays.asList(pluginsString.split(",")));
        }
        return plugins;
    }

    @Override
    protected ContentValues entityToColumnValues(Settings entity) {
        // The id is not put here. Both sets are written through StringUtils.build with a comma
        // separator, the form the two reader helpers split back apart. The join order does not
        // matter, because the read side collects the parts into sets.
        ContentValues values = new ContentValues();

        values.put(RECEIPT_HEADER_COLUMN.getName(), entity.getReceiptHeader());
        values.put(RECEIPT_FOOTER_COLUMN.getName(), entity.getReceiptFooter());
        values.put(CURRENCY_CODE_COLUMN.getName(), entity.getCurrencyCode());
        values.put(USING_COURSES_COLUMN.getName(), entity.isUsingCourses());
        // Course numbers come back through Integer.parseInt, so each element must print as a plain
        // integer.
        values.put(AVAILABLE_COURSES.getName(), StringUtils.build(entity.getAvailableCourses(), ","));
        values.put(MAY_PRINT_ONLY_SINGLE_COPY_OF_DOCUMENT_COLUMN.getName(),
                entity.isMayPrintOnlySingleCopyOfDocument());
        values.put(SHOW_PRICES_ON_SALES_BUTTONS_COLUMN.getName(), entity.isShowPricesOnSalesButtons());
        values.put(SHOW_INACTIVE_PRODUCTS_COLUMN.getName(), entity.isShowInactiveProducts());
        values.put(VAT_LIABLE.getName(), entity.isVatLiable());
        values.put(REMOTE_PRINTER_SET.getName(), entity.isRemotePrinterSet());
        values.put(DISPATCH_DOCUMENT_COPIES.getName(), entity.getDispatchDocumentCopies());
        values.put(SALES_CODE_INPUT_REQUIRED.getName(), entity.isSalesCodeInputRequired());
        values.put(MG_UUID.getName(), entity.getMicrogramUuid());
        values.put(WORKSTATION_NAME.getName(), entity.getWorkstationName());
        values.put(WORKSTATION_CODE.getName(), entity.getWorkstationCode());
        // The org_unit column holds getOrgUnitCode, and the read side passes it as the sixteenth
        // constructor argument.
        values.put(ORG_UNIT.getName(), entity.getOrgUnitCode());
        values.put(TAX_NUMBER.getName(), entity.getTaxNumber());
        values.put(SHOW_CATALOG_COLUMN.getName(), entity.isShowCatalog());
        values.put(ENABLE_PRODUCT_SEARCH_COLUMN.getName(), entity.isEnableProductsSearch());
        values.put(EXTERNAL_INVOICING_PLUGIN_ENABLED.getName(), entity.isExternalInvoicingPluginEnabled());
        // Plugin names must not contain commas, or each comes back as two entries on read.
        values.put(AVAILABLE_PAYMENT_PLUGINS.getName(),
                StringUtils.build(entity.getAvailablePaymentPlugins(), ","));
        values.put(PRINT_INTERNAL_DOCUMENT.getName(), entity.isPrintInternalDocument());
        values.put(PRINT_PAYMENT_METHOD_ON_DOCUMENTS.getName(), entity.isPrintPaymentMethodOnDocuments());
        values.put(MICROBLINK_LICENCE_KEY.getName(), entity.getMicroblinkLicenceKey());
        values.put(ISSUE_RECEIPT_WITHOUT_PRINT.getName(), entity.isIssueReceiptWithoutPrint());
        values.put(SAME_DEVICE_AS_PAYMENT_TERMINAL.getName(), entity.isSameDeviceAsPaymentTerminal());
        values.put(PRINTS_SLIPS.getName(), entity.isPrintsSlips());
        values.put(MANUALLY_TRIGGER_COURSES.getName(), entity.isManuallyTriggerCourses());
        values.put(TRANSIENTLY_STOCK_IN_USE_COLUMN.getName(), entity.isTransientlyStockInUse());

        return values;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public DbColumn[] getAllColumns() {
        return ALL_COLUMNS;
    }

    public static DbTableDefinition getTableDefinition() {
        return TABLE_DEFINITION;
    }

    /**
     * Left empty: the settings row has no dependent rows to save or delete.
     */
    @Override
    protected void deleteChildEntities(Settings entity) {

    }

    @Override
    protected void saveChildEntities(Settings entity) {

    }

    @Override
    protected void deleteAllChildEntities() {

    }

    /**
     * Returns the first row of findAll, and any further rows are ignored. With no row, List.get(0)
     * throws IndexOutOfBoundsException, so the table must be filled before any call.
     */
    public Settings getSettings() {
        return findAll().get(0);
    }

}

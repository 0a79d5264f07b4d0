/*
 * Holds the point-of-sale configuration as one value object that is filled entirely through the
 * constructor and read back through getters. Most flags are final, and of the remaining fields
 * only salesCodeInputRequired has a setter, so every other value stays as constructed. The two
 * sets are kept as the very objects passed in, so whoever holds them shares state with this
 * instance. Nothing is validated: nulls, empty strings and any int are stored as given.
 */
package si.quasara.androidpos.data;

import java.util.Set;

import si.quasara.android.commons.data.Entity;

/**
 * Relies on Entity's no-argument constructor, since the constructor below makes no explicit super
 * call.
 */
public class Settings extends Entity {

    private String receiptHeader;
    private String receiptFooter;
    private String currencyCode;
    /**
     * Kept apart from availableCourses; no code here makes the set depend on this flag, so callers
     * read each one on its own.
     */
    private boolean usingCourses;
    /**
     * Stores the caller's set reference itself, not a copy, and accepts null; a later change to
     * that set is visible through getAvailableCourses.
     */
    private Set<Integer> availableCourses;

    /**
     * The final flags from here on are assigned once in the constructor and have no setters.
     */
    private final boolean mayPrintOnlySingleCopyOfDocument;
    private final boolean showPricesOnSalesButtons;
    private final boolean showInactiveProducts;
    private final boolean vatLiable;
    private final boolean remotePrinterSet;
    /**
     * Any int is accepted, zero and negative included; there is no range check here.
     */
    private final int dispatchDocumentCopies;
    /**
     * Not final and the only field with a setter, so it is the one value that can change after the
     * object is built.
     */
    private boolean salesCodeInputRequired;
    /**
     * These strings are stored as given, null or empty included, and their getters return them
     * unchanged.
     */
    private String microgramUuid;
    private String workstationName;
    private String workstationCode;
    private String orgUnitCode;
    private String taxNumber;
    private boolean showCatalog;
    private boolean enableProductsSearch;
    private boolean externalInvoicingPluginEnabled;
    /**
     * Shared the same way as availableCourses: the passed set itself is kept and returned.
     */
    private Set<String> availablePaymentPlugins;
    private final boolean printInternalDocument;
    private final boolean printPaymentMethodOnDocuments;
    private String microblinkLicenceKey;
    private final boolean issueReceiptWithoutPrint;
    private final boolean sameDeviceAsPaymentTerminal;
    private final boolean printsSlips;
    private boolean manuallyTriggerCourses;
    private boolean transientlyStockInUse;

    /**
     * Parameters are positional and many adjacent ones are booleans, so swapping two of them still
     * compiles but silently changes behaviour; keep call sites in this exact order.
     */
    public Settings(String receiptHeader, String receiptFooter, String currencyCode, boolean usingCourses,
                    Set<Integer> availableCourses, boolean mayPrintOnlySingleCopyOfDocument, boolean showPricesOnSalesButtons,
                    boolean showInactiveProducts, boolean vatLiable, boolean remotePrinterSet,
                    int dispatchDocumentCopies, boolean salesCodeInputRequired, String microgramUuid, String workstationName,
                    String workstationCode, String orgUnitCode, String taxNumber, boolean showCatalog,
                    boolean enableProductsSearch, boolean externalInvoicingPluginEnabled, Set<String> availablePaymentPlugins,
                    boolean printInternalDocument, boolean printPaymentMethodOnDocuments, String microblinkLicenceKey,
                    boolean issueReceiptWithoutPrint, boolean sameDeviceAsPaymentTerminal, boolean printsSlips,
                    boolean manuallyTriggerCourses, boolean transientlyStockInUse) {
        this.receiptHeader = receiptHeader;
        this.receiptFooter = receiptFooter;
        this.currencyCode = currencyCode;
        this.usingCourses = usingCourses;
        this.availableCourses = availableCourses;
        this.mayPrintOnlySingleCopyOfDocument = mayPrintOnlySingleCopyOfDocument;
        this.showPricesOnSalesButtons = showPricesOnSalesButtons;
        this.showInactiveProducts = showInactiveProducts;
        this.vatLiable = vatLiable;
        this.remotePrinterSet = remotePrinterSet;
        this.dispatchDocumentCopies = dispatchDocumentCopies;
        this.salesCodeInputRequired = salesCodeInputRequired;
        this.microgramUuid = microgramUuid;
        this.workstationName = workstationName;
        this.workstationCode = workstationCode;
        this.orgUnitCode = orgUnitCode;
        this.taxNumber = taxNumber;
        this.showCatalog = showCatalog;
        this.enableProductsSearch = enableProductsSearch;
        this.externalInvoicingPluginEnabled = externalInvoicingPluginEnabled;
        this.availablePaymentPlugins = availablePaymentPlugins;
        this.printInternalDocument = printInternalDocument;
        this.printPaymentMethodOnDocuments = printPaymentMethodOnDocuments;
        this.microblinkLicenceKey = microblinkLicenceKey;
        this.issueReceiptWithoutPrint = issueReceiptWithoutPrint;
        this.sameDeviceAsPaymentTerminal = sameDeviceAsPaymentTerminal;
        this.printsSlips = printsSlips;
        this.manuallyTriggerCourses = manuallyTriggerCourses;
        this.transientlyStockInUse = transientlyStockInUse;
    }

    public String getReceiptHeader() {
        return receiptHeader;
    }

    public String getReceiptFooter() {
        return receiptFooter;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean isUsingCourses() {
        return usingCourses;
    }

    /**
     * Returns the stored set itself, so adding or removing elements through it alters this
     * Settings instance.
     */
    public Set<Integer> getAvailableCourses() {
        return availableCourses;
    }

    public boolean isMayPrintOnlySingleCopyOfDocument() {
        return mayPrintOnlySingleCopyOfDocument;
    }

    public boolean isShowPricesOnSalesButtons() {
        return showPricesOnSalesButtons;
    }

    public boolean isShowInactiveProducts() {
        return showInactiveProducts;
    }

    public boolean isVatLiable() {
        return vatLiable;
    }

    public boolean isRemotePrinterSet() {
        return remotePrinterSet;
    }

    public boolean isSalesCodeInputRequired() {
        return salesCodeInputRequired;
    }

    /**
     * Changes only this field; any other value needs a new Settings instance to change.
     */
    public void setSalesCodeInputRequired(boolean salesCodeInputRequired) {
        this.salesCodeInputRequired = salesCodeInputRequired;
    }

    /**
     * Returned raw; callers decide what zero or a negative count means.
     */
    public int getDispatchDocumentCopies() {
        return dispatchDocumentCopies;
    }

    public String getMicrogramUuid() {
        return microgramUuid;
    }

    public String getWorkstationName() {
        return workstationName;
    }

    public String getWorkstationCode() {
        return workstationCode;
    }

    public String getOrgUnitCode() {
        return orgUnitCode;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public boolean isShowCatalog() {
        return showCatalog;
    }

    public boolean isEnableProductsSearch() {
        return enableProductsSearch;
    }

    public boolean isExternalInvoicingPluginEnabled() {
        return externalInvoicingPluginEnabled;
    }

    public Set<String> getAvailablePaymentPlugins() {
        return availablePaymentPlugins;
    }

    public boolean isPrintInternalDocument() {
        return printInternalDocument;
    }

    public String getMicroblinkLicenceKey() {
        return microblinkLicenceKey;
    }

    public boolean isPrintPaymentMethodOnDocuments() {
        return printPaymentMethodOnDocuments;
    }

    public boolean isIssueReceiptWithoutPrint() {
        return issueReceiptWithoutPrint;
    }

    public boolean isSameDeviceAsPaymentTerminal() {
        return sameDeviceAsPaymentTerminal;
    }

    public boolean isPrintsSlips() {
        return printsSlips;
    }

    public boolean isManuallyTriggerCourses() {
        return manuallyTriggerCourses;
    }

    public boolean isTransientlyStockInUse() {
        return transientlyStockInUse;
    }

}

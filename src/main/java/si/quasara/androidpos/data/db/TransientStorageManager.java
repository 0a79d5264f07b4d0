/*
 * Holds one process-wide set of entity managers and storages, all but the shortcuts storage built
 * on the same AndroidPosDatabaseHelper. getInstance creates the instance and runs init under the
 * class lock, so callers receive a populated object. flush drops the static reference, so the next
 * getInstance builds a fresh instance with new managers, while code still holding the old instance
 * keeps using the old ones. The entitiesLoaded flag is only stored here and lives per instance, so
 * a flush returns it to false for later callers.
 */
package si.quasara.androidpos.data.db;

import android.content.Context;

public class TransientStorageManager {

    /**
     * Declared volatile so a thread taking the unlocked fast path in getInstance sees a reference
     * published by another thread.
     */
    private static volatile TransientStorageManager singleton = null;

    private UserEntityManager userEntityManager;
    private CommentEntityManager commentEntityManager;
    private ServicePointEntityManager servicePointEntityManager;
    private CustomerEntityManager customerEntityManager;
    private CatalogCategoryStorage catalogCategoryStorage;
    private CatalogCommentStorage catalogCommentStorage;
    private CatalogProductStorage catalogProductStorage;
    private CatalogShortcutsStorage catalogShortcutsStorage;
    private SettingsEntityManager settingsEntityManager;
    private PaymentMethodEntityManager paymentMethodEntityManager;
    private SalesCodeEntityManager salesCodeEntityManager;
    private CourseEntityManager courseEntityManager;
    private GuestEntityManager guestEntityManager;

    private boolean entitiesLoaded = false;

    private TransientStorageManager() {
    }

    /**
     * Checks again under the class lock. init runs whenever the instance is new or any manager is
     * missing. It then replaces every manager and its cache, not only the null ones. The field is
     * read once into a local, so a flush from another thread cannot make this return null.
     */
    public static TransientStorageManager getInstance(Context context) {
        TransientStorageManager instance = singleton;
        // Fast path: no lock is taken once an initialized instance exists.
        if (instance == null || !instance.isInitialized()) {
            synchronized (TransientStorageManager.class) {
                // Re-read under the lock, because another thread may have created or flushed the
                // instance in the meantime.
                instance = singleton;
                if (instance == null) {
                    instance = new TransientStorageManager();
                    singleton = instance;
                }
                if (!instance.isInitialized()) {
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    /**
     * True only when all thirteen fields are non-null. init assigns every one of them, so this
     * holds after init returns.
     */
    private boolean isInitialized() {
        return userEntityManager != null && commentEntityManager != null &&
                servicePointEntityManager != null && customerEntityManager != null &&
                catalogCategoryStorage != null && catalogProductStorage != null &&
                catalogCommentStorage != null && catalogShortcutsStorage != null &&
                settingsEntityManager != null && paymentMethodEntityManager != null &&
                salesCodeEntityManager != null && courseEntityManager != null &&
                guestEntityManager != null;
    }

    public UserEntityManager getUserEntityManager() {
        return userEntityManager;
    }

    public ServicePointEntityManager getServicePointEntityManager() {
        return servicePointEntityManager;
    }

    public CustomerEntityManager getCustomerEntityManager() {
        return customerEntityManager;
    }

    public CatalogCategoryStorage getCatalogCategoryStorage() {
        return catalogCategoryStorage;
    }

    public CatalogCommentStorage getCatalogCommentStorage() {
        return catalogCommentStorage;
    }

    public CatalogProductStorage getCatalogProductStorage() {
        return catalogProductStorage;
    }

    public CatalogShortcutsStorage getCatalogShortcutsStorage() { return catalogShortcutsStorage; }

    public SettingsEntityManager getSettingsEntityManager() {
        return settingsEntityManager;
    }

    public SalesCodeEntityManager getSalesCodeEntityManager() {
        return salesCodeEntityManager;
    }

    public PaymentMethodEntityManager getPaymentMethodEntityManager() { return paymentMethodEntityManager; }

    public CourseEntityManager getCourseEntityManager() { return courseEntityManager; }

    public CommentEntityManager getCommentEntityManager() { return commentEntityManager; }

    public GuestEntityManager getGuestEntityManager() {
        return guestEntityManager;
    }

    /**
     * Leaves this instance's managers and flag untouched and only detaches it from the static
     * field, so the next getInstance call starts over.
     */
    public void flush() {
        singleton = null;
    }

    private void init(Context context) {
        // The database helper obtained from the context here is shared by every manager that takes
        // one.
        AndroidPosDatabaseHelper databaseHelper = AndroidPosDatabaseHelper.getInstance(context);
        userEntityManager = new UserEntityManager(databaseHelper);
        commentEntityManager = new CommentEntityManager(databaseHelper);
        servicePointEntityManager = new ServicePointEntityManager(databaseHelper);
        customerEntityManager = new CustomerEntityManager(databaseHelper);
        catalogCategoryStorage = new CatalogCategoryStorage(databaseHelper);
        catalogCommentStorage = new CatalogCommentStorage(databaseHelper);
        catalogProductStorage = new CatalogProductStorage(databaseHelper);
        // The only storage created without the database helper.
        catalogShortcutsStorage = new CatalogShortcutsStorage();
        settingsEntityManager = new SettingsEntityManager(databaseHelper);
        paymentMethodEntityManager = new PaymentMethodEntityManager(databaseHelper);
        salesCodeEntityManager = new SalesCodeEntityManager(databaseHelper);
        courseEntityManager = new CourseEntityManager(databaseHelper);
        guestEntityManager = new GuestEntityManager(databaseHelper);
    }

    /**
     * Nothing in this class sets or reads the flag itself; callers decide when entities count as
     * loaded.
     */
    public void setEntitiesLoaded(boolean entitiesLoaded) {
        this.entitiesLoaded = entitiesLoaded;
    }

    public boolean isEntitiesLoaded() {
        return entitiesLoaded;
    }

}

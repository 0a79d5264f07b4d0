/*
 * Process-wide database helper that names the SQLite file, fixes its schema version and supplies
 * the table definitions gathered from each storage class. The static block fills that list once
 * when the class loads. getInstance hands out one shared helper created on first use, and close
 * clears it so the next getInstance call builds a new one. Upgrades are handed to a
 * RecreateDatabaseUpgradeManager built around this helper.
 */
package si.quasara.androidpos.data.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DatabaseUpgradeManager;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.android.commons.db.RecreateDatabaseUpgradeManager;

public class AndroidPosDatabaseHelper extends DatabaseHelper {

    public static final String DB_NAME = "MgAndroidPos1.db";
    /**
     * Passed to the base helper at construction and returned by getDatabaseVersion.
     */
    private static final int DB_VERSION = 38;
    private static final List<DbTableDefinition> TABLE_DEFINITIONS = new ArrayList<>();

    private static AndroidPosDatabaseHelper instance;

    public static AndroidPosDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidPosDatabaseHelper(context);
        }
        return instance;
    }

    private AndroidPosDatabaseHelper(Context ctx) {
        super(ctx, DB_NAME, DB_VERSION);
    }

    @Override
    public synchronized void close() {
        super.close();
        // Dropping the reference makes the next getInstance call create a fresh helper instead of
        // returning this closed one.
        instance = null;
    }

    @Override
    protected List<DbTableDefinition> getTableDefinitions() {
        return TABLE_DEFINITIONS;
    }

    @Override
    protected DatabaseUpgradeManager getUpgradeManager() {
        return new RecreateDatabaseUpgradeManager(this);
    }

    static {
        // Twelve definitions are added in this order, and getTableDefinitions returns this same
        // list instance on every call.
        TABLE_DEFINITIONS.add(UserEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(CommentEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(ServicePointEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(SettingsEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(CustomerEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(PaymentMethodEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(SalesCodeEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(CatalogProductStorage.getTableDefinition());
        TABLE_DEFINITIONS.add(CatalogCommentStorage.getTableDefinition());
        TABLE_DEFINITIONS.add(CatalogCategoryStorage.getTableDefinition());
        TABLE_DEFINITIONS.add(CourseEntityManager.getTableDefinition());
        TABLE_DEFINITIONS.add(GuestEntityManager.getTableDefinition());
    }

    public static int getDatabaseVersion() {
        return DB_VERSION;
    }
}

package si.quasara.android.commons.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Brings an existing database from an older schema version to the current one. DatabaseHelper
 * calls it from onUpgrade, inside the transaction SQLiteOpenHelper opens for the upgrade.
 */
public interface DatabaseUpgradeManager {

	void upgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}

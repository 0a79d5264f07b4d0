package si.quasara.android.commons.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrades by dropping every table of the helper's definitions and creating them anew, so all
 * stored rows are lost. Suits tables that only hold copies of data loaded from elsewhere.
 */
public class RecreateDatabaseUpgradeManager implements DatabaseUpgradeManager {

	private DatabaseHelper databaseHelper;

	public RecreateDatabaseUpgradeManager(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

	/**
	 * The versions do not matter: any upgrade recreates the tables. Dropping a table also drops
	 * its indexes and its sqlite_sequence row, so ids start again from 1.
	 */
	@Override
	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		for (DbTableDefinition definition : databaseHelper.getTableDefinitions()) {
			database.execSQL(DatabaseSchemaHelper.buildDropTableQuery(definition.getName()));
		}
		databaseHelper.onCreate(database);
	}
}

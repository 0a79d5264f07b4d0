package si.quasara.android.commons.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * SQLiteOpenHelper whose schema is a list of table definitions. A new database gets every table
 * and index; an older version is handed to the subclass's upgrade manager.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	protected DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		for (DbTableDefinition definition : getTableDefinitions()) {
			database.execSQL(DatabaseSchemaHelper.buildTableQuery(definition));
			for (String indexQuery : DatabaseSchemaHelper.buildIndexesQueries(definition)) {
				database.execSQL(indexQuery);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		getUpgradeManager().upgrade(database, oldVersion, newVersion);
	}

	protected abstract List<DbTableDefinition> getTableDefinitions();

	protected abstract DatabaseUpgradeManager getUpgradeManager();
}

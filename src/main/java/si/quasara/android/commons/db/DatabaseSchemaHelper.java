/*
 * Builds SQLite DDL text for table, drop and index statements from column, table and index
 * descriptions. A table definition supplies its name, columns and indexes. Columns are joined by
 * commas with no spaces, each written as "name type" plus " not null" when it is not nullable. For
 * example, an id column of type "integer primary key autoincrement" and a non-nullable title
 * column of type "text" on table notes give "CREATE TABLE notes (id integer primary key
 * autoincrement,title text not null)".
 */
package si.quasara.android.commons.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import si.quasara.android.commons.utils.StringUtils;

public class DatabaseSchemaHelper {

	public static String buildTableQuery(DbTableDefinition definition) {
		return buildTableQuery(definition.getName(), definition.getColumns());
	}

	public static String buildTableQuery(String table, DbColumn[] columns) {
		StringBuilder createTable = new StringBuilder();
		createTable.append("CREATE TABLE " + table + " (");
		addColumns(columns, createTable);
		createTable.append(")");
		return createTable.toString();
	}

	private static void addColumns(DbColumn[] columns, StringBuilder createTable) {
		for (int i = 0; i < columns.length; i++) {
			createTable.append(addColumnString(columns[i]));
			// A comma goes only between columns, so the last column has no trailing comma, and an
			// empty array yields "CREATE TABLE t ()".
			if (i < columns.length - 1) {
				createTable.append(",");
			}
		}
	}

	private static String addColumnString(DbColumn column) {
		StringBuilder sb = new StringBuilder();
		sb.append(column.getName()).append(" ").append(column.getSqlType()).append(column.isNullable() ? "" : " not null");
		return sb.toString();
	}

	public static String buildDropTableQuery(String table) {
		return "DROP TABLE IF EXISTS " + table;
	}

	public static Collection<String> buildIndexesQueries(DbTableDefinition definition) {
		List<String> indexes = new ArrayList<>();
		for (DbIndex index : definition.getIndexes()) {
			StringBuilder createIndex = new StringBuilder();
			// A non-unique index leaves a double space before INDEX, which SQL treats as ordinary
			// whitespace.
			createIndex.append("CREATE ").append(index.isUnique() ? "UNIQUE" : "");
			createIndex.append(" INDEX ").append(index.getName());
			createIndex.append(" ON ").append(definition.getName());
			createIndex.append("(");
			// The index's column names are joined with a comma separator, in the order the index
			// declared them.
			createIndex.append(StringUtils.build(index.getColumnNames(), ","));
			createIndex.append(")");

			indexes.add(createIndex.toString());
		}
		return indexes;
	}
}

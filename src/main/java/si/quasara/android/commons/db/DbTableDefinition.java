package si.quasara.android.commons.db;

import java.util.Arrays;
import java.util.List;

/**
 * Name, columns and indexes of one table, from which DatabaseSchemaHelper builds the DDL. Column
 * order is the order of the CREATE TABLE statement.
 */
public class DbTableDefinition {

	private String name;
	private DbColumn[] columns;
	private List<DbIndex> indexes;

	public DbTableDefinition(String name, DbColumn[] columns, DbIndex... indexes) {
		this.name = name;
		this.columns = columns;
		this.indexes = Arrays.asList(indexes);
	}

	public String getName() {
		return name;
	}

	public DbColumn[] getColumns() {
		return columns;
	}

	public List<DbIndex> getIndexes() {
		return indexes;
	}
}

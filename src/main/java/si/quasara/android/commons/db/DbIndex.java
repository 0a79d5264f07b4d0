/*
 * Names a table index, records whether it is unique, and lists the columns it covers.
 * getColumnNames returns a new list of those names in the order they were given, for use in index
 * DDL.
 */
package si.quasara.android.commons.db;

import java.util.ArrayList;
import java.util.List;

public class DbIndex {

	private String name;
	private boolean unique;
	private DbColumn[] columns;

	public DbIndex(String name, boolean unique, DbColumn... columns) {
		this.name = name;
		this.unique = unique;
		this.columns = columns;
	}

	public boolean isUnique() {
		return unique;
	}

	public String getName() {
		return name;
	}

	/**
	 * An index built with no columns gives an empty list.
	 */
	public List<String> getColumnNames() {
		List<String> names = new ArrayList<>();
		for (DbColumn column : columns) {
			names.add(column.getName());
		}
		return names;
	}
}

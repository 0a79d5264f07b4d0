/*
 * Describes one table column by its name, its SQL type text (which may carry constraints), and its
 * nullability, which defaults to nullable; it has no setters.
 */
package si.quasara.android.commons.db;

public class DbColumn {
	private String name;
	private String sqlType;
	private boolean nullable;

	public DbColumn(String name, String sqlType) {
		this(name, sqlType, true);
	}

	public DbColumn(String name, String sqlType, boolean nullable) {
		this.name = name;
		this.sqlType = sqlType;
		this.nullable = nullable;
	}

	public String getName() {
		return name;
	}

	public String getSqlType() {
		return sqlType;
	}

	public boolean isNullable() {
		return nullable;
	}
}

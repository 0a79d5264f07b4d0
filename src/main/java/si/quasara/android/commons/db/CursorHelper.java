package si.quasara.android.commons.db;

import android.database.Cursor;

import java.math.BigDecimal;

/**
 * Typed reads of the current row of a cursor that an entity manager opened with its full column
 * list. A column is found by its position in the manager's getAllColumns. SQL NULL reads as null
 * for every type.
 */
public class CursorHelper {

	private SqlLiteEntityManager<?> entityManager;
	private Cursor cursor;

	public CursorHelper(SqlLiteEntityManager<?> entityManager, Cursor cursor) {
		this.entityManager = entityManager;
		this.cursor = cursor;
	}

	public Long getLong(DbColumn column) {
		int index = getIndex(column);
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	public Integer getInteger(DbColumn column) {
		int index = getIndex(column);
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	public String getString(DbColumn column) {
		int index = getIndex(column);
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	/**
	 * Booleans are stored as 1 and 0, so any non-zero value reads as true.
	 */
	public Boolean getBoolean(DbColumn column) {
		int index = getIndex(column);
		return cursor.isNull(index) ? null : cursor.getInt(index) != 0;
	}

	/**
	 * Decimals are stored as their text form ("12.5"), which is parsed back unchanged.
	 */
	public BigDecimal getBigDecimal(DbColumn column) {
		int index = getIndex(column);
		return cursor.isNull(index) ? null : new BigDecimal(cursor.getString(index));
	}

	private int getIndex(DbColumn column) {
		return entityManager.getColumn(column.getName());
	}
}

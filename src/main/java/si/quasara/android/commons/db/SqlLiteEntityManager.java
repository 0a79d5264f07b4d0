/*
 * Generic base for storing entities in a single SQLite table. Subclasses supply the table name,
 * the column list, the conversions between entity and row, and hooks for child entities. A save
 * runs in a transaction, inserting when the entity has no id or its id is absent and updating by
 * id otherwise. The entity's children are saved after its row. Reads select every declared column,
 * let the subclass map each row, and then set the id from the id column. The writable handle is
 * taken in the constructor and replaced by releaseReferences.
 */
package si.quasara.android.commons.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import si.quasara.android.commons.data.Entity;
import si.quasara.android.commons.datetime.DateTimeInterval;
import si.quasara.android.commons.datetime.Time;
import si.quasara.android.commons.datetime.Timestamp;

public abstract class SqlLiteEntityManager<E extends Entity> implements EntityManager<E> {

	/**
	 * Reads set each entity's id from this column, so subclass column lists need to include it.
	 */
	public static final DbColumn COLUMN_ID = new DbColumn("id", "integer primary key autoincrement");

	protected DatabaseHelper databaseHelper;
	/**
	 * Cached handle used by saves, queries and deletes by selection; deleteAll and the sequence
	 * methods fetch the writable database afresh.
	 */
	private SQLiteDatabase database;

	protected SqlLiteEntityManager(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
		this.database = databaseHelper.getWritableDatabase();
	}

	/**
	 * Removing the table's sqlite_sequence row makes AUTOINCREMENT start again, so the first
	 * insert after deleteAll on the emptied table gets id 1.
	 */
	private void resetSequences() {
		databaseHelper.getWritableDatabase().execSQL("DELETE FROM sqlite_sequence WHERE name = '" + getTableName() + "'");
	}

	/**
	 * The next generated id is one above the larger of value and the table's highest id; if the
	 * table has no sqlite_sequence row yet, the UPDATE matches nothing.
	 */
	public void setPkSequenceValue(Long value) {
		databaseHelper.getWritableDatabase().execSQL("UPDATE sqlite_sequence SET seq = " + value + " WHERE name = '" + getTableName() + "'");
	}

	@Override
	public E load(long id) {
		// Returns null when no row has this id.
		return findFirst(COLUMN_ID.getName() + "=" + id);
	}

	@Override
	public List<E> findAll() {
		// A null selection means no WHERE clause, so every row is returned.
		return findAll(null);
	}

	protected List<E> findAll(String selection, Object... args) {
		Cursor cursor = query(selection, args);
		return cursorToEntityList(cursor);
	}

	/**
	 * orderBy is ORDER BY text without the keyword, and a null limit means no limit.
	 */
	protected List<E> findAll(String orderBy, Integer limit) {
		Cursor cursor = query(null, orderBy, limit, new Object[0]);
		return cursorToEntityList(cursor);
	}

	protected List<E> findAll(String selection, String orderBy, Integer limit) {
		Cursor cursor = query(selection, orderBy, limit, new Object[0]);
		return cursorToEntityList(cursor);
	}

	@Override
	public synchronized void save(E entity) {
		// The entity row and its children commit together; an exception skips
		// setTransactionSuccessful, so endTransaction rolls everything back.
		database.beginTransaction();
		try {
			saveWithTransactionStarted(entity);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public synchronized void saveAll(List<E> entities) {
		// All-or-nothing across the list: one failing entity rolls back every earlier save in the
		// same call.
		database.beginTransaction();
		try {
			for (E entity : entities) {
				saveWithTransactionStarted(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public List<E> searchByQuery(String query) {
		// The string is used as a WHERE clause over this table, not as a full SQL statement.
		return cursorToEntityList(query(query));
	}

	/**
	 * Expects a transaction already open on the cached handle. For example, an entity with id 7
	 * that is not in the table is inserted with id 7 and keeps it, while an entity with a null id
	 * gets the generated row id.
	 */
	protected void saveWithTransactionStarted(E entity) {
		ContentValues values = entityToColumnValues(entity);
		boolean hasId = entity.getId() != null;
		if (!hasId || !idExistsInDatabase(entity)) {
			if (hasId) {
				values.put(COLUMN_ID.getName(), entity.getId());
			}
			long id = database.insert(getTableName(), null, values);
			// insert reports failure as -1; throwing here turns it into an exception that rolls
			// back the caller's transaction.
			if (id == -1) {
				throw new RuntimeException("Fail to insert into " + getTableName() + " table.");
			}
			if (!hasId) {
				entity.setId(id);
			}
		} else {
			database.update(getTableName(), values, COLUMN_ID.getName() + "=" + entity.getId(), null);
		}
		// Children are saved after the parent, so a newly inserted parent already has its id.
		saveChildEntities(entity);
	}

	@Override
	public void deleteAll() {
		// Children go first, then every row, then the sequence reset; these steps are not wrapped
		// in a transaction.
		deleteAllChildEntities();
		databaseHelper.getWritableDatabase().execSQL("DELETE FROM " + getTableName());
		resetSequences();
	}

	@Override
	public void delete(E entity) {
		deleteChildEntities(entity);
		delete(COLUMN_ID.getName() + "=" + entity.getId());
	}

	@Override
	public void releaseReferences() {
		// Swapping handles mid-transaction would strand the open transaction on the old handle.
		if (database.inTransaction()) {
			throw new IllegalStateException("Can not release reference while in transaction.");
		}
		database.releaseReference();
		database = databaseHelper.getWritableDatabase();
	}

	public void delete(String selection) {
		database.delete(getTableName(), selection, null);
	}

	protected E findFirst(String selection) {
		Cursor cursor = query(selection);
		try {
			// moveToFirst is false for an empty result; only the first matching row is mapped, and
			// the cursor is closed either way.
			if (cursor.moveToFirst()) {
				return cursorToEntityInternal(cursor);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	private E cursorToEntityInternal(Cursor cursor) {
		return cursorToEntityInternal(new CursorHelper(this, cursor));
	}

	private E cursorToEntityInternal(CursorHelper cursorHelper) {
		E entity = cursorToEntity(cursorHelper);
		// The id is set after the subclass mapping, so cursorToEntity need not read it.
		entity.setId(cursorHelper.getLong(COLUMN_ID));
		return entity;
	}

	private Cursor query(String selection, Object... selectionArgs) {
		return query(selection, null, null, selectionArgs);
	}

	private Cursor query(String selection, String orderBy, Integer limit, Object... selectionArgs) {
		// Each argument becomes its String.valueOf text, and null stays null.
		String[] selectionArgsStr = getSelectionArgs(selectionArgs);
		return database.query(getTableName(), getAllColumnNames(), selection, selectionArgsStr, null, null, orderBy,
				limit == null ? null : String.valueOf(limit));
	}

	private String[] getSelectionArgs(Object[] selectionArgs) {
		String[] selectionArgsStr = new String[selectionArgs.length];
		for (int i = 0; i < selectionArgs.length; i++) {
			Object arg = selectionArgs[i];
			selectionArgsStr[i] = arg == null ? null : String.valueOf(arg);
		}
		return selectionArgsStr;
	}

	/**
	 * selection must be non-empty text, because it is appended directly after "where".
	 */
	protected int count(String selection, Object... selectionArgs) {
		String[] selectionArgsStr = getSelectionArgs(selectionArgs);
		Cursor cursor = database.rawQuery("SELECT count(*) FROM " + getTableName() + " where " + selection, selectionArgsStr);
		try {
			// count(*) returns exactly one row, so reading column 0 after moveToFirst is valid.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	protected List<E> cursorToEntityList(Cursor cursor) {
		try {
			CursorHelper cursorHelper = new CursorHelper(this, cursor);
			List<E> entityList = new ArrayList<>();
			// On an empty cursor isAfterLast is already true, so the loop never runs and an empty
			// list is returned; one CursorHelper serves every row.
			cursor.moveToFirst();
			// Iterate over all the rows in the result set until all rows
			// are iterated.
			while (!cursor.isAfterLast()) {
				entityList.add(cursorToEntityInternal(cursorHelper));
				cursor.moveToNext();
			}
			return entityList;
		} finally {
			cursor.close();
		}
	}

	public abstract DbColumn[] getAllColumns();

	protected abstract String getTableName();

	protected abstract E cursorToEntity(CursorHelper cursor);

	protected abstract ContentValues entityToColumnValues(E entity);

	protected abstract void saveChildEntities(E entity);

	protected abstract void deleteChildEntities(E entity);

	protected abstract void deleteAllChildEntities();

	/**
	 * Returns the name's position in getAllColumns order, or -1 if absent; this matches the
	 * projection order of cursors built by query.
	 */
	public int getColumn(String columnName) {
		List<String> allColumns = Arrays.asList(getAllColumnNames());
		return allColumns.indexOf(columnName);
	}

	private String[] getAllColumnNames() {
		DbColumn[] allColumns = getAllColumns();
		String[] allColumnNames = new String[allColumns.length];
		for (int i = 0; i < allColumns.length; i++) {
			allColumnNames[i] = allColumns[i].getName();
		}
		return allColumnNames;
	}

	/**
	 * Fetches only the id column; true when at least one row matches.
	 */
	private boolean idExistsInDatabase(E entity) {
		Cursor cursor = database.query(getTableName(), new String[] { COLUMN_ID.getName() }, COLUMN_ID.getName() + "=" + entity.getId(), null, null,
				null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Epoch milliseconds; null in gives null out.
	 */
	protected Long toLong(Date date) {
		return date == null ? null : date.getTime();
	}

	protected Long toLong(Timestamp timestamp) {
		return timestamp == null ? null : toLong(timestamp.toJavaDate());
	}

	protected Long toLong(Time time) {
		return time == null ? null : toLong(time.toJavaDate());
	}

	/**
	 * neg is written before the column, e.g. "NOT" or "". A missing end bound gives a strict >
	 * from, a missing start a strict < to, and both give inclusive BETWEEN with quoted values,
	 * e.g. " NOT ts BETWEEN '1000' AND '2000'".
	 */
	protected String sqlDateTimeIntervalCondition(DbColumn timestampColumn, String neg, DateTimeInterval interval) {
		StringBuilder query = new StringBuilder(" " + neg + " " + timestampColumn.getName());
		if (interval.getToTimestamp() == null) {
			query.append(" > '" + toLong(interval.getFromTimestamp()) + "'");
		} else if (interval.getFromTimestamp() == null) {
			query.append(" < '" + toLong(interval.getToTimestamp()) + "'");
		} else {
			query.append(" BETWEEN '" + toLong(interval.getFromTimestamp()) + "' AND '" + toLong(interval.getToTimestamp()) + "'");
		}
		return query.toString();
	}

	protected String getDateIntervalCondition(String neg, DateTimeInterval interval, DbColumn column) {
		// An empty interval returns "" so callers can append the result without checking.
		if (interval.isEmpty()) {
			return "";
		}
		String query = " " + neg + " " + column.getName();
		// For an open interval, a missing end selects >= from and otherwise <= to; values are
		// unquoted, e.g. " ts >= 1000".
		if (interval.isOpen()) {
			if (interval.getToTimestamp() == null) {
				query += " >= " + toLong(interval.getFromTimestamp());
			} else {
				query += " <= " + toLong(interval.getToTimestamp());
			}
		} else {
			query += " BETWEEN " + toLong(interval.getFromTimestamp()) + " AND " + toLong(interval.getToTimestamp());
		}
		return query;
	}

	public Long findMaxId() {
		Cursor cursor = database.rawQuery("SELECT max(id) FROM " + getTableName(), new String[0]);
		try {
			cursor.moveToFirst();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * The id is bound as a ? argument, so primary must have a non-null id.
	 */
	protected void updateOrderInternal(ContentValues values, E primary) {
		database.beginTransaction();
		try {
			database.update(getTableName(), values, COLUMN_ID.getName() + "=?", new String[] { primary.getId().toString() });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

}

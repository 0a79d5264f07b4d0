/*
 * Maps sales codes, each an id, name and description, to the sales_codes table through the cached
 * base class; the two text fields are stored one to one and there are no child rows to save or
 * delete.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.androidpos.data.SalesCode;

public class SalesCodeEntityManager extends CachedEntityManager<SalesCode> {

    private static final String TABLE_NAME = "sales_codes";

    private static final DbColumn NAME_COLUMN = new DbColumn("name", "text");
    /**
     * The description lives in a column named desc, which any raw query against this table has to
     * use.
     */
    private static final DbColumn DESCRIPTION_COLUMN = new DbColumn("desc", "text");

    private static final DbColumn[] ALL_COLUMNS =
            new DbColumn[] { COLUMN_ID, NAME_COLUMN, DESCRIPTION_COLUMN };

    private static final DbTableDefinition TABLE_DEFINITION =
            new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    /**
     * Protected, so only this package or a subclass can create the manager.
     */
    protected SalesCodeEntityManager(DatabaseHelper databaseHelper) {
        super(databaseHelper, SalesCode.class);
    }

    @Override
    protected SalesCode cursorToEntity(CursorHelper cursor) {
        // Constructor order is id, name, description.
        return new SalesCode(cursor.getLong(COLUMN_ID), cursor.getString(NAME_COLUMN), cursor.getString(DESCRIPTION_COLUMN));
    }

    @Override
    protected ContentValues entityToColumnValues(SalesCode entity) {
        // The id is left out; only name and description are put.
        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN.getName(), entity.getName());
        values.put(DESCRIPTION_COLUMN.getName(), entity.getDescription());

        return values;
    }

    @Override
    protected void saveChildEntities(SalesCode entity) {
        // there are no child entities
    }

    @Override
    protected void deleteChildEntities(SalesCode entity) {
        // there are no child entities
    }

    @Override
    protected void deleteAllChildEntities() {
        // there are no child entities
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public DbColumn[] getAllColumns() {
        return ALL_COLUMNS;
    }

    public static DbTableDefinition getTableDefinition() {
        return TABLE_DEFINITION;
    }

}

/*
 * Stores catalog comments in their own table, using only the columns shared by all catalog
 * entries, and rebuilds a CatalogComment from a cursor row.
 */
package si.quasara.androidpos.data.db;

import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.androidpos.data.catalog.CatalogComment;

public class CatalogCommentStorage extends CatalogEntryStorage<CatalogComment> {

    private static final String TABLE_NAME = "catalog_comments";
    /**
     * The id plus the shared columns that the base class writes in entityToColumnValues; the table
     * definition registered with the database helper is built from this array.
     */
    private static final DbColumn[] ALL_COLUMNS = {COLUMN_ID, PARENT_ID_COLUMN, NAME_COLUMN, BUTTON_TEXT_COLUMN,
            DISPLAY_COLOR_RGB_COLUMN, ACTIVE_COLUMN, SORT_INDEX};
    private static final DbTableDefinition TABLE_DEFINITION = new DbTableDefinition(TABLE_NAME,
            ALL_COLUMNS);

    protected CatalogCommentStorage(DatabaseHelper dbHelper) {
        super(dbHelper, CatalogComment.class);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public DbColumn[] getAllColumns() {
        return ALL_COLUMNS;
    }

    @Override
    protected CatalogComment cursorToEntity(CursorHelper cursorHelper) {
        // The comment is built from id, button text, parent id, colour, active flag and sort
        // index; the name column is not read back.
        CatalogComment entity
                = new CatalogComment(cursorHelper.getLong(COLUMN_ID),
                cursorHelper.getString(BUTTON_TEXT_COLUMN),
                cursorHelper.getLong(PARENT_ID_COLUMN),
                cursorHelper.getInteger(DISPLAY_COLOR_RGB_COLUMN),
                cursorHelper.getBoolean(ACTIVE_COLUMN),
                cursorHelper.getInteger(SORT_INDEX)
        );
        return entity;
    }

    public static DbTableDefinition getTableDefinition() {
        return TABLE_DEFINITION;
    }

}

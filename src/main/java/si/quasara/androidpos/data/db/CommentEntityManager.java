/*
 * Maps Comment entities to and from the comments table, which holds an id and a text column, while
 * the cached base class drives reads and writes through these hooks.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.androidpos.data.Comment;

public class CommentEntityManager extends CachedEntityManager<Comment> {

    private static final String TABLE_NAME = "comments";

    private static final DbColumn COMMENT_TEXT_COLUMN = new DbColumn("comment_text", "text");

    /**
     * Order used for the table definition and returned by getAllColumns; cursorToEntity looks
     * values up by column object, not by position in this array.
     */
    private static final DbColumn[] ALL_COLUMNS =
            new DbColumn[] { COLUMN_ID, COMMENT_TEXT_COLUMN };

    private static final DbTableDefinition TABLE_DEFINITION =
            new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    public CommentEntityManager(DatabaseHelper databaseHelper) {
        super(databaseHelper, Comment.class);
    }

    @Override
    protected Comment cursorToEntity(CursorHelper cursor) {
        return new Comment(cursor.getLong(COLUMN_ID), cursor.getString(COMMENT_TEXT_COLUMN));
    }

    @Override
    protected ContentValues entityToColumnValues(Comment entity) {
        // Only the text is put; the id is left out of these values, so this method never writes
        // it.
        ContentValues values = new ContentValues();

        values.put(COMMENT_TEXT_COLUMN.getName(), entity.getCommentText());

        return values;
    }

    @Override
    protected void saveChildEntities(Comment entity) {
        // there are no child entities
    }

    @Override
    protected void deleteChildEntities(Comment entity) {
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

    /**
     * Static, so the table can be described without an instance of the manager.
     */
    public static DbTableDefinition getTableDefinition() {
        return TABLE_DEFINITION;
    }

}

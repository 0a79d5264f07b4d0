/*
 * Stores Course rows of id, name and ordinal in the courses table through the cached base class,
 * converting cursors to courses and courses to column values. findAll is overridden so every list
 * it returns is sorted by Course's own ordering.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.androidpos.data.Course;

public class CourseEntityManager extends CachedEntityManager<Course> {

    private static final String TABLE_NAME = "courses";

    private static final DbColumn NAME_COLUMN = new DbColumn("name", "text");
    private static final DbColumn ORDINAL_COLUMN = new DbColumn("ordinal", "integer");

    private static final DbColumn[] ALL_COLUMNS =
            new DbColumn[] { COLUMN_ID, NAME_COLUMN, ORDINAL_COLUMN };

    private static final DbTableDefinition TABLE_DEFINITION =
            new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    /**
     * Protected, so only this package or a subclass can create the manager.
     */
    protected CourseEntityManager(DatabaseHelper databaseHelper) {
        super(databaseHelper, Course.class);
    }

    @Override
    protected Course cursorToEntity(CursorHelper cursor) {
        // Arguments follow id, name, ordinal; reordering them would mix up the fields.
        return new Course(cursor.getLong(COLUMN_ID), cursor.getString(NAME_COLUMN), cursor.getInteger(ORDINAL_COLUMN));
    }

    @Override
    protected ContentValues entityToColumnValues(Course entity) {
        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN.getName(), entity.getName());
        // The ordinal goes to an integer column and comes back through getInteger in
        // cursorToEntity.
        values.put(ORDINAL_COLUMN.getName(), entity.getOrdinal());

        return values;
    }

    @Override
    protected void saveChildEntities(Course entity) {
        // there are no child entities
    }

    @Override
    protected void deleteChildEntities(Course entity) {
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

    @Override
    public List<Course> findAll() {
        List<Course> courses = super.findAll();

        // Sorts the base class's list in place with Course's compareTo instead of building a copy;
        // callers get that same list object.
        Collections.sort(courses);

        return courses;

    }
}

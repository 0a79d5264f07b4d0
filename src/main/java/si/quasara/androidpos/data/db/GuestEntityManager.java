/*
 * Saves and loads guest records, made of an id, a name, first and last name, reservation number,
 * room number and company name, in the guests table through the cached base class. All six data
 * fields are plain text columns mapped one to one.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.androidpos.data.Guest;

public class GuestEntityManager extends CachedEntityManager<Guest> {

    private static final String TABLE_NAME = "guests";

    private static final DbColumn NAME_COLUMN = new DbColumn("name", "text");
    private static final DbColumn FIRST_NAME_COLUMN = new DbColumn("first_name", "text");
    private static final DbColumn LAST_NAME_COLUMN = new DbColumn("last_name", "text");
    private static final DbColumn RESERVATION_NUMBER_CLOUMN = new DbColumn("reservation_number", "text");
    private static final DbColumn ROOM_NUMBER_CLOUMN = new DbColumn("room_number", "text");
    private static final DbColumn COMPANY_NAME_CLOUMN = new DbColumn("company_name", "text");

    /**
     * This order fixes the table definition and getAllColumns; a new column must be added here and
     * in both conversion methods.
     */
    private static final DbColumn[] ALL_COLUMNS =
            new DbColumn[] {
                    COLUMN_ID, NAME_COLUMN, FIRST_NAME_COLUMN, LAST_NAME_COLUMN,
                    RESERVATION_NUMBER_CLOUMN, ROOM_NUMBER_CLOUMN, COMPANY_NAME_CLOUMN
            };

    private static final DbTableDefinition TABLE_DEFINITION =
            new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    /**
     * Protected, so only this package or a subclass can create the manager.
     */
    protected GuestEntityManager(DatabaseHelper dbHelper) {
        super(dbHelper, Guest.class);
    }

    @Override
    protected Guest cursorToEntity(CursorHelper cursor) {
        // Arguments go in Guest constructor order; since all six fields are strings, swapping two
        // would still compile but put the data in the wrong fields.
        return new Guest(cursor.getLong(COLUMN_ID),
                cursor.getString(NAME_COLUMN),
                cursor.getString(FIRST_NAME_COLUMN),
                cursor.getString(LAST_NAME_COLUMN),
                cursor.getString(RESERVATION_NUMBER_CLOUMN),
                cursor.getString(ROOM_NUMBER_CLOUMN),
                cursor.getString(COMPANY_NAME_CLOUMN));
    }

    @Override
    protected ContentValues entityToColumnValues(Guest entity) {
        // The id is not put here; only the six text fields are written.
        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN.getName(), entity.getName());
        values.put(FIRST_NAME_COLUMN.getName(), entity.getFirstName());
        values.put(LAST_NAME_COLUMN.getName(), entity.getLastName());
        values.put(RESERVATION_NUMBER_CLOUMN.getName(), entity.getReservationNumber());
        values.put(ROOM_NUMBER_CLOUMN.getName(), entity.getRoomNumber());
        values.put(COMPANY_NAME_CLOUMN.getName(), entity.getCompanyName());

        return values;
    }

    @Override
    protected void saveChildEntities(Guest entity) {
        // there are no child entities
    }

    @Override
    protected void deleteChildEntities(Guest entity) {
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

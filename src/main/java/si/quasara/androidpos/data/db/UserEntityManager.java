/*
 * Maps User objects to and from rows of the "users" table for the CachedEntityManager base class.
 * The static DbColumn constants are the schema shared by the table definition, cursorToEntity and
 * entityToColumnValues, so a column added to one must be added to all three. Reads take each field
 * from the cursor by its DbColumn. Writes put every column except COLUMN_ID into ContentValues.
 * The child-entity hooks are empty, so this manager adds no work beyond its own table.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.androidpos.data.User;

public class UserEntityManager extends CachedEntityManager<User> {

    private static final String TABLE_NAME = "users";

    private static final DbColumn NAME_COLUMN =
            new DbColumn("username", "text");
    private static final DbColumn PUBLIC_NAME_COLUMN =
            new DbColumn("public_name", "text");
    private static final DbColumn CAN_ALTER_ORDER_LINES_COLUMN =
            new DbColumn("can_alter_order_lines", "boolean");
    private static final DbColumn CAN_ALTER_ORDERS_COLUMN =
            new DbColumn("can_alter_orders", "boolean");
    private static final DbColumn CAN_ALTER_OTHER_USERS_ORDERS_COLUMN =
            new DbColumn("can_alter_other_users_orders", "boolean");
    private static final DbColumn CAN_SAVE_ORDER_COLUMN =
            new DbColumn("can_save_orders", "boolean");
    private static final DbColumn CAN_ISSUE_INVOICE_COLUMN =
            new DbColumn("can_issue_invoice", "boolean");
    private static final DbColumn CAN_ISSUE_DISPATCH_DOCUMENT_COLUMN =
            new DbColumn("can_issue_dispatch_document", "boolean");
    private static final DbColumn CAN_ISSUE_REPRESENTATION_COLUMN =
            new DbColumn("can_issue_representation", "boolean");
    private static final DbColumn CAN_PRINT_SALES_ORDER_COLUMN =
            new DbColumn("can_print_sales_order", "boolean");
    /**
     * Held as text: entityToColumnValues writes the discount percentage as a string, and
     * cursorToEntity parses it back with getBigDecimal.
     */
    private static final DbColumn DISCOUNT_PERCENTAGE_COLUMN =
            new DbColumn("discount_percentage", "text");
    private static final DbColumn VALIDATE_WORKING_HOURS_COLUMN =
            new DbColumn("validate_working_hours", "boolean");
    private static final DbColumn CAN_WORK_WITH_VIP_SERVICE_POINTS_COLUMN =
            new DbColumn("can_work_vip", "boolean");
    private static final DbColumn CAN_REPRINT_RECEIPT_COLUMN =
            new DbColumn("can_reprint_receipt", "boolean");
    private static final DbColumn CAN_REPRINT_DISPATCH_DOCUMENT_COLUMN =
            new DbColumn("can_reprint_dispatch_document", "boolean");
    private static final DbColumn CAN_REPRINT_REPRESENTATION_COLUMN =
            new DbColumn("can_reprint_representation", "boolean");
    private static final DbColumn CAN_TRANSFER_ORDER_TO_ROOM =
            new DbColumn("can_transfer_order_to_room", "boolean");
    private static final DbColumn ORDER_LINES_ALTERING_TIMEOUT_MINUTES =
            new DbColumn("order_lines_altering_timeout_minutes", "integer");

    /**
     * COLUMN_ID plus eighteen columns; getAllColumns and TABLE_DEFINITION both hand out this
     * array, and entityToColumnValues writes the eighteen non-id columns.
     */
    private static final DbColumn[] ALL_COLUMNS = {COLUMN_ID,
            NAME_COLUMN,
            PUBLIC_NAME_COLUMN,
            CAN_ALTER_ORDER_LINES_COLUMN,
            CAN_ALTER_ORDERS_COLUMN,
            CAN_ALTER_OTHER_USERS_ORDERS_COLUMN,
            CAN_SAVE_ORDER_COLUMN,
            CAN_ISSUE_INVOICE_COLUMN,
            CAN_ISSUE_DISPATCH_DOCUMENT_COLUMN,
            CAN_ISSUE_REPRESENTATION_COLUMN,
            CAN_PRINT_SALES_ORDER_COLUMN,
            DISCOUNT_PERCENTAGE_COLUMN,
            VALIDATE_WORKING_HOURS_COLUMN,
            CAN_WORK_WITH_VIP_SERVICE_POINTS_COLUMN,
            CAN_REPRINT_RECEIPT_COLUMN,
            CAN_REPRINT_DISPATCH_DOCUMENT_COLUMN,
            CAN_REPRINT_REPRESENTATION_COLUMN,
            CAN_TRANSFER_ORDER_TO_ROOM,
            ORDER_LINES_ALTERING_TIMEOUT_MINUTES};

    /**
     * Built once from ALL_COLUMNS, so it lists the same columns in the same order.
     */
    private static final DbTableDefinition TABLE_DEFINITION =
            new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    /**
     * User.class tells the generic base which entity type this manager handles.
     */
    public UserEntityManager(DatabaseHelper databaseHelper) {

        super(databaseHelper, User.class);
    }

    @Override
    protected User cursorToEntity(CursorHelper cursorHelper) {

        // Arguments follow the User constructor's parameter order, not ALL_COLUMNS: the Discount
        // comes right after the can_alter_other_users_orders flag and before can_save_orders.
        // Reordering either list without the other silently swaps flags. A Discount is built for
        // every row, whatever the stored percentage text is.
        return new User(
                cursorHelper.getLong(COLUMN_ID),
                cursorHelper.getString(NAME_COLUMN),
                cursorHelper.getString(PUBLIC_NAME_COLUMN),
                cursorHelper.getBoolean(CAN_ALTER_ORDER_LINES_COLUMN),
                cursorHelper.getBoolean(CAN_ALTER_ORDERS_COLUMN),
                cursorHelper.getBoolean(CAN_ALTER_OTHER_USERS_ORDERS_COLUMN),
                new Discount(cursorHelper.getBigDecimal(DISCOUNT_PERCENTAGE_COLUMN)),
                cursorHelper.getBoolean(CAN_SAVE_ORDER_COLUMN),
                cursorHelper.getBoolean(CAN_ISSUE_INVOICE_COLUMN),
                cursorHelper.getBoolean(CAN_ISSUE_DISPATCH_DOCUMENT_COLUMN),
                cursorHelper.getBoolean(CAN_ISSUE_REPRESENTATION_COLUMN),
                cursorHelper.getBoolean(CAN_PRINT_SALES_ORDER_COLUMN),
                cursorHelper.getBoolean(VALIDATE_WORKING_HOURS_COLUMN),
                cursorHelper.getBoolean(CAN_WORK_WITH_VIP_SERVICE_POINTS_COLUMN),
                cursorHelper.getBoolean(CAN_REPRINT_RECEIPT_COLUMN),
                cursorHelper.getBoolean(CAN_REPRINT_DISPATCH_DOCUMENT_COLUMN),
                cursorHelper.getBoolean(CAN_REPRINT_REPRESENTATION_COLUMN),
                cursorHelper.getBoolean(CAN_TRANSFER_ORDER_TO_ROOM),
                cursorHelper.getInteger(ORDER_LINES_ALTERING_TIMEOUT_MINUTES));
    }

    @Override
    protected ContentValues entityToColumnValues(User user) {

        // COLUMN_ID is not put here; only the eighteen data columns are written.
        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN.getName(),
                user.getUsername());
        values.put(PUBLIC_NAME_COLUMN.getName(),
                user.getPublicName());
        values.put(CAN_ALTER_ORDER_LINES_COLUMN.getName(),
                user.isCanAlterOrderLines());
        values.put(CAN_ALTER_ORDERS_COLUMN.getName(),
                user.canAlterOrders());
        values.put(CAN_ALTER_OTHER_USERS_ORDERS_COLUMN.getName(),
                user.isCanAlterOtherUsersOrders());
        // A null discount stores a null column value; otherwise the percentage value is stored as
        // its string form, so a percentage of 12.5 is written as "12.5" and read back as a
        // BigDecimal.
        Discount discount = user.getMaxDiscount();
        values.put(DISCOUNT_PERCENTAGE_COLUMN.getName(),
                discount == null ? null : String.valueOf(discount.getPercentage().getValue()));
        values.put(CAN_SAVE_ORDER_COLUMN.getName(),
                user.isCanSaveOrder());
        values.put(CAN_ISSUE_INVOICE_COLUMN.getName(),
                user.isCanIssueInvoice());
        values.put(CAN_ISSUE_DISPATCH_DOCUMENT_COLUMN.getName(),
                user.isCanIssueDispatchDocument());
        values.put(CAN_ISSUE_REPRESENTATION_COLUMN.getName(),
                user.isCanIssueRepresentation());
        values.put(CAN_PRINT_SALES_ORDER_COLUMN.getName(),
                user.isCanPrintSalesOrder());
        values.put(VALIDATE_WORKING_HOURS_COLUMN.getName(),
                user.isValidateWorkingHours());
        values.put(CAN_WORK_WITH_VIP_SERVICE_POINTS_COLUMN.getName(),
                user.isCanWorkWithVipServicePoints());
        values.put(CAN_REPRINT_RECEIPT_COLUMN.getName(),
                user.isCanReprintReceipt());
        values.put(CAN_REPRINT_DISPATCH_DOCUMENT_COLUMN.getName(),
                user.isCanReprintDispatchDocument());
        values.put(CAN_REPRINT_REPRESENTATION_COLUMN.getName(),
                user.isCanReprintRepresentation());
        values.put(CAN_TRANSFER_ORDER_TO_ROOM.getName(),
                user.isCanTransferOrderToRoom());
        values.put(ORDER_LINES_ALTERING_TIMEOUT_MINUTES.getName(),
                user.getOrderLinesAlteringTimeoutMinutes());

        return values;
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
     * Static, so the schema can be read without a DatabaseHelper or a manager instance.
     */
    public static DbTableDefinition getTableDefinition() {

        return TABLE_DEFINITION;
    }

    /**
     * The three child-entity hooks have empty bodies, so deleting or saving a user touches only
     * this table's rows.
     */
    @Override
    protected void deleteAllChildEntities() {}

    @Override
    protected void deleteChildEntities(User entity) {}

    @Override
    protected void saveChildEntities(User entity) {}
}

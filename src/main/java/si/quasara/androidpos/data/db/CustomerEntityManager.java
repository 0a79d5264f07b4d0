/*
 * Persists customers, with name, VAT number, discount, address parts and two permission flags, to
 * the customers table via the cached base class, and provides text search for the
 * SearchableStorage contract. Rows become entities in cursorToEntity and entities become rows in
 * entityToColumnValues. search loads every customer through findAll, filters on name or VAT
 * number, then sorts by Customer's natural order. The discount is kept as text and rebuilt from a
 * BigDecimal on reading.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.data.Customer;

public class CustomerEntityManager extends CachedEntityManager<Customer> implements SearchableStorage<Customer> {

    private static final String TABLE_NAME = "customers";

    private static final DbColumn NAME_COLUMN = new DbColumn("name", "text");
    private static final DbColumn VAT_NUMBER_COLUMN = new DbColumn("vat_number", "text");
    /**
     * Declared as text although it holds a percentage; the value is written in its string form and
     * parsed back with getBigDecimal.
     */
    private static final DbColumn DISCOUNT_PERCENTAGE_COLUMN = new DbColumn("discount", "text");

    private static final DbColumn ADDRESS_LINE_COLUMN = new DbColumn("address_line", "text");
    private static final DbColumn ZIP_CODE_COLUMN = new DbColumn("zip_code", "text");
    private static final DbColumn CITY_COLUMN = new DbColumn("city", "text");
    private static final DbColumn COUNTRY_COLUMN = new DbColumn("country", "text");

    /**
     * Both flags are put as Boolean values and come back via getBoolean.
     */
    private static final DbColumn CAN_BE_ISSUED_DISPATCH_DOCUMENT_COLUMN = new DbColumn("can_be_issued_dispatch_document", "boolean");
    private static final DbColumn CAN_BE_ISSUED_RESPRESENTATION_COLUMN = new DbColumn("can_be_issued_representation", "boolean");

    private static final DbColumn[] ALL_COLUMNS =
            new DbColumn[] {
                    COLUMN_ID, NAME_COLUMN, VAT_NUMBER_COLUMN, DISCOUNT_PERCENTAGE_COLUMN,
                    ADDRESS_LINE_COLUMN, ZIP_CODE_COLUMN, CITY_COLUMN, COUNTRY_COLUMN,
                    CAN_BE_ISSUED_DISPATCH_DOCUMENT_COLUMN, CAN_BE_ISSUED_RESPRESENTATION_COLUMN
            };

    private static final DbTableDefinition TABLE_DEFINITION =
            new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    public CustomerEntityManager(DatabaseHelper dbHelper) {
        super(dbHelper, Customer.class);
    }

    @Override
    protected Customer cursorToEntity(CursorHelper cursor) {
        // Arguments must match the Customer constructor order: id, name, VAT number, discount, the
        // four address parts, then the two flags.
        return new Customer(
                cursor.getLong(COLUMN_ID),
                cursor.getString(NAME_COLUMN),
                cursor.getString(VAT_NUMBER_COLUMN),
                new Discount(cursor.getBigDecimal(DISCOUNT_PERCENTAGE_COLUMN)),
                cursor.getString(ADDRESS_LINE_COLUMN),
                cursor.getString(ZIP_CODE_COLUMN),
                cursor.getString(CITY_COLUMN),
                cursor.getString(COUNTRY_COLUMN),
                cursor.getBoolean(CAN_BE_ISSUED_DISPATCH_DOCUMENT_COLUMN),
                cursor.getBoolean(CAN_BE_ISSUED_RESPRESENTATION_COLUMN));
    }

    @Override
    protected ContentValues entityToColumnValues(Customer entity) {
        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN.getName(), entity.getName());
        values.put(VAT_NUMBER_COLUMN.getName(), entity.getVatNumber());

        Discount discount = entity.getDiscount();
        // A missing discount becomes a null column; otherwise the percentage's value is stored
        // through String.valueOf.
        values.put(DISCOUNT_PERCENTAGE_COLUMN.getName(), discount == null ? null : String.valueOf(discount.getPercentage().getValue()));

        values.put(ADDRESS_LINE_COLUMN.getName(), entity.getAddressLine());
        values.put(ZIP_CODE_COLUMN.getName(), entity.getZipCode());
        values.put(CITY_COLUMN.getName(), entity.getCity());
        values.put(COUNTRY_COLUMN.getName(), entity.getCountry());

        values.put(CAN_BE_ISSUED_DISPATCH_DOCUMENT_COLUMN.getName(), entity.isCanBeIssuedDispatchDocument());
        values.put(CAN_BE_ISSUED_RESPRESENTATION_COLUMN.getName(), entity.isCanBeIssuedRepresentation());

        return values;
    }

    @Override
    protected void saveChildEntities(Customer entity) {
        // there are no child entities
    }

    @Override
    protected void deleteChildEntities(Customer entity) {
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
    public List<Customer> search(String queryText) {
        List<Customer> customers = getResults(queryText);

        // Sorts in place by Customer's compareTo, so results come back in that order whether or
        // not a query was given.
        Collections.sort(customers);

        return customers;
    }

    private List<Customer> getResults(String queryText) {
        // A null or empty query matches everything and hands back findAll's list before sorting.
        if (queryText == null || queryText.length() == 0) {
            return findAll();
        }

        List<Customer> res = new ArrayList<>();
        // The query is upper-cased and stripped of carons once, then compared against names
        // normalised the same way.
        queryText = StringUtils.removeCarons(queryText.toUpperCase());

        for (Customer customer : findAll()) {
            String name = StringUtils.removeCarons(customer.getName().toUpperCase());
            // The VAT number is matched as stored, without upper-casing: the query "si12" becomes
            // "SI12", so it matches VAT "SI123" but not "si123".
            if (name.contains(queryText) || customer.getVatNumber().contains(queryText)) {
                res.add(customer);
            }
        }

        return res;
    }
}

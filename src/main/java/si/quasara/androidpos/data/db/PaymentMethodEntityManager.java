/*
 * Stores payment methods in the payment_methods table via the cached base class, splitting an
 * optional money value into amount and currency columns. Every lookup goes through the overridden
 * findAll, which sorts by sort order with unset orders last. So find and findByCode return the
 * earliest match in that order, or null when nothing matches.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.android.commons.utils.ObjectUtils;
import si.quasara.androidpos.data.PaymentMethod;

public class PaymentMethodEntityManager extends CachedEntityManager<PaymentMethod> {

    private static final String TABLE_NAME = "payment_methods";

    private static final DbColumn NAME_COLUMN = new DbColumn("name", "text");
    /**
     * Amount is held as text, written via String.valueOf and read back with getBigDecimal.
     */
    private static final DbColumn VALUE_AMOUNT_COLUMN = new DbColumn("value_amount", "text");
    private static final DbColumn VALUE_CURRENCY_CODE_COLUMN = new DbColumn("value_currency_code", "text");
    private static final DbColumn SORT_ORDER_COLUMN = new DbColumn("sort_order", "integer");
    private static final DbColumn CODE_COLUMN = new DbColumn("code", "text");

    private static final DbColumn[] ALL_COLUMNS =
            new DbColumn[] { COLUMN_ID, NAME_COLUMN, VALUE_AMOUNT_COLUMN, VALUE_CURRENCY_CODE_COLUMN, SORT_ORDER_COLUMN, CODE_COLUMN };

    private static final DbTableDefinition TABLE_DEFINITION =
            new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    public PaymentMethodEntityManager(DatabaseHelper dbHelper) {
        super(dbHelper, PaymentMethod.class);
    }

    @Override
    protected PaymentMethod cursorToEntity(CursorHelper cursor) {
        // A null amount yields no Money at all, whatever the currency column holds; otherwise both
        // columns build it.
        BigDecimal value = cursor.getBigDecimal(VALUE_AMOUNT_COLUMN);
        return new PaymentMethod(
                cursor.getLong(COLUMN_ID),
                cursor.getString(NAME_COLUMN),
                value == null ? null : new Money(value, cursor.getString(VALUE_CURRENCY_CODE_COLUMN)),
                cursor.getInteger(SORT_ORDER_COLUMN),
                cursor.getString(CODE_COLUMN));
    }

    @Override
    protected ContentValues entityToColumnValues(PaymentMethod entity) {
        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN.getName(), entity.getName());

        Money value = entity.getValue();
        // A null value leaves both amount and currency columns null, which cursorToEntity reads
        // back as no value.
        values.put(VALUE_AMOUNT_COLUMN.getName(), value == null ? null : String.valueOf(value.getAmount()));
        values.put(VALUE_CURRENCY_CODE_COLUMN.getName(), value != null ? value.getCurrency().getCode() : null);

        values.put(SORT_ORDER_COLUMN.getName(), entity.getSortOrder());
        values.put(CODE_COLUMN.getName(), entity.getCode());

        return values;
    }

    @Override
    protected void saveChildEntities(PaymentMethod entity) {
        // there are no child entities
    }

    @Override
    protected void deleteChildEntities(PaymentMethod entity) {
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

    public PaymentMethod find(String paymentMethodName) {
        for (PaymentMethod pm : findAll()) {
            // Exact, case-sensitive name match; if names repeat, the first hit in sort order wins.
            if (pm.getName().equals(paymentMethodName)) {
                return pm;
            }
        }

        return null;
    }

    public PaymentMethod findByCode(String code) {
        for (PaymentMethod pm : findAll()) {
            // equals is called on the argument, so code must not be null, while methods without a
            // code simply never match.
            if (code.equals(pm.getCode())) {
                return pm;
            }
        }

        return null;
    }

    @Override
    public List<PaymentMethod> findAll() {
        List<PaymentMethod> paymentMethods = super.findAll();

        // A null sort order counts as Integer.MAX_VALUE, so orders 2, null, 1 come out as 1, 2,
        // null; Collections.sort is stable, so equal orders keep their prior relative order.
        Collections.sort(paymentMethods, new Comparator<PaymentMethod>() {
            @Override
            public int compare(PaymentMethod lhs, PaymentMethod rhs) {

                return ObjectUtils.coalesce(lhs.getSortOrder(), Integer.MAX_VALUE)
                        .compareTo(ObjectUtils.coalesce(rhs.getSortOrder(), Integer.MAX_VALUE));
            }
        });

        return paymentMethods;

    }

}

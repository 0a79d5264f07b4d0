/*
 * Stores catalog products in their own table: the shared columns plus price, metric, quantity
 * flags, course, discount cap, payment and comment fields. Writing splits the price into an amount
 * stored as text and a currency code, and reading joins them back into Money. Search builds a LIKE
 * query over name and button text that folds three caron letters on the column side. It then drops
 * inactive products unless the setting allows them and sorts the rest.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.catalog.CatalogProduct;

public class CatalogProductStorage extends CatalogEntryStorage<CatalogProduct> {

    private static final String TABLE_NAME = "catalog_products";
    /**
     * The amount is written in its string form and read back with getBigDecimal, so it never
     * passes through a floating-point column.
     */
    private static final DbColumn PRICE_AMOUNT_COLUMN = new DbColumn("price_amount", "text");
    private static final DbColumn PRICE_CURRENCY_CODE_COLUMN = new DbColumn("price_currency_code", "text");
    private static final DbColumn METRIC_COLUMN = new DbColumn("metric", "text");
    private static final DbColumn QUANTITY_DECIMAL_COLUMN = new DbColumn("quantity_decimal", "boolean");
    private static final DbColumn QUANTITY_SET_AT_SALE_COLUMN = new DbColumn("quantity_set_at_sale", "boolean");
    private static final DbColumn MOBILE_NAME_COLUMN = new DbColumn("mobile_name", "text");
    private static final DbColumn COURSE_COLUMN = new DbColumn("course", "integer");
    private static final DbColumn MAX_DISCOUNT_COLUMN = new DbColumn("max_discount", "text");
    private static final DbColumn COST_FREE = new DbColumn("cost_free", "boolean");
    private static final DbColumn DEFAULT_PAYMENT_METHOD_ID = new DbColumn("default_payment_method_id", "integer");
    private static final DbColumn COMMENTS = new DbColumn("comments", "text");
    private static final DbColumn DISPLAY_COMMENTS_AFTER_PRODUCT_SELECTED_COLUMN = new DbColumn("display_comments_after_product_selected",
            "boolean");
    private static final DbColumn TRANSIENTLY_STOCK_IN_USE_COLUMN = new DbColumn("transiently_stock_in_use", "boolean");
    /**
     * Every column read or written below appears in this array, from which the table definition is
     * built.
     */
    private static final DbColumn[] ALL_COLUMNS = {COLUMN_ID, PARENT_ID_COLUMN, NAME_COLUMN, BUTTON_TEXT_COLUMN, DISPLAY_COLOR_RGB_COLUMN,
            ACTIVE_COLUMN, PRICE_AMOUNT_COLUMN, PRICE_CURRENCY_CODE_COLUMN, METRIC_COLUMN, QUANTITY_DECIMAL_COLUMN, QUANTITY_SET_AT_SALE_COLUMN,
            MOBILE_NAME_COLUMN, COURSE_COLUMN, MAX_DISCOUNT_COLUMN, COST_FREE, DEFAULT_PAYMENT_METHOD_ID, SORT_INDEX, COMMENTS,
            DISPLAY_COMMENTS_AFTER_PRODUCT_SELECTED_COLUMN, TRANSIENTLY_STOCK_IN_USE_COLUMN};
    private static final DbTableDefinition TABLE_DEFINITION = new DbTableDefinition(TABLE_NAME,
            ALL_COLUMNS);

    protected CatalogProductStorage(DatabaseHelper dbHelper) {
        super(dbHelper, CatalogProduct.class);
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
    protected CatalogProduct cursorToEntity(CursorHelper cursorHelper) {
        // Either value may be null: a null amount gives a null price and the currency column is
        // then ignored, whereas the discount is always wrapped, even when its percentage is null.
        BigDecimal maxDiscountPercentage = cursorHelper.getBigDecimal(MAX_DISCOUNT_COLUMN);
        BigDecimal priceAmount = cursorHelper.getBigDecimal(PRICE_AMOUNT_COLUMN);
        // Arguments follow the constructor's order: id, name, button text, colour, parent id,
        // price, metric, two quantity flags, course, discount, active, cost free, default payment
        // method id, sort index, comments and the two trailing flags.
        CatalogProduct entity
                = new CatalogProduct(cursorHelper.getLong(COLUMN_ID),
                cursorHelper.getString(NAME_COLUMN),
                cursorHelper.getString(BUTTON_TEXT_COLUMN),
                cursorHelper.getInteger(DISPLAY_COLOR_RGB_COLUMN),
                cursorHelper.getLong(PARENT_ID_COLUMN),
                priceAmount == null ? null : new Money(priceAmount, cursorHelper.getString(PRICE_CURRENCY_CODE_COLUMN)),
                cursorHelper.getString(METRIC_COLUMN),
                cursorHelper.getBoolean(QUANTITY_DECIMAL_COLUMN),
                cursorHelper.getBoolean(QUANTITY_SET_AT_SALE_COLUMN),
                cursorHelper.getInteger(COURSE_COLUMN),
                new Discount(maxDiscountPercentage),
                cursorHelper.getBoolean(ACTIVE_COLUMN),
                cursorHelper.getBoolean(COST_FREE),
                cursorHelper.getLong(DEFAULT_PAYMENT_METHOD_ID),
                cursorHelper.getInteger(SORT_INDEX),
                cursorHelper.getString(COMMENTS),
                cursorHelper.getBoolean(DISPLAY_COMMENTS_AFTER_PRODUCT_SELECTED_COLUMN),
                cursorHelper.getBoolean(TRANSIENTLY_STOCK_IN_USE_COLUMN)
        );
        return entity;
    }

    @Override
    protected ContentValues entityToColumnValues(CatalogProduct entity) {
        ContentValues columnValues = super.entityToColumnValues(entity);
        Money priceMoney = entity.getPrice();
        // A null price writes null to both the amount and the currency, which cursorToEntity reads
        // back as a null price; otherwise an amount of 2.50 is stored as the text 2.50 beside its
        // currency code.
        columnValues.put(PRICE_AMOUNT_COLUMN.getName(), priceMoney == null ? null : String.valueOf(priceMoney.getAmount()));
        columnValues.put(PRICE_CURRENCY_CODE_COLUMN.getName(), priceMoney == null ? null : priceMoney.getCurrency().getCode());
        columnValues.put(METRIC_COLUMN.getName(), entity.getMetric());
        columnValues.put(QUANTITY_DECIMAL_COLUMN.getName(), entity.isQuantityDecimal());
        columnValues.put(QUANTITY_SET_AT_SALE_COLUMN.getName(), entity.isQuantitySetAtSale());
        columnValues.put(COURSE_COLUMN.getName(), entity.getCourse());
        // Unlike the price, this has no null check, so the product's max discount and its
        // percentage must be non-null here because both are dereferenced.
        columnValues.put(MAX_DISCOUNT_COLUMN.getName(), String.valueOf(entity.getMaxDiscount().getPercentage().getValue()));
        columnValues.put(COST_FREE.getName(), entity.isCostFree());
        columnValues.put(DEFAULT_PAYMENT_METHOD_ID.getName(), entity.getDefaultPaymentMethodId());
        columnValues.put(COMMENTS.getName(), entity.getComments());
        columnValues.put(DISPLAY_COMMENTS_AFTER_PRODUCT_SELECTED_COLUMN.getName(), entity.isDisplayCommentsAfterProductSelected());
        columnValues.put(TRANSIENTLY_STOCK_IN_USE_COLUMN.getName(), entity.isTransientlyStockInUse());
        return columnValues;
    }

    @Override
    public List<CatalogProduct> search(String query) {
        // The query is upper-cased and passed through removeCarons, while the SQL below folds Č, Š
        // and Ž in the stored columns to C, S and Z, so a product named Šal matches the query sal,
        // which becomes SAL and meets the folded column SAL.
        query = StringUtils.removeCarons(query.toUpperCase());
        // escape single quotes so the search text stays inside the SQL string literal
        query = query.replace("'", "''");
        // The pattern is wrapped in % on both sides, so a match anywhere in either the name or the
        // button text counts.
        List<CatalogProduct> results = searchByQuery("REPLACE(REPLACE(REPLACE(UPPER(" + NAME_COLUMN.getName() + "), 'Č', 'C'), 'Š', 'S'), 'Ž', 'Z') " +
                "like '%" + query +"%' OR REPLACE(REPLACE(REPLACE(UPPER("
                + BUTTON_TEXT_COLUMN.getName() + "), 'Č', 'C'), 'Š', 'S'), 'Ž', 'Z') like '%" + query +"%'");
        List<CatalogProduct> ret = new ArrayList<>();
        for (CatalogProduct entity : results) {
            // Same show-inactive rule as CatalogEntryStorage.findAll, applied here because these
            // rows come from searchByQuery and not from findAll.
            if (PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings().isShowInactiveProducts() ||
                    entity.isActive()) {
                ret.add(entity);
            }
        }
        // Sorting uses CatalogProduct's natural ordering, so the product class must implement
        // Comparable.
        Collections.sort(ret);
        return ret;
    }

    public static DbTableDefinition getTableDefinition() {
        return TABLE_DEFINITION;
    }

}

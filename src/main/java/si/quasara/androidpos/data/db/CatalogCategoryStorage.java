/*
 * Stores catalog categories in their own table, adding an order number to the columns shared by
 * all catalog entries. Besides the inherited finders it keeps two in-memory values. One is the
 * root category, set when a parentless category is saved or found lazily by scanning. The other is
 * a cached list of categories that hold at least one product or comment. Delete refuses the
 * remembered root, and each save also puts the entity into the entity cache.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.catalog.CatalogCategory;

public class CatalogCategoryStorage extends CatalogEntryStorage<CatalogCategory> {

    private static final String TABLE_NAME = "catalog_categories";
    private static final DbColumn ORDER_NUMBER_COLUMN = new DbColumn("order_number", "integer");
    private static final DbColumn[] ALL_COLUMNS = {COLUMN_ID, PARENT_ID_COLUMN, NAME_COLUMN, BUTTON_TEXT_COLUMN, DISPLAY_COLOR_RGB_COLUMN,
            ACTIVE_COLUMN, ORDER_NUMBER_COLUMN, SORT_INDEX};

    /**
     * Remembered root; null until a parentless category is saved or getRootCategory finds one.
     */
    private CatalogCategory rootCategory;
    /**
     * Cached result of findAllWithEntries; null or empty means it is rebuilt on the next call.
     */
    private List<CatalogCategory> categoriesWithEntries;

    private static final DbTableDefinition TABLE_DEFINITION = new DbTableDefinition(TABLE_NAME,
            ALL_COLUMNS);

    protected CatalogCategoryStorage(DatabaseHelper dbHelper) {
        super(dbHelper, CatalogCategory.class);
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
    protected CatalogCategory cursorToEntity(CursorHelper cursorHelper) {
        CatalogCategory entity
                = new CatalogCategory(cursorHelper.getLong(COLUMN_ID),
                cursorHelper.getString(NAME_COLUMN),
                cursorHelper.getString(BUTTON_TEXT_COLUMN),
                cursorHelper.getInteger(DISPLAY_COLOR_RGB_COLUMN),
                cursorHelper.getLong(PARENT_ID_COLUMN),
                cursorHelper.getInteger(ORDER_NUMBER_COLUMN),
                cursorHelper.getBoolean(ACTIVE_COLUMN)
        );
        return entity;
    }

    @Override
    protected ContentValues entityToColumnValues(CatalogCategory catalogCategory) {
        ContentValues columnValues = super.entityToColumnValues(catalogCategory);
        columnValues.put(ORDER_NUMBER_COLUMN.getName(), catalogCategory.getOrderNumber());
        return columnValues;
    }

    @Override
    public void save(CatalogCategory entity) {
        // Here the root is detected by a null parent category object, while getRootCategory tests
        // for a null parent id.
        if (entity.getParentCategory() == null) {
            rootCategory = entity;
        }
        super.save(entity);
    }

    @Override
    public void delete(CatalogCategory entity) {
        // Compared by reference, so only the very instance held in rootCategory is refused;
        // another object with the same id passes.
        if (entity == rootCategory) {
            throw new RuntimeException("can not delete root category");
        }
        super.delete(entity);
    }

    public CatalogCategory getRootCategory() {
        if (rootCategory == null) {
            // findAll hides inactive categories unless the show-inactive setting is on, so an
            // inactive root is not found here in that case; the first category with a null parent
            // id wins.
            for (CatalogCategory category : findAll()) {
                if (category.getParentId() == null) {
                    rootCategory = category;
                    break;
                }
            }
        }
        return rootCategory;
    }

    public static DbTableDefinition getTableDefinition() {
        return TABLE_DEFINITION;
    }

    public List<CatalogCategory> findAllWithEntries() {
        // Once the list is non-empty it is returned unchanged on later calls; an empty result is
        // recomputed each time.
        if (categoriesWithEntries == null || categoriesWithEntries.isEmpty()) {
            categoriesWithEntries = new ArrayList<>();
            CatalogCommentStorage commentStorage = PosApplication.getInstance().getTransientStorageManager().getCatalogCommentStorage();
            CatalogProductStorage productStorage = PosApplication.getInstance().getTransientStorageManager().getCatalogProductStorage();
            for (CatalogCategory category : findAll()) {
                // A category qualifies if either storage lists a child for it, and both storages
                // apply the same show-inactive filter.
                if (!commentStorage.findAll(category).isEmpty() || !productStorage.findAll(category).isEmpty()) {
                    categoriesWithEntries.add(category);
                }
            }
        }
        return categoriesWithEntries;
    }

    @Override
    protected void saveWithTransactionStarted(CatalogCategory entity) {
        super.saveWithTransactionStarted(entity);
        // Runs after the base class writes the row and adds the saved category to the entity
        // cache.
        getEntityCache().put(entity);
    }

}

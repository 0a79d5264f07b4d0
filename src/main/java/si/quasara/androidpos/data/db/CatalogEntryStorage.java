/*
 * Base storage for the three kinds of catalog entry, holding the columns they share and the logic
 * built on them. Subclasses supply the table name, column list and cursor mapping, and extend
 * entityToColumnValues with their own fields. Both findAll variants apply the show-inactive
 * setting, and search is refused unless a subclass overrides it.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogEntry;

public abstract class CatalogEntryStorage<E extends CatalogEntry> extends CachedEntityManager<E> implements SearchableStorage {

    static final DbColumn PARENT_ID_COLUMN = new DbColumn("parent_id", "integer");
    static final DbColumn NAME_COLUMN = new DbColumn("name", "text");
    static final DbColumn BUTTON_TEXT_COLUMN = new DbColumn("button_text", "text");
    static final DbColumn DISPLAY_COLOR_RGB_COLUMN = new DbColumn("display_color_rgb", "integer");
    static final DbColumn ACTIVE_COLUMN = new DbColumn("active", "boolean");
    static final DbColumn SORT_INDEX = new DbColumn("sort_index", "integer");

    protected CatalogEntryStorage(DatabaseHelper dbHelper, Class<E> entityClass) {
        super(dbHelper, entityClass);
    }

    @Override
    protected ContentValues entityToColumnValues(E entity) {
        // The id is not put here, only the shared fields, which subclasses then add to.
        ContentValues values = new ContentValues();
        values.put(NAME_COLUMN.getName(), entity.getName());
        values.put(PARENT_ID_COLUMN.getName(), entity.getParentId());
        values.put(BUTTON_TEXT_COLUMN.getName(), entity.getButtonText());
        values.put(DISPLAY_COLOR_RGB_COLUMN.getName(), entity.getDisplayColorRgb());
        values.put(ACTIVE_COLUMN.getName(), entity.isActive());
        values.put(SORT_INDEX.getName(), entity.getSortIndex());
        return values;
    }

    @Override
    public List search(String query) {
        // A subclass without its own search fails at call time rather than returning an empty
        // list.
        throw new RuntimeException("Not supported.");
    }

    /**
     * All three child hooks are empty, so no other rows are saved or deleted along with an entry.
     */
    @Override
    protected void deleteChildEntities(CatalogEntry entity) {
    }

    @Override
    protected void deleteAllChildEntities() {
    }

    @Override
    protected void saveChildEntities(CatalogEntry entity) {
    }

    @Override
    public List<E> findAll() {
        List<E> ret = new ArrayList<>();
        for (E entity : super.findAll()) {
            // The setting is read again for each entity; when it is off, only active entries are
            // kept.
            if (PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings().isShowInactiveProducts() ||
                    entity.isActive()) {
                ret.add(entity);
            }
        }
        return ret;
    }

    public List<E> findAll(CatalogCategory category) {
        List<E> ret = new ArrayList<>();
        for (E entity : findAll()) {
            // Entries with a null parent id never match, so the root category is not listed under
            // any category; category must be non-null.
            if (entity.getParentId() != null && entity.getParentId().equals(category.getId())) {
                ret.add(entity);
            }
        }
        return ret;
    }

}

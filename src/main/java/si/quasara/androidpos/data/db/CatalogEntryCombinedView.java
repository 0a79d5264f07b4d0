/*
 * Presents categories, products and comments as one catalog, fetching each storage from the
 * application's transient storage manager on every call. findAll concatenates the children of one
 * category, and load looks up a single id across the three tables.
 */
package si.quasara.androidpos.data.db;

import java.util.ArrayList;
import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogEntry;

public class CatalogEntryCombinedView {

    public static List<? extends CatalogEntry> findAll(CatalogCategory parentCategory, boolean includeCategories) {
        TransientStorageManager storageManager = PosApplication.getInstance().getTransientStorageManager();
        CatalogCategoryStorage catalogCategoryStorage = storageManager.getCatalogCategoryStorage();
        CatalogProductStorage catalogProductStorage = storageManager.getCatalogProductStorage();
        CatalogCommentStorage catalogCommentStorage = storageManager.getCatalogCommentStorage();

        List<CatalogEntry> combinedCatalogEntries = new ArrayList<>();

        // The result lists categories first, then products, then comments, each in its storage's
        // own order and filtered by the show-inactive setting.
        if (includeCategories) {
            combinedCatalogEntries.addAll(catalogCategoryStorage.findAll(parentCategory));
        }
        combinedCatalogEntries.addAll(catalogProductStorage.findAll(parentCategory));
        combinedCatalogEntries.addAll(catalogCommentStorage.findAll(parentCategory));

        return combinedCatalogEntries;
    }

    public static CatalogEntry load(Long id) {
        TransientStorageManager storageManager = PosApplication.getInstance().getTransientStorageManager();
        CatalogCategoryStorage catalogCategoryStorage = storageManager.getCatalogCategoryStorage();
        CatalogProductStorage catalogProductStorage = storageManager.getCatalogProductStorage();
        CatalogCommentStorage catalogCommentStorage = storageManager.getCatalogCommentStorage();

        // Tables are tried in a fixed order and the first hit wins, so if id 7 exists both as a
        // category and as a product, the category is returned; id must be non-null because the
        // last lookup unboxes it.
        CatalogEntry entry = catalogCategoryStorage.load(id);
        if (entry == null) {
            entry = catalogProductStorage.load(id);
        }
        if (entry == null) {
            entry = catalogCommentStorage.load(id.longValue());
        }

        return entry;
    }
}

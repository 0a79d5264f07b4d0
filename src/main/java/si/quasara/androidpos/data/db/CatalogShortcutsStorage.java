/*
 * Keeps catalog shortcuts that pass a type check, both in the TransientEntityManager base and
 * grouped by page in a map filled on each save. Lookups read that map: findAllAndroid picks one
 * page key through findAndroidPage and returns its list, or an empty list when nothing has been
 * saved.
 */
package si.quasara.androidpos.data.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import si.quasara.android.commons.db.TransientEntityManager;
import si.quasara.androidpos.data.catalog.CatalogShortcut;
import si.quasara.androidpos.data.catalog.CatalogShortcutPage;

public class CatalogShortcutsStorage extends TransientEntityManager<CatalogShortcut> {
    /**
     * Filled only by save; each key is built from a shortcut's page id and name, so grouping
     * depends on how CatalogShortcutPage defines equality.
     */
    Map<CatalogShortcutPage, List<CatalogShortcut>> shortcutsByPage = new HashMap<>();

    @Override
    public void save(CatalogShortcut entity) {
        if (!entity.isCatalogEntryType()) {
            return;
        }

        addToByPageMap(entity);
        super.save(entity);
    }

    private Set<CatalogShortcutPage> findPages() {
        return shortcutsByPage.keySet();
    }

    public CatalogShortcutPage findAndroidPage() {
        // Returns whichever key the HashMap yields first; with several pages that choice follows
        // hash order, not save order.
        for (CatalogShortcutPage page : findPages()) {
            return page;
        }

        return null;
    }

    public List<CatalogShortcut> findAll(CatalogShortcutPage page) {
        // Gives the stored list itself, or null for a page never saved.
        return shortcutsByPage.get(page);
    }

    private void addToByPageMap(CatalogShortcut entity) {
        CatalogShortcutPage page = new CatalogShortcutPage(entity.getPageId(), entity.getPageName());
        if (!shortcutsByPage.containsKey(page)) {
            shortcutsByPage.put(page, new ArrayList<CatalogShortcut>());
        }
        shortcutsByPage.get(page).add(entity);
    }

    public List<CatalogShortcut> findAllAndroid() {
        CatalogShortcutPage page = findAndroidPage();

        if (page != null) {
            return findAll(page);
        } else {
            return Collections.emptyList();
        }
    }
}

/*
 * Catalog grid showing top-level categories, sorted by their natural ordering. With catalog
 * hierarchy enabled, it lists the root category's children; otherwise, every category that has
 * entries.
 */
package si.quasara.androidpos.fragment;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogEntry;
import si.quasara.androidpos.data.db.CatalogCategoryStorage;

public class CatalogCategoriesFragment extends CatalogFragment {

    @Override
    public PosGridAdapter<? extends CatalogEntry> getGridAdapter(Context context) {

        return new PosGridAdapter<CatalogCategory>(context) {

            @Override
            public List<CatalogCategory> fillList() {

                // getList returns a fresh ArrayList, so this in-place sort leaves the storage's
                // collections untouched.
                List<CatalogCategory> list = CatalogCategoriesFragment.this.getList();

                Collections.sort(list);

                return list;
            }
        };
    }

    /**
     * Copies the storage result into a new list so the caller may sort it.
     */
    private List<CatalogCategory> getList() {

        CatalogCategoryStorage catalogCategoryStorage =
                PosApplication.getInstance().getTransientStorageManager().getCatalogCategoryStorage();

        if (PosApplication.getInstance().isUseCatalogHierarchy())
            return new ArrayList<>(catalogCategoryStorage.findAll(catalogCategoryStorage.getRootCategory()));

        return new ArrayList<>(catalogCategoryStorage.findAllWithEntries());
    }
}

/*
 * Catalog grid listing one category's entries, sorted, optionally preceded by a back-button tile.
 * The category id travels in the fragment arguments set by newInstance; onCreate loads the
 * category and builds the back entry, and fillList relies on both being set first.
 */
package si.quasara.androidpos.fragment;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.gui.GridItem;
import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.catalog.CatalogBackButtonEntry;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogEntry;
import si.quasara.androidpos.data.db.CatalogEntryCombinedView;

public class CatalogEntriesFragment extends CatalogFragment {

    /**
     * Bundle key under which newInstance stores the category id.
     */
    private static final String CATEGORY_ID = "category_id";

    private CatalogBackButtonEntry backButtonEntry;

    private CatalogCategory category;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Loads once per creation; a fragment made without arguments asks the storage for id -1.
        category = PosApplication.getInstance().getTransientStorageManager().getCatalogCategoryStorage().load(getCategoryId());

        // The back tile takes the category's colour and id; getBackButtonEntry exposes this same
        // instance.
        backButtonEntry = new CatalogBackButtonEntry(category.getDisplayColorRgb(), category.getId());
    }

    @Override
    public PosGridAdapter<? extends GridItem> getGridAdapter(Context context) {

        return new PosGridAdapter<CatalogEntry>(context) {

            @Override
            public List<CatalogEntry> fillList() {

                boolean useCatalogHierarchy = PosApplication.getInstance().isUseCatalogHierarchy();

                List<CatalogEntry>  catalogEntries = new ArrayList<>(
                        CatalogEntryCombinedView.findAll(category, useCatalogHierarchy));

                Collections.sort(catalogEntries);

                // Added after sorting, so it always sits first. It is shown only in portrait mode
                // and only when the back button is not configured hidden.
                if (!PosApplication.getInstance().isLandscapeMode() && !PosApplication.getInstance().isHideCatalogBackButton())
                    catalogEntries.add(0, backButtonEntry);

                return catalogEntries;
            }
        };
    }

    public CatalogBackButtonEntry getBackButtonEntry() {

        return backButtonEntry;
    }

    private long getCategoryId() {

        // Falls back to -1 when no arguments were set, for example when the fragment was built
        // without newInstance.
        return getArguments() == null ? -1: getArguments().getLong(CATEGORY_ID);
    }

    /**
     * Puts the id in the argument Bundle, which Android keeps when it recreates the fragment.
     */
    public static CatalogEntriesFragment newInstance(long categoryId) {

        CatalogEntriesFragment fragment = new CatalogEntriesFragment();

        Bundle args = new Bundle();

        args.putLong(CATEGORY_ID, categoryId);

        fragment.setArguments(args);

        return fragment;
    }
}

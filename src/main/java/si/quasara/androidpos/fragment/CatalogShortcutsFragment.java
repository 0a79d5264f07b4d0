/*
 * Catalog grid of the Android catalog shortcuts from transient storage, ordered by their natural
 * ordering.
 */
package si.quasara.androidpos.fragment;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.gui.GridItem;
import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.catalog.CatalogShortcut;

public class CatalogShortcutsFragment extends CatalogFragment {

    @Override
    public PosGridAdapter<? extends GridItem> getGridAdapter(Context context) {

        return new PosGridAdapter<CatalogShortcut>(context) {

            @Override
            public List<CatalogShortcut> fillList() {

                List<CatalogShortcut> list =
                        PosApplication.getInstance().getTransientStorageManager().getCatalogShortcutsStorage()
                                .findAllAndroid();

                // Sorts the list returned by findAllAndroid in place, without the copy the other
                // catalog fragments make.
                Collections.sort(list);

                return list;
            }
        };
    }
}

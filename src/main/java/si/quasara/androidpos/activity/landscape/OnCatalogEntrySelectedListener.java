/*
 * Callback for reporting that a catalog entry was selected.
 */
package si.quasara.androidpos.activity.landscape;

import si.quasara.androidpos.data.catalog.CatalogEntry;

public interface OnCatalogEntrySelectedListener
{
    void onEntrySelected(CatalogEntry catalogEntry);
}

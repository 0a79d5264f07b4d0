/*
 * Represents the back button in a category grid: a fixed id of -1, the label "<<" as name and
 * button text, always active and without a sort index, while bottom text, discriminator and
 * ancestor colour all come back null.
 */
package si.quasara.androidpos.data.catalog;

import android.content.Context;

public class CatalogBackButtonEntry extends CatalogEntry<CatalogBackButtonEntry> {

    public static final int CATALOG_BACK_BUTTON_ENTRY_ID = -1;

    public CatalogBackButtonEntry(Integer displayColorRgb, Long parentCategoryId) {
        super(CATALOG_BACK_BUTTON_ENTRY_ID, "<<", "<<", displayColorRgb, parentCategoryId, true, null);
    }

    @Override
    public Integer getAncestorsDisplayColor(Integer defaultDisplayColor) {
        return null;
    }

    @Override
    public String getBottomText(Context context) {
        return null;
    }

    @Override
    public String getDiscriminator() {
        return null;
    }

}

/*
 * A comment entry whose button text is its name, shown with "[abc]" as bottom text.
 */
package si.quasara.androidpos.data.catalog;

import android.content.Context;

public class CatalogComment extends CatalogEntry<CatalogComment> {

    public static final String DISCRIMINATOR = "COMMENT";

    public CatalogComment(long id, String name, Long parentCategoryId, Integer displayColorRgb, boolean active, Integer sortIndex) {
        super(id, name, name, displayColorRgb, parentCategoryId, active, sortIndex);
    }

    @Override
    public String getBottomText(Context context) {
        return "[abc]";
    }

    @Override
    public String getDiscriminator() {
        return DISCRIMINATOR;
    }

    /**
     * Returns the default unchanged, so a comment without its own colour is grey, not its parent's
     * colour.
     */
    @Override
    public Integer getAncestorsDisplayColor(Integer displayColor) {
        return displayColor;
    }

}

/*
 * A catalog category that orders by its own order number and inherits colour from its parent
 * category.
 */
package si.quasara.androidpos.data.catalog;

import android.content.Context;

public class CatalogCategory extends CatalogEntry<CatalogCategory> {

    public static final String DISCRIMINATOR = "CATEGORY";

    private int orderNumber;

    public CatalogCategory(long id, String name, String buttonText, Integer displayColorRgb, Long parentCategoryId,
                           int orderNumber, boolean active) {
        super(id, name, buttonText, displayColorRgb, parentCategoryId, active, null);
        this.orderNumber = orderNumber;
    }

    /**
     * If the parent has no colour of its own, its getDisplayColorRgb calls this method again on
     * the parent, so the lookup climbs until a category with a colour or one without a parent,
     * where the given default is used.
     */
    @Override
    public Integer getAncestorsDisplayColor(Integer defaultColor) {
        Integer ancestorsDisplayColor = defaultColor;
        if (getParentId() != null) {
            CatalogCategory parentCategory = getStorage().load(getParentId());
            if (parentCategory != null) {
                ancestorsDisplayColor = parentCategory.getDisplayColorRgb();
            }
        }
        return ancestorsDisplayColor;
    }

    public String getNameWithoutNewLines() {
        return getName().replace("\n", " ");
    }

    @Override
    public String getBottomText(Context context) {
        return ">>";
    }

    /**
     * Example: order numbers 2 and 5 give -1; equal numbers fall back to CatalogEntry.compareTo,
     * which for two categories compares by name.
     */
    @Override
    public int compareTo(CatalogCategory catalogCategory) {
        if (this.orderNumber == catalogCategory.orderNumber) {
            return super.compareTo(catalogCategory);
        }
        return this.orderNumber > catalogCategory.orderNumber ? 1 : -1;
    }

    @Override
    public String getDiscriminator() {
        return DISCRIMINATOR;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

}

/*
 * Shared base for the entries in the catalog grid, holding the button text, colour, parent link,
 * active flag and sort index. Colour is resolved here and finished by each subclass's
 * getAncestorsDisplayColor, while ordering groups categories, products and comments before falling
 * back to names. Parent categories and settings are read through the PosApplication singleton's
 * transient storage, so these calls need that application set up.
 */
package si.quasara.androidpos.data.catalog;

import android.graphics.Color;

import java.text.Collator;

import si.quasara.android.commons.data.NamedEntity;
import si.quasara.android.commons.gui.GridItem;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.data.db.CatalogCategoryStorage;

public abstract class CatalogEntry<T extends CatalogEntry> extends NamedEntity implements Comparable<T>, GridItem {

    /**
     * Passed to getAncestorsDisplayColor as the fallback when an entry has no colour of its own.
     */
    private static final Integer DEFAULT_DISPLAY_COLOR = Color.GRAY;

    private String buttonText;
    private Integer displayColorRgb;
    private Long parentId;
    private boolean active;
    private Integer sortIndex;

    public CatalogEntry(long id, String name, String buttonText, Integer displayColorRgb, Long parentId,
                        boolean active, Integer sortIndex) {
        super(id, name);
        this.buttonText = buttonText;
        this.displayColorRgb = displayColorRgb;
        this.parentId = parentId;
        this.active = active;
        this.sortIndex = sortIndex;
    }

    /**
     * The black-and-white theme wins over any stored colour; otherwise an explicit colour is used,
     * and a null one is resolved by the subclass starting from grey.
     */
    @Override
    public int getDisplayColorRgb() {
        if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
            return Color.WHITE;
        }
        if (displayColorRgb == null) {
            return getAncestorsDisplayColor(DEFAULT_DISPLAY_COLOR);
        } else {
            return displayColorRgb;
        }
    }

    public String getButtonText() {
        return buttonText;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Whenever the other entry is a category and this one is not, this one sorts after it.
     * Products come before comments. Within products, or within comments, the lower sort index
     * comes first. Remaining ties, and any other pairing, go by name with a default-locale
     * Collator.
     */
    @Override
    public int compareTo(T catalogEntry) {
        if (catalogEntry instanceof CatalogCategory && !(this instanceof CatalogCategory)) {
            return 1;
        }
        if (this instanceof CatalogProduct && catalogEntry instanceof CatalogComment) {
            return -1;
        }
        if (this instanceof CatalogComment && catalogEntry instanceof CatalogProduct) {
            return 1;
        }
        boolean bothAreProducts = this instanceof CatalogProduct && catalogEntry instanceof CatalogProduct;
        boolean bothAreComments = this instanceof CatalogComment && catalogEntry instanceof CatalogComment;
        if (bothAreProducts || bothAreComments) {
            // A missing sort index reads as Integer.MAX_VALUE, so indexed entries come first; for
            // example, index 3 sorts before no index.
            int result = getSortIndex().compareTo(catalogEntry.getSortIndex());
            if (result != 0) {
                return result;
            }
        }
        // Uses a new Collator for the default locale on every comparison.
        Collator collator = Collator.getInstance();
        return collator.compare(getName(), catalogEntry.getName());
    }

    @Override
    public String getMainText() {
        return getButtonText();
    }

    public abstract Integer getAncestorsDisplayColor(Integer defaultColor);

    public abstract String getDiscriminator();

    public Long getParentId() {
        return parentId;
    }

    /**
     * Null when there is no parent id or the storage finds nothing for it.
     */
    public CatalogCategory getParentCategory() {
        return getParentId() == null ? null : getStorage().load(getParentId());
    }

    /**
     * Reads the category storage from the application singleton on each call instead of keeping
     * it.
     */
    public CatalogCategoryStorage getStorage() {
        return PosApplication.getInstance().getTransientStorageManager().getCatalogCategoryStorage();
    }

    public Settings getSettings() {
        return PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings();
    }

    /**
     * Never null: entries without an index report Integer.MAX_VALUE.
     */
    public Integer getSortIndex() {
        return sortIndex == null ? Integer.MAX_VALUE : sortIndex;
    }
}

/*
 * A button placed at an x, y cell on a named page that points to a catalog entry by id when its
 * type is the catalog-entry type. Shortcuts sort row by row, y first and then x, and resolve their
 * target lazily through the application's product, category and comment storages. Colour comes
 * from the shortcut itself or grey, never from the target entry.
 */
package si.quasara.androidpos.data.catalog;

import android.content.Context;
import android.graphics.Color;

import si.quasara.android.commons.data.NamedEntity;
import si.quasara.android.commons.gui.GridItem;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.db.TransientStorageManager;

public class CatalogShortcut extends NamedEntity implements Comparable<CatalogShortcut>, GridItem {

    /**
     * Compared with type in isCatalogEntryType; any other type value makes getCatalogEntry return
     * null.
     */
    private static final String CATALOG_ENTRY_TYPE = "CATALOG_ENTRY";

    private static final Integer DEFAULT_DISPLAY_COLOR = Color.GRAY;

    private long pageId;
    private String pageName;
    private long catalogEntryId;
    private String type;
    /**
     * Boxed, but the constructor takes int, so they are never null after construction and
     * compareTo can call Integer.compareTo on them.
     */
    private Integer x;
    private Integer y;
    private Integer displayColorRgb;
    private final boolean active;

    public CatalogShortcut(long id, String name, Integer displayColorRgb, long pageId, String pageName,
                           long catalogEntryId, String type, int x, int y, boolean active) {
        super(id, name);
        this.pageId = pageId;
        this.pageName = pageName;
        this.catalogEntryId = catalogEntryId;
        this.type = type;
        this.x = x;
        this.y = y;
        this.displayColorRgb = displayColorRgb;
        this.active = active;
    }

    /**
     * Mirrors the bottom text of categories and comments; products, unresolved ids and non-catalog
     * types get null, so a shortcut to a product shows no price.
     */
    @Override
    public String getBottomText(Context context) {
        CatalogEntry catalogEntry = getCatalogEntry();
        String bottomText = null;
        if (catalogEntry instanceof CatalogCategory) {
            bottomText = ">>";
        } else if (catalogEntry instanceof CatalogComment) {
            bottomText = "[abc]";
        }
        return bottomText;
    }

    public String getPageName() {
        return pageName;
    }

    public long getPageId() {
        return pageId;
    }

    /**
     * Returns null for non-catalog types. The id is looked up in product storage first, then in
     * category and comment storage, so a product wins over a category with the same id. The result
     * is null when no storage has the id.
     */
    public CatalogEntry getCatalogEntry() {
        if (!isCatalogEntryType()) {
            return null;
        }
        TransientStorageManager transientStorageManager = PosApplication.getInstance().getTransientStorageManager();
        CatalogEntry catalogEntry = transientStorageManager.getCatalogProductStorage().load(catalogEntryId);
        if (catalogEntry != null) {
            return catalogEntry;
        }
        catalogEntry = transientStorageManager.getCatalogCategoryStorage().load(catalogEntryId);
        if (catalogEntry != null) {
            return catalogEntry;
        }
        return transientStorageManager.getCatalogCommentStorage().load(catalogEntryId);
    }

    @Override
    public int compareTo(CatalogShortcut another) {
        // Example: a shortcut at y 1, x 5 sorts before one at y 2, x 0; on the same row the lower
        // x comes first.
        int compareTo = this.y.compareTo(another.y);
        if (compareTo == 0) {
            return this.x.compareTo(another.x);
        }
        return compareTo;
    }

    public boolean isCatalogEntryType() {
        // type must be non-null, since equals is called on it.
        return type.equals(CATALOG_ENTRY_TYPE);
    }

    @Override
    public int getDisplayColorRgb() {
        if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
            return Color.WHITE;
        }
        // getAncestorsDisplayColor below returns its argument, so a shortcut without a colour is
        // always grey.
        if (displayColorRgb == null) {
            return getAncestorsDisplayColor(DEFAULT_DISPLAY_COLOR);
        } else {
            return displayColorRgb;
        }
    }

    public Integer getAncestorsDisplayColor(Integer defaultDisplayColor) {
        return defaultDisplayColor;
    }

    public String getButtonText() {
        return getName();
    }

    @Override
    public String getMainText() {
        return getButtonText();
    }

    @Override
    public boolean isActive() {
        return active;
    }

}

/*
 * Catalog page entity carrying a name and a list of shortcuts, compared by value rather than by
 * identity.
 */
package si.quasara.androidpos.data.catalog;

import java.util.List;

import si.quasara.android.commons.data.Entity;

public class CatalogShortcutPage extends Entity {

    private String name;
    private List<CatalogShortcut> shortcuts;

    public CatalogShortcutPage(long id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CatalogShortcut> getShortcuts() {
        return shortcuts;
    }

    /**
     * Equality looks only at name and shortcuts, not at the id passed to the constructor, so two
     * pages with ids 1 and 2 but the same name and null shortcuts count as equal; hashCode uses
     * the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CatalogShortcutPage that = (CatalogShortcutPage) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return shortcuts != null ? shortcuts.equals(that.shortcuts) : that.shortcuts == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (shortcuts != null ? shortcuts.hashCode() : 0);
        return result;
    }
}

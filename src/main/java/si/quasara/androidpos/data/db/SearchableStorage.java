/*
 * Contract for stores that return entities matching a free-text query.
 */
package si.quasara.androidpos.data.db;

import java.util.List;

import si.quasara.android.commons.data.Entity;

public interface SearchableStorage<T extends Entity> {

    public List<T> search(String queryText);

}

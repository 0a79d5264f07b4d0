/*
 * Generic contract for loading an entity by id, saving it and deleting it.
 */
package si.quasara.androidpos.data;

import si.quasara.android.commons.data.Entity;

public interface EntityManager<E extends Entity> {

    E load(long id);
    
    void save(E entity);
    
    void delete(E entity);
    
}

package si.quasara.android.commons.db;

import java.util.List;

import si.quasara.android.commons.data.Entity;

/**
 * Store of one entity type, whether kept in SQLite (SqlLiteEntityManager) or only in memory
 * (TransientEntityManager). The loaders fill a store through this interface with deleteAll
 * followed by saveAll.
 */
public interface EntityManager<E extends Entity> {

	/**
	 * Returns null when no entity has this id.
	 */
	E load(long id);

	List<E> findAll();

	void save(E entity);

	/**
	 * Saves all entities as one unit: in SQLite either all of them are stored or none.
	 */
	void saveAll(List<E> entities);

	void delete(E entity);

	void deleteAll();

	/**
	 * Gives back what the store holds on to (the database handle) and takes a fresh one.
	 */
	void releaseReferences();
}

package si.quasara.android.commons.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import si.quasara.android.commons.data.Entity;

/**
 * SqlLiteEntityManager that answers load and findAll from memory. The table is read once, on the
 * first load or findAll, and from then on save, saveAll, delete and deleteAll keep the cache in
 * step with the table, so every caller gets the same entity instances.
 * <p>
 * Only writes made through these methods reach the cache: rows changed with delete(String) or with
 * SQL of a subclass stay as they were cached. The filtered queries of SqlLiteEntityManager
 * (findAll with a selection, searchByQuery) still read the table and return new instances.
 * <p>
 * The cache is guarded by this manager's monitor, the same one save and saveAll hold.
 */
public abstract class CachedEntityManager<E extends Entity> extends SqlLiteEntityManager<E> {

	private final EntityCache entityCache = new EntityCache();

	/**
	 * entityClass names the stored type for the subclasses' constructors; the cache needs nothing
	 * from it.
	 */
	protected CachedEntityManager(DatabaseHelper databaseHelper, Class<E> entityClass) {
		super(databaseHelper);
	}

	protected EntityCache getEntityCache() {
		return entityCache;
	}

	@Override
	public synchronized E load(long id) {
		entityCache.readTableOnce();
		return entityCache.entities.get(id);
	}

	/**
	 * A null id gives null.
	 */
	public E load(Long id) {
		return id == null ? null : load(id.longValue());
	}

	/**
	 * Returns a new list, in id order (the order the table returns its rows in), which the caller
	 * may sort or change; the entities in it are the cached instances.
	 */
	@Override
	public synchronized List<E> findAll() {
		entityCache.readTableOnce();
		return new ArrayList<>(entityCache.entities.values());
	}

	/**
	 * The entity is cached only after its transaction has been committed.
	 */
	@Override
	public synchronized void save(E entity) {
		super.save(entity);
		entityCache.put(entity);
	}

	@Override
	public synchronized void saveAll(List<E> entities) {
		super.saveAll(entities);
		for (E entity : entities) {
			entityCache.put(entity);
		}
	}

	@Override
	public synchronized void delete(E entity) {
		super.delete(entity);
		entityCache.entities.remove(entity.getId());
	}

	/**
	 * The table is empty afterwards, so the cache counts as read: it is not read again.
	 */
	@Override
	public synchronized void deleteAll() {
		super.deleteAll();
		entityCache.entities.clear();
		entityCache.filled = true;
	}

	private List<E> findAllInDatabase() {
		return super.findAll();
	}

	/**
	 * The cached entities by id. An entity put before the table has been read stays the cached
	 * instance: the rows read later do not replace it.
	 */
	public class EntityCache {

		private final Map<Long, E> entities = new TreeMap<>();
		private boolean filled = false;

		/**
		 * Makes the entity the cached instance for its id. The entity must have been saved, so
		 * that its id is set.
		 */
		public void put(E entity) {
			synchronized (CachedEntityManager.this) {
				entities.put(entity.getId(), entity);
			}
		}

		private void readTableOnce() {
			if (filled) {
				return;
			}
			for (E entity : findAllInDatabase()) {
				if (!entities.containsKey(entity.getId())) {
					entities.put(entity.getId(), entity);
				}
			}
			filled = true;
		}
	}
}

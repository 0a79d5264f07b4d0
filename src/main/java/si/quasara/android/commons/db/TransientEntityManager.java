package si.quasara.android.commons.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import si.quasara.android.commons.data.Entity;

/**
 * EntityManager that keeps its entities in memory only, by id, for data that is fetched anew
 * whenever it is needed. Nothing survives the instance. Entities must come with their id.
 */
public class TransientEntityManager<E extends Entity> implements EntityManager<E> {

	private final Map<Long, E> entities = new LinkedHashMap<>();

	@Override
	public synchronized E load(long id) {
		return entities.get(id);
	}

	/**
	 * A new list in the order the entities were first saved.
	 */
	@Override
	public synchronized List<E> findAll() {
		return new ArrayList<>(entities.values());
	}

	/**
	 * Replaces an entity saved earlier with the same id.
	 */
	@Override
	public synchronized void save(E entity) {
		entities.put(entity.getId(), entity);
	}

	/**
	 * Goes through save for each entity, so a subclass's save decides for every one of them.
	 */
	@Override
	public synchronized void saveAll(List<E> entities) {
		for (E entity : entities) {
			save(entity);
		}
	}

	@Override
	public synchronized void delete(E entity) {
		entities.remove(entity.getId());
	}

	@Override
	public synchronized void deleteAll() {
		entities.clear();
	}

	/**
	 * Holds no database handle, so there is nothing to release.
	 */
	@Override
	public void releaseReferences() {
	}
}

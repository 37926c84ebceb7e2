package at.co.rensator.usermgmt.cache;

import at.co.rensator.usermgmt.cache.config.CleaningStrategyBean;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class of the cleaners that purge the object cache by a cleaning strategy.<br>
 * <br>
 * The maps of the {@link ObjectCache} keep their entries in access order, so iterating a map starts with the least
 * recently accessed entry, and that is the entry a cleaner drops first.<br>
 * <br>
 * The callers hold the cache lock ({@link ObjectCache#getCache()}) while a cleaner runs.<br>
 */
public abstract class Cleaner {

	//#################################################################################################################

	private CleaningStrategyBean strategy = null;

	//#################################################################################################################

	protected Cleaner(final CleaningStrategyBean strategy) {
		super();
		this.strategy = strategy;
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * @return the cleaning strategy this cleaner works by.
	 */
	public CleaningStrategyBean getStrategy() {
		return strategy;
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Purges all maps of the cache.
	 * @param totalLimit limit of the objects in the whole cache.
	 * @param typeLimit limit of the objects in the map of one key class.
	 * @param maps the maps of the cache (one per key class).
	 */
	public abstract void cleanAll(int totalLimit, int typeLimit, Collection<Map<CacheKey,Object>> maps);

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Purges the map of one key class.
	 * @param typeLimit limit of the objects in the map.
	 * @param map the map of the cache to purge.
	 */
	public abstract void cleanType(int typeLimit, Map<CacheKey,Object> map);

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * @return the number of objects in all maps.
	 */
	protected static int countAll(final Collection<Map<CacheKey,Object>> maps) {
		int count = 0;
		if (maps == null) return count;

		for (Map<CacheKey,Object> map : maps) {
			if (map != null) count += map.size();
		}

		return count;
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Drops the least recently accessed objects of the map until at most the given number is left.
	 */
	protected static void reduceType(final Map<CacheKey,Object> map, final int keep) {
		if (map == null) return;

		synchronized (map) {
			Iterator<Map.Entry<CacheKey,Object>> it = map.entrySet().iterator();

			for (int n = map.size(); n > keep && it.hasNext(); n--) {
				it.next();
				it.remove();
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Drops objects until at most the given number is left in all maps together. Each object dropped is the least
	 * recently accessed one of the map that holds the most objects at that moment.
	 */
	protected static void reduceAll(final Collection<Map<CacheKey,Object>> maps, final int keep) {
		if (maps == null) return;

		for (int count = countAll(maps); count > keep; count--) {
			Map<CacheKey,Object> largest = null;
			for (Map<CacheKey,Object> map : maps) {
				if (map != null && (largest == null || map.size() > largest.size())) largest = map;
			}

			if (largest == null || largest.isEmpty()) return;

			reduceType(largest, largest.size() - 1);
		}
	}
}

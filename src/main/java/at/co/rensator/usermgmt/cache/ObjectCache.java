package at.co.rensator.usermgmt.cache;

import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.cache.config.CleaningStrategyBean;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cache implementation.<br>
 * <br>
 * The cache is structured in a way that its keys are divided internally into separate maps according to their
 * class type.<br>
 * <br>
 * The initial capacity of the cache map for an individual key type (class) is taken from the {@link CachingBean}
 * passed to the constructor.<br>
 * <br>
 * Note To avoid zombie objects it is advisable to call the {@link #shutdown()} when finishing using the cache.<br>
 */
public class ObjectCache {

	//#################################################################################################################

	private static Logger logger = LogUtils.logger;

	/**
	 * Each key class gets its own map. This table is also the single lock used by this class and
	 * by CacheCleanerThread.
	 */
	private Hashtable<Class<? extends CacheKey>, Map<CacheKey,Object>> cacheByType = null;

	private CachingBean cachingBean = null;

	private Cleaner observerCleaner = null;
	private Cleaner typeLimitCleaner = null;
	private Cleaner totalLimitCleaner = null;

	private CacheCleanerThread observerCleanerThread = null;
	private CacheCleanerThread totalLimitCleanerThread = null;

	//#################################################################################################################

	public ObjectCache() throws UserMgmtException {
		// The builder defaults have enabled false, so this cache stores entries but starts no
		// cleaner threads and has no type-limit cleaner.
		this(null, new CachingBean.Builder().build());
	}

	//-----------------------------------------------------------------------------------------------------------------

	public ObjectCache(TimingReport timing, CachingBean cacheConfig) throws UserMgmtException {
		try {
			cachingBean = cacheConfig;

			// A null configuration falls back to the builder defaults, and the timing report
			// records which of the two default cases applied.
			if (cachingBean == null) {
				cachingBean = new CachingBean.Builder().build();
				if (timing != null) {
					if (cachingBean.isEnabled()) {
						timing.addEntry(new String[]{"default cache configuration"});
					}
					else {
						timing.addEntry(new String[]{"no cache"});
					}
				}
			}

			// The type table must exist before initCleaners, because the cleaner threads start at
			// once and lock on it through getCache().
			cacheByType = new Hashtable<>(cachingBean.getInitialtypecapacity());

			// Without this call no cleaner exists, so enforceTypeLimit returns at once and nothing
			// ever purges the maps.
			if (cachingBean.isEnabled()) {
				initCleaners();
			}
		}
		catch (Exception ex) {
			// Every failure is logged (or added to timing when one is given) and rethrown as a
			// CACHING error, so construction either completes or throws.
			final String msg = "initialization of object cache failed. ";
			if (timing == null) {
				logger.error(msg + ex.getMessage());
			}
			else {
				timing.addEntry(new String[]{msg + ex.getMessage()});
			}
			throw new UserMgmtException(msg, ex, EUserMgmtErrorCode.CACHING);
		}
	}

	//#################################################################################################################

	public Object getCache() {
		// Returns the lock object itself, so cleaner purges, put, get and clear are serialized
		// against each other.
		return cacheByType;
	}

	//-----------------------------------------------------------------------------------------------------------------

	Collection<Map<CacheKey,Object>> getCachedMaps() {
		// This is a live view of the per-type maps, so cleaners work on the cached entries
		// themselves.
		return (cacheByType != null) ? cacheByType.values() : null;
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Stops the cleaner threads of this cache and clears all objects (key-value pairs) that are currently in the
	 * cache.<br>
	 */
	public void shutdown() {
		// stopCleaning runs one last purge in the calling thread before it stops each loop.
		if (observerCleanerThread != null) {
			observerCleanerThread.stopCleaning();
			observerCleanerThread = null;
		}
		if (totalLimitCleanerThread != null) {
			totalLimitCleanerThread.stopCleaning();
			totalLimitCleanerThread = null;
		}

		observerCleaner = null;
		typeLimitCleaner = null;
		totalLimitCleaner = null;

		cachingBean = null;

		clear();
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * All cached (key-value) pairs are removed from the cache.
	 */
	public void clear() {
		// This drops the per-type maps themselves, so the next put for a key class builds a fresh
		// map.
		synchronized (getCache()) {
			cacheByType.clear();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Puts an object into the cache.
	 * @param key Key for the object that will be put into the cache.
	 * @param value Object that will be cached.
	 * @return TRUE if the object is successfully stored in the cache. FALSE if the object could not be stored (i.e.
	 * if the object is already in the cache).
	 */
	public boolean put(final CacheKey key, final Object value) {
		// Null keys and null values are never stored, and the call reports false.
		if (key == null || value == null) return false;

		synchronized (getCache()) {
			Map<CacheKey,Object> cache = getMapFor(key);

			if (cache == null) cache = createMapFor(key);
			if (cache == null) return false;

			// An existing entry is never overwritten. The old value stays and put reports false.
			if (cache.containsKey(key)) return false;

			// The limit is checked before the insert and only when size exceeds it. With typelimit
			// 100 a map can hold 101 entries until the next put cleans it.
			enforceTypeLimit(cache);

			cache.put(key, value);

			return true;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Tries to get an object from the cache.
	 * @param key Key for the object that will attempted to be retrieved from the cache.
	 * @return The object (value) that is associated with the key or NULL if the object is not in the cache.
	 */
	public Object get(final CacheKey key) {
		if (key == null) return null;

		synchronized (getCache()) {
			Object result = null;

			Map<CacheKey,Object> cache = getMapFor(key);

			if (cache == null) return result;

			result = cache.get(key);

			// Only a hit marks the value as accessed, and put does not.
			if (result instanceof Accessible) {
				((Accessible)result).markAccessed();
			}

			return result;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Helper only. Logs some cache data (in total) to the trace log.
	 */
	public void logCacheInfo(final String title) {
		final boolean trace = logger.isTraceEnabled();

		if (trace) logger.trace(title + ": cache info overview (time: " + (new Date()).toString() + ")");

		// Counting runs even with trace off. The method takes no lock and relies on its callers
		// for locking.
		int count = 0;
		for (Enumeration<Class<? extends CacheKey>> e = cacheByType.keys(); e.hasMoreElements();) {
			Object keyClass = e.nextElement();
			if (keyClass != null) {
				count += cacheByType.get(keyClass).size();
			}
		}

		// The percentage uses integer division before conversion: count 199 with totallimit 200
		// gives 99, shown as "99.0".
		if (trace) logger.trace("total limit: " + cachingBean.getTotallimit()
				+ "; type limit: " + cachingBean.getTypelimit() + "; count: " + count
				+ "; %: " + Double.toString(100 * count / cachingBean.getTotallimit())
		);
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Helper only. Is used to dump the current contents of the cache to a string.
	 */
	public String describeContents() {
		synchronized(getCache()) {
			StringBuffer sb = new StringBuffer(2048);

			sb.append("***********\n");
			sb.append("* Contents of ObjectCache (time: ").append(new Date()).append("):\n");

			for (Enumeration<Class<? extends CacheKey>> e = cacheByType.keys(); e.hasMoreElements();) {
				Object keyClass = e.nextElement();
				if (keyClass == null) continue;

				Map<CacheKey,Object> cache = cacheByType.get(keyClass);

				sb.append("* key: ").append(keyClass.toString());
				sb.append(" --> count: ").append(cache.size()).append("\n");

				Object[] values = cache.values().toArray();

				for (int i = 0; i < values.length; i++) {
					sb.append("*      value ").append(i).append(": ").append(values[i].toString()).append("\n");
				}
			}

			sb.append("***********\n\n");

			return sb.toString();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Helper only. <br>
	 * Gets whether caching is enabled
	 */
	public boolean isEnabled() {
		return this.cachingBean.isEnabled();
	}

	/**
	 * Helper only. <br>
	 * Creates the cleaner configured for the given cleaning strategy type.
	 */
	Cleaner createCleaner(final ECleaningStrategyType cleaningStrategyType) {
		// A null type yields no cleaner, and initCleaners then starts no thread for it.
		if (cleaningStrategyType == null) return null;

		CleaningStrategyBean cleaningStrategyBean = null;

		switch(cleaningStrategyType) {
			case TYPE_LIMIT: cleaningStrategyBean = cachingBean.getTypeLimitStrategy(); break;
			case TOTAL_LIMIT: cleaningStrategyBean = cachingBean.getTotalLimitStrategy(); break;
			case OBSERVER: cleaningStrategyBean = cachingBean.getObserverStrategy(); break;
			default: throw new IllegalArgumentException(cleaningStrategyType.toString());
		}

		Cleaner cleaner = null;
		switch(cleaningStrategyBean.getCleanerType()) {
			case THRESHOLD_CLEANER: cleaner = new ThresholdCleaner(cleaningStrategyBean); break;
			case TIMEOUT_CLEANER: cleaner = new TimeoutCleaner(cleaningStrategyBean); break;
			// Any other cleaner type in the strategy falls back to DefaultCleaner.
			default: cleaner = new DefaultCleaner();
		}

		return cleaner;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void initCleaners() {
		// Only the total-limit and observer cleaners get background threads. The type-limit
		// cleaner runs inline from put.
		totalLimitCleaner = createCleaner(ECleaningStrategyType.TOTAL_LIMIT);
		typeLimitCleaner = createCleaner(ECleaningStrategyType.TYPE_LIMIT);
		observerCleaner = createCleaner(ECleaningStrategyType.OBSERVER);

		if (totalLimitCleaner != null) {
			totalLimitCleanerThread = new CacheCleanerThread(this, cachingBean, totalLimitCleaner);
		}

		if(observerCleaner != null) {
			observerCleanerThread = new CacheCleanerThread(this, cachingBean, observerCleaner);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("TYPELIMIT  cleaner: " + ((typeLimitCleaner != null) ? "... loaded" : "... NOT loaded"));
			logger.trace("TOTALLIMIT cleaner: " + ((totalLimitCleaner != null) ? "... loaded" : "... NOT loaded"));
			logger.trace("OBSERVER   cleaner: " + ((observerCleaner != null) ? "... loaded" : "... NOT loaded"));
		}

		loadDefaultCleaner();
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void loadDefaultCleaner() {
		// default cleaner is loaded if no other cleaner is configured
		if (typeLimitCleaner == null && totalLimitCleaner == null && observerCleaner == null) {
			logger.trace("loading DEFAULT cleaner as TYPELIMIT cleaner ...");

			typeLimitCleaner = new DefaultCleaner();

			if (logger.isTraceEnabled()) {
				logger.trace("TYPELIMIT  cleaner: " + ((typeLimitCleaner != null) ? "... loaded" : "... NOT loaded"));
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	private Map<CacheKey,Object> getMapFor(final CacheKey key) {
		if (key == null) return null;

		return cacheByType.get(key.getClass());
	}

	//-----------------------------------------------------------------------------------------------------------------

	private Map<CacheKey,Object> createMapFor(final CacheKey key) {
		if (key == null) return null;

		// The map uses access order (third argument true), so get moves an entry to the end and
		// iteration starts at the least recently accessed entry.
		Map<CacheKey,Object> cache = Collections.synchronizedMap(
				new LinkedHashMap<CacheKey,Object>(cachingBean.getInitialtypecapacity(), 0.75f, true)
		);

		// Maps are keyed by the exact runtime class of the key, so each key class has its own
		// limit.
		cacheByType.put(key.getClass(), cache);

		return cache;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void enforceTypeLimit(final Map<CacheKey,Object> cache) {
		if (cache == null || typeLimitCleaner == null) return;

		// The check is strict: a map at exactly typelimit entries is not cleaned.
		if (cache.size() > cachingBean.getTypelimit()) {
			if (logger.isTraceEnabled()) {
				logger.trace("TYPE LIMIT REACHED: "
						+ typeLimitCleaner.getStrategy().getCleanerType()
						+ " cleans " + cachingBean.getTypelimit() + " objects ... start purging with type limit cleaner ..."
				);
			}

			// purge this type's map with the type limit cleaner
			typeLimitCleaner.cleanType(cachingBean.getTypelimit(), cache);

			logger.trace("TYPE LIMIT REACHED: finished purging objects ...");
		}
	}
}

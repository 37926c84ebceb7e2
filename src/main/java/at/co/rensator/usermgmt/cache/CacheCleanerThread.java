package at.co.rensator.usermgmt.cache;

import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Background thread that periodically purges an ObjectCache with one cleaner.
 */
class CacheCleanerThread extends Thread {

	//#################################################################################################################

	private static Logger logger = LogUtils.logger;

	/**
	 * The interval is fixed and shared by every cleaner thread. 30 × 1000 gives a 30000 ms sleep.
	 */
	private static int purgeIntervalSeconds = 30 ;

	private ObjectCache cache = null;

	private CachingBean cachingBean = null;
	private Cleaner cleaner = null;

	/**
	 * Volatile and cleared before the thread starts, so a stopCleaning from another thread, even one
	 * that comes before run begins, ends the loop.
	 */
	private volatile boolean stopped = false;

	//#################################################################################################################

	/**
	 * Creates the cleaner thread with minimum priority and starts it.
	 */
	CacheCleanerThread(ObjectCache cache, CachingBean cachingBean, Cleaner cleaner) {
		super();
		this.setPriority(Thread.MIN_PRIORITY);

		this.cache = cache;
		this.cachingBean = cachingBean;
		this.cleaner = cleaner;

		// The thread starts itself, so it is already running when construction returns.
		start();
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Main execution thread of cache cleaning.
	 */
	public void run() {
		logger.trace("Cache cleaner thread running ...");

		while(!stopped) {
			try {
				// The purge comes before the sleep, so the first purge runs right after start.
				purge();

				Thread.sleep(CacheCleanerThread.purgeIntervalSeconds * 1000);
			}
			catch (Exception ex) {
				logger.error("error while executing object cache cleaner thread.");
				logger.error(ex.getMessage());
			}
		}

		// These references are released so the cache and its configuration can be collected.
		cache = null;
		cachingBean = null;
		cleaner = null;

		logger.trace("Cache cleaner thread terminated.");
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Purges the cache once more and stops the thread loop.
	 */
	public void stopCleaning() {
		// This purge runs in the caller's thread and holds the cache lock while it does.
		purge();

		stopped = true; // stops thread from loop ...
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Cleans the cache according to the specified cleaning strategy.
	 */
	private void purge() {
		// This is the same lock ObjectCache uses, so no put or get overlaps a purge.
		synchronized (cache.getCache()) {
			String strategy = null;

			if (logger.isTraceEnabled()) {
				strategy = cleaner.getStrategy().getStrategyType().toString().toUpperCase();
				logCacheInfo(strategy);

				logger.trace(strategy + " (" + cleaner.getStrategy().getCleanerType() + ") starts purging cache ... ");
			}

			this.cleaner.cleanAll(cachingBean.getTotallimit(), cachingBean.getTypelimit(), cache.getCachedMaps());

			if (logger.isTraceEnabled()) {
				logCacheInfo(strategy);
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Helper only. Logs some cache data (in total) to the trace log.
	 */
	private void logCacheInfo(final String title) {
		if (cache != null) {
			cache.logCacheInfo(title);
		}
	}
}

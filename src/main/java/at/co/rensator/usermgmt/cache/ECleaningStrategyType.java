package at.co.rensator.usermgmt.cache;

/**
 * The cleaning strategies of the object cache.
 */
public enum ECleaningStrategyType {
	/**
	 * Purges the whole cache when the number of all cached objects comes to the total limit (background thread).
	 */
	TOTAL_LIMIT,
	/**
	 * Purges the map of one key class when it comes to the type limit (on put).
	 */
	TYPE_LIMIT,
	/**
	 * Watches the cache in the background and purges it by its cleaner (timeout by default).
	 */
	OBSERVER
}

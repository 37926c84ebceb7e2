package at.co.rensator.usermgmt.cache.config;

/**
 * The cleaners a cleaning strategy can use.
 */
public enum ECleaningStrategyCleaner {
	/**
	 * Purges down to level x limit when threshold x limit is passed.
	 */
	THRESHOLD_CLEANER,
	/**
	 * Purges the objects that were not accessed within the timeout.
	 */
	TIMEOUT_CLEANER,
	/**
	 * Keeps to the limits themselves, dropping the least recently accessed objects.
	 */
	DEFAULT_CLEANER
}

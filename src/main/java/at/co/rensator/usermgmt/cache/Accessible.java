package at.co.rensator.usermgmt.cache;

/**
 * Base class of objects that are kept in the object cache.<br>
 * <br>
 * It remembers when the object was last accessed: the time of its creation at first, afterwards the time of every
 * cache hit ({@link ObjectCache#get(CacheKey)} calls {@link #markAccessed()}). The {@link TimeoutCleaner} drops the
 * objects that were not accessed within its timeout.<br>
 */
public abstract class Accessible {

	//#################################################################################################################

	private volatile long lastAccess = System.currentTimeMillis();

	//#################################################################################################################

	/**
	 * Sets the time of the last access to now.
	 */
	public void markAccessed() {
		lastAccess = System.currentTimeMillis();
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * @return the time of the last access in milliseconds (as {@link System#currentTimeMillis()}).
	 */
	public long getLastAccess() {
		return lastAccess;
	}
}

package at.co.rensator.usermgmt.cache;

/**
 * Base class of the keys of the object cache.<br>
 * <br>
 * The {@link ObjectCache} files its entries in one map per key class, so every kind of cached object has a key
 * class of its own. A key is compared by its parts, which is why each key class has to implement
 * {@link #hashCode()} and {@link #equals(Object)} over them.<br>
 */
public abstract class CacheKey {

	//#################################################################################################################

	protected CacheKey() {
		super();
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Equal keys must give equal hash codes.
	 */
	public abstract int hashCode();

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Two keys are equal when they are of the same class and their parts are equal.
	 */
	public abstract boolean equals(Object obj);
}

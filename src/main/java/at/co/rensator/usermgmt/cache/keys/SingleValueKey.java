package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Base of the keys of the object cache that consist of one id. The ObjectCache files its entries by key class, so
 * each kind of cached object has a subclass of its own; two keys are equal when they are of the same class and
 * their values are equal.
 */
public abstract class SingleValueKey extends CacheKey {

	//#################################################################################################################

	/** the kind of key, named in the exception for a null value */
	private final String kind;

	private String value = null;

	//#################################################################################################################

	SingleValueKey(final String kind, final String value) throws KeyException {
		// A null value throws KeyException, and setValue enforces the same rule, so value is never
		// null afterwards.
		super();
		this.kind = kind;
		setValue(value);
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Implemented because objects of this class can be used as keys for a cache. A cache needs these
	 * methods for properly storing and retrieving cache entries (key-value pairs).
	 */
	public int hashCode() {
		return this.value.hashCode();
	}

	//-----------------------------------------------------------------------------------------------------------------

	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) return false;
		return this.value.equals(((SingleValueKey) obj).value);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void setValue(final String value) throws KeyException {
		// Changing the value of a key already stored in a map changes its hash, and the entry can
		// then no longer be found.
		if (value == null) {
			throw new KeyException("Key (" + kind + ") of ObjectCache was initialized with invalid data.");
		}

		this.value = value;
	}
}

package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Key for the object cache. It is used for storing applications (role infos) by their id.
 */
public final class ApplicationKey extends CacheKey {

	//#################################################################################################################

	private String value = null;

	//#################################################################################################################

	ApplicationKey(final String value) throws KeyException {
		super();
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
		if (this.value == null) return false;
		if (obj == null) return false;
		if (!(obj instanceof ApplicationKey)) return false;

		try {
			ApplicationKey key = (ApplicationKey)obj;

			if (this.value.compareTo(key.value) == 0) return true;
			return false;
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void setValue(final String value) throws KeyException {
		// Changing the value of a key already stored in a map changes its hash, and the entry can
		// then no longer be found.
		if (value == null) {
			throw new KeyException("Key (Application) of ObjectCache was initialized with invalid data.");
		}

		this.value = value;
	}
}

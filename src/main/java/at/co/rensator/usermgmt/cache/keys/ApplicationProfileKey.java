package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Key for the object cache. It is used for storing application profiles by their id.
 */
public final class ApplicationProfileKey extends CacheKey {

	//#################################################################################################################

	private String value = null;

	//#################################################################################################################

	ApplicationProfileKey(final String value) throws KeyException {
		super();
		init(value);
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
		if (!(obj instanceof ApplicationProfileKey)) return false;

		try {
			ApplicationProfileKey key = (ApplicationProfileKey)obj;

			if (this.value.compareTo(key.value) == 0) return true;
			return false;
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init(final String value) throws KeyException {
		if (value == null) {
			throw new KeyException("Key (ApplicationProfile) of ObjectCache was initialized with invalid data.");
		}

		this.value = value;
	}
}

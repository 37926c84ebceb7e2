package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Key for the object cache. It is used for storing user logins by the user id.
 */
public final class LoginKey extends CacheKey {

	//#################################################################################################################

	private String value = null;

	//#################################################################################################################

	LoginKey(final String value) throws KeyException {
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
		if (!(obj instanceof LoginKey)) return false;

		try {
			LoginKey key = (LoginKey)obj;

			if (this.value.compareTo(key.value) == 0) return true;
			return false;
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init(final String value) throws KeyException {
		if (value == null) {
			throw new KeyException("Key (Login) of ObjectCache was initialized with invalid data.");
		}

		this.value = value;
	}
}

package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Key for the object cache built from a group and a profile.
 */
public final class GroupProfileKey extends CacheKey {
	//#################################################################################################################

	private String group = null;
	private String profile = null;

	//#################################################################################################################

	GroupProfileKey(final String group, final String profile) throws KeyException {
		super();
		init(group, profile);
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Implemented because objects of this class can be used as keys for a cache. A cache needs these
	 * methods for properly storing and retrieving cache entries (key-value pairs).
	 */
	public int hashCode() {
		// Concatenation hashes ("ab","c") and ("a","bc") alike. That is allowed here, because
		// equals still tells them apart and equal keys share a hash.
		return (group + profile).hashCode();
	}

	//-----------------------------------------------------------------------------------------------------------------

	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof GroupProfileKey)) return false;

		if (group == null || profile == null) return false;

		try {
			GroupProfileKey key = (GroupProfileKey)obj;
			return ((this.group.equals(key.group)) && (this.profile.equals(key.profile)));
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init(final String group, final String profile) throws KeyException {
		// Both parts are required. A null in either part rejects the key, so group and profile are
		// non-null once construction succeeds.
		if (group == null || profile == null) {
			throw new KeyException("Key (GroupProfile) of ObjectCache was initialized with invalid data.");
		}

		this.group = group;
		this.profile = profile;
	}
}

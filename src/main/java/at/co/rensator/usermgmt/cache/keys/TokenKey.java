package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Key for the object cache built from a project and a user. It is used for storing user tokens.
 */
public final class TokenKey extends CacheKey {

	//#################################################################################################################

	private String project = null;
	private String user = null;

	//#################################################################################################################

	TokenKey(final String project, final String user) throws KeyException {
		super();
		init(project, user);
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Implemented because objects of this class can be used as keys for a cache. A cache needs these
	 * methods for properly storing and retrieving cache entries (key-value pairs).
	 */
	public int hashCode() {
		return 31 * project.hashCode() + user.hashCode();
	}

	//-----------------------------------------------------------------------------------------------------------------

	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof TokenKey)) return false;

		if (project == null || user == null) return false;

		try {
			TokenKey key = (TokenKey)obj;
			return ((this.project.equals(key.project)) && (this.user.equals(key.user)));
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init(final String project, final String user) throws KeyException {
		if (project == null || user == null) {
			throw new KeyException("Key (Token) of ObjectCache was initialized with invalid data.");
		}

		this.project = project;
		this.user = user;
	}
}

package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Key for the object cache built from a service key and a restriction (where clause). It is used for storing the
 * layers of a service.
 */
public final class ServiceLayerKey extends CacheKey {

	//#################################################################################################################

	private String service = null;
	private String restriction = null;

	//#################################################################################################################

	ServiceLayerKey(final String service, final String restriction) throws KeyException {
		super();
		init(service, restriction);
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Implemented because objects of this class can be used as keys for a cache. A cache needs these
	 * methods for properly storing and retrieving cache entries (key-value pairs).
	 */
	public int hashCode() {
		return 31 * service.hashCode() + restriction.hashCode();
	}

	//-----------------------------------------------------------------------------------------------------------------

	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof ServiceLayerKey)) return false;

		if (service == null || restriction == null) return false;

		try {
			ServiceLayerKey key = (ServiceLayerKey)obj;
			return ((this.service.equals(key.service)) && (this.restriction.equals(key.restriction)));
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init(final String service, final String restriction) throws KeyException {
		if (service == null || restriction == null) {
			throw new KeyException("Key (ServiceLayer) of ObjectCache was initialized with invalid data.");
		}

		this.service = service;
		this.restriction = restriction;
	}
}

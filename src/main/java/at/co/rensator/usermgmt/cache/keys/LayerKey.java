package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

/**
 * Key for the object cache built from a layer, a group and a profile (service). It is used for storing the layer
 * permissions of a group.
 */
public final class LayerKey extends CacheKey {

	//#################################################################################################################

	private String layer = null;
	private String group = null;
	private String profile = null;

	//#################################################################################################################

	LayerKey(final String layer, final String group, final String profile) throws KeyException {
		super();
		init(layer, group, profile);
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Implemented because objects of this class can be used as keys for a cache. A cache needs these
	 * methods for properly storing and retrieving cache entries (key-value pairs).
	 */
	public int hashCode() {
		return 31 * (31 * layer.hashCode() + group.hashCode()) + profile.hashCode();
	}

	//-----------------------------------------------------------------------------------------------------------------

	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof LayerKey)) return false;

		if (layer == null || group == null || profile == null) return false;

		try {
			LayerKey key = (LayerKey)obj;
			return ((this.layer.equals(key.layer)) && (this.group.equals(key.group))
					&& (this.profile.equals(key.profile)));
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init(final String layer, final String group, final String profile) throws KeyException {
		if (layer == null || group == null || profile == null) {
			throw new KeyException("Key (Layer) of ObjectCache was initialized with invalid data.");
		}

		this.layer = layer;
		this.group = group;
		this.profile = profile;
	}
}

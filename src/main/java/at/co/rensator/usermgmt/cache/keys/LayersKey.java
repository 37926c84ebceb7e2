package at.co.rensator.usermgmt.cache.keys;

import at.co.rensator.usermgmt.cache.CacheKey;

import java.util.List;

/**
 * Key for the object cache built from a name and a list of layers.
 */
public final class LayersKey extends CacheKey {

	//#################################################################################################################

	private String name = null;
	private List<String> layers = null;

	//#################################################################################################################

	LayersKey(final String name, final List<String> layers) throws KeyException {
		super();
		init(name, layers);
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Implemented because objects of this class can be used as keys for a cache. A cache needs these
	 * methods for properly storing and retrieving cache entries (key-value pairs).
	 */
	public int hashCode() {
		// Only the name and the list length go into the hash. ["a","b"] and ["b","a"] collide, and
		// equals then separates them by comparing in order.
		return this.name.hashCode() + layers.size();
	}

	//-----------------------------------------------------------------------------------------------------------------

	public boolean equals(Object obj) {
		if (this.name == null) return false;
		if (obj == null) return false;
		if (!(obj instanceof LayersKey)) return false;

		try {
			LayersKey key = (LayersKey)obj;

			if (this.name.compareTo(key.name) != 0) return false;

			if (this.layers == null && key.layers == null) return true;

			int size = this.layers.size();

			if (size != key.layers.size()) return false;

			for (int i = 0; i < size; i++) {
				// The comparison is element by element, in list order, so the same layers in a
				// different order form a different key.
				if (this.layers.get(i).compareTo(key.layers.get(i)) != 0) return false;
			}

			return true;
		} catch (Exception ex) {}

		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init(final String name, final List<String> layers) throws KeyException {
		if (name == null || layers == null) {
			throw new KeyException("Key (Layers) of ObjectCache was initialized with invalid data.");
		}

		this.name = name;
		// The list is kept as passed in. Changing it after the key is stored alters both hash and
		// equality.
		this.layers = layers;
	}
}

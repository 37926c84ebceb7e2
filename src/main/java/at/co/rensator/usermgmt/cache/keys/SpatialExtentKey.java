package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing spatial extents by their id.
 */
public final class SpatialExtentKey extends SingleValueKey {

	SpatialExtentKey(final String value) throws KeyException {
		super("SpatialExtent", value);
	}
}

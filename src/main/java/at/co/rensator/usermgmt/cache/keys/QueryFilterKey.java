package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing query filters by their id.
 */
public final class QueryFilterKey extends SingleValueKey {

	QueryFilterKey(final String value) throws KeyException {
		super("QueryFilter", value);
	}
}

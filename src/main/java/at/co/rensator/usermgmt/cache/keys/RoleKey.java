package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing application roles by their id.
 */
public final class RoleKey extends SingleValueKey {

	RoleKey(final String value) throws KeyException {
		super("ApplicationRole", value);
	}
}

package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing application profiles by their id.
 */
public final class ApplicationProfileKey extends SingleValueKey {

	ApplicationProfileKey(final String value) throws KeyException {
		super("ApplicationProfile", value);
	}
}

package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing applications (role infos) by their id.
 */
public final class ApplicationKey extends SingleValueKey {

	ApplicationKey(final String value) throws KeyException {
		super("Application", value);
	}
}

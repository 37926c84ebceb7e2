package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing application flags.
 */
public final class ApplicationFlagKey extends SingleValueKey {

	ApplicationFlagKey(final String value) throws KeyException {
		super("ApplicationFlag", value);
	}
}

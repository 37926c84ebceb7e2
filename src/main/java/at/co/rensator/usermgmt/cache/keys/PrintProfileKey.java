package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing print profiles by their id.
 */
public final class PrintProfileKey extends SingleValueKey {

	PrintProfileKey(final String value) throws KeyException {
		super("PrintProfile", value);
	}
}

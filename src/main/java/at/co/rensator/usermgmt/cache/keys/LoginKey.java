package at.co.rensator.usermgmt.cache.keys;

/**
 * Key for the object cache. It is used for storing user logins by the user id.
 */
public final class LoginKey extends SingleValueKey {

	LoginKey(final String value) throws KeyException {
		super("Login", value);
	}
}

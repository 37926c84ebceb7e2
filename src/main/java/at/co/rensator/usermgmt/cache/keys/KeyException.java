package at.co.rensator.usermgmt.cache.keys;

/**
 * Thrown when a key of the object cache is initialized with invalid data.
 */
public class KeyException extends Exception {

	private static final long serialVersionUID = 1L;

	//#################################################################################################################

	public KeyException(final String text) {
		super(text);
	}
}

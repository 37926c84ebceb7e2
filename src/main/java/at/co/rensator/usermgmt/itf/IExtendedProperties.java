package at.co.rensator.usermgmt.itf;

/**
 * The extended properties (user and group contact data) of a user token.
 */
public interface IExtendedProperties
{
	/**
	 * @param key the property key ({@link EUserProperty} or {@link EGroupProperty})
	 * @return the value of the property or null if it is not set
	 */
	public String get(IExtendedProperty key);
}

package at.co.rensator.usermgmt.itf;

/**
 * Interface for CLIENT authentication in use.
 */
public interface IUserMgmtAuthentication
{
	/**
	 * Checks whether the given user exists or not.
	 * @param userName the name of the user
	 * @return true if the user exists in database
	 */
	public boolean exists(String userName) throws UserMgmtException;
	
	/**
	 * Makes a login for the given user and returns a valid login or throws
	 * an exception if the requested user is unknown.
	 * @param userName the name of the user
	 * @param password the password of the user
	 * @return login object associated with the given user name
	 */
	public IUserLogin login(String userName, String password) throws UserMgmtException;
	
	/**
	 * Makes a login for the given user and returns a valid login or throws
	 * an exception if the requested user is unknown. This allows login
	 * without a password.
	 * @param userName the name of the user
	 * @return login object associated with the given user name
	 */
	public IUserLogin login(String userName) throws UserMgmtException;
	
	/**
	 * Specifies whether to ignore case on login or not.
	 * @param caseSensitive whether the login is case-sensitive
	 */
	public void setLoginCaseSensitive(boolean caseSensitive);
	
	
}

package at.co.rensator.usermgmt.itf;

/**
 * Represents a user login and allows password changes.
 */
public interface IUserLogin
{
	/**
	 * @return given user name
	 */
	public String getUserName();
	
	/**
	 * @return associated user ID
	 */
	public String getUserID();
	
	/**
	 * @return user information provided by the user
	 */
	public String getUserInfo();
	
	
	/**
	 * @return a list of IDs of all associated projects
	 */
	public String[] getProjectIDs() throws UserMgmtException;
	
	/**
	 * @return a list of names of all associated projects
	 */
	public String[] getProjectNames() throws UserMgmtException;
	
	/**
	 * @return the token of the associated project with the given name
	 * (name has not to match a project name, also the description can
	 * be given)
	 */
	public IUserToken getTokenByProjectName(String name) throws UserMgmtException;
	
	/**
	 * @return the token of the associated project with the given ID or description
	 */
	public IUserToken getTokenByProjectID(String name) throws UserMgmtException;
	
	
	/**
	 * This method sets the entered password, if the old password
	 * is given correctly.
	 * 
	 * @param oldPassword the old password
	 * @param newPassword the new password
	 * @return true if the password was changed, false if the old password was wrong
	 */
	public boolean changePassword(String oldPassword, String newPassword) throws UserMgmtException;
	
	/**
	 * @return the IDs and names of all user groups (without associated
	 * spatial and/or attributive filter). Note: This method does only
	 * work correctly if the login is active.
	 */
	public IUserGroup[] getAllGroups() throws UserMgmtException;
	
	/**
	 * @return the time-stamp of the user password
	 */
	public long getPasswordTimestamp();
	
	/**
	 * @return a token for projectless login
	 */
	public IUserToken getProjectlessToken() throws UserMgmtException;
}

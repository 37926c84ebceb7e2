package at.co.rensator.usermgmt.itf;

import java.util.List;

/**
 * An application with an ID, a name and its roles. Only fetching the roles can fail with
 * UserMgmtException.
 */
public interface IGeoApplication
{
	/**
	 * @return the application ID
	 */
	public String getID();
	
	/**
	 * @return the application name
	 */
	public String getName();
	
	
	/**
	 * Returns a list of all roles associated with this application.
	 * @return list of role objects
	 */
	public List<IGeoApplicationRole> getRoles() throws UserMgmtException;
}

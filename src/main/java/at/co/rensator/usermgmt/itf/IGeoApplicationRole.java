package at.co.rensator.usermgmt.itf;

/**
 * Represents a role of an application.
 */
public interface IGeoApplicationRole
{
	/**
	 * @return the role ID
	 */
	public String getID();
	
	/**
	 * @return the role name
	 */
	public String getName();
	
	
	/**
	 * @return the application associated with this role
	 */
	public IGeoApplication getApplication() throws UserMgmtException;
	
	
	/**
	 * @return the number of defined access flags
	 */
	public int getAccessFlagCount();
	
	/**
	 * @param idx the access flag index [0...getAccessFlagCount()-1]
	 * @return the name of the given access flag
	 */
	public String getAccessFlagName(int idx) throws UserMgmtException;
	
	/**
	 * @param idx the access flag index [0...getAccessFlagCount()-1]
	 * @return the description of the given access flag
	 */
	public String getAccessFlagDesc(int idx) throws UserMgmtException;
}

package at.co.rensator.usermgmt.itf;

import java.util.List;

/**
 * Represents an application profile.
 */
public interface IGeoApplicationProfile
{
	/**
	 * @return ID of this application profile
	 */
	public String getID();
	
	/**
	 * @return the profile name
	 */
	public String getName();
	
	/**
	 * @return list of all enabled applications
	 */
	public List<IGeoApplication> getApplications() throws UserMgmtException;
	
	/**
	 * @return list of all roles associated with this profile
	 */
	public List<IGeoApplicationRole> getRoles() throws UserMgmtException;
}

package at.co.rensator.usermgmt.itf;

import java.util.Map;

/**
 * Print profile.
 */
public interface IPrintProfile
{
	/**
	 * @return the name of this print layout
	 */
	public String getName();
	
	/**
	 * @return the adress of the user's municipality
	 */
	public String getAdress();
	
	/**
	 * @return the path of the user's municipality logo
	 */
	public String getLogoLocation();
	
	/**
	 * @return the title inserted in the print layout
	 */
	public String getMapTitel();
	
	/**
	 * @return the municipality name
	 */
	public String getCommunityName();
	
	/**
	 * @return the ID of the print profile
	 */
	public String getID();
	
	/**
	 * @return returns additional properties of the print profile
	 */
	public Map getProperties();
	
	/**
	 * @return returns the format ID of the print layout
	 */
	public String getFormatID();
	
}

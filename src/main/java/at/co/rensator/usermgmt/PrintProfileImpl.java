package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IPrintProfile;

import java.util.Map;

/**
 * Fields are set only in the constructor. The properties map is stored and returned as given, so
 * callers share the same map.
 */
public class PrintProfileImpl extends Accessible implements IPrintProfile
{
	private String id=null;
	private String adress=null;
	private String name=null;
	private String logoLocation=null;
	private String mapTitel=null;
	private String communityName=null;
	private String formatId=null;
	private Map<String, String> properties=null;
	
	@Override
	public String toString()
	{
		// Only id and name are shown; the other fields are left out of the text.
		return "ID: " + id + "; Name: " + name;
	}
	
	/**
	 *Constructs the PrintProfileImpl object
	 *
	 * @param id - the id of the object
	 * @param name - the name
	 * @param adress - the adress
	 * @param logoLocation - the logo location
	 * @param mapTitle - the map title
	 * @param communityName - the community name
	 * @param formatId - the format id
	 * @param properties - the additional properties
	 */
	public PrintProfileImpl(String id, String name, String adress, String logoLocation, String mapTitle, 
			String communityName, String formatId, Map<String, String> properties)
	{
		this.id = id;
		this.adress = adress; 
		this.name = name;
		this.logoLocation = logoLocation;
		// The parameter mapTitle is stored in mapTitel, matching the getMapTitel name that this
		// class overrides from the interface.
		this.mapTitel = mapTitle;
		this.communityName = communityName;
		this.formatId = formatId;
		this.properties = properties;
	}
	
  // returns the adress
  @Override
  public String getAdress()
  {
    return adress;
  }

  // returns the name
  @Override
  public String getName()
  {
    return name;
  }

  // returns the logoLocation
  @Override
  public String getLogoLocation()
  {
    return logoLocation;
  }

  // returns the map title
  @Override
  public String getMapTitel()
  {
    return mapTitel;
  }

  // returns the Community Name
  @Override
  public String getCommunityName()
  {
    return communityName;
  }
  
  // returns the ID
  @Override
  public String getID()
  {
    return id;
  }
  
  @Override
  public Map<String, String> getProperties()
  {
    return properties;
  }
  
  @Override
  public String getFormatID()
  {
    return formatId;
  }
}

package at.co.rensator.usermgmt.itf;

import java.util.List;

/**
 * Interface for USER authentication in use.
 */
public interface IUserToken
{
	/**
	 * @return given user ID associated with the token
	 */
	public String getUserId();
	
	/**
	 * @return the user's name
	 */
	public String getUserName();
	
	/**
	 * @return the user's login
	 */
	public IUserLogin getUserLogin() throws UserMgmtException;
	
	/**
	 * @return the services associated with the currently group
	 * of the token including spatial and non-spatial filters
	 */
	public List<IGeoService> getServices() throws UserMgmtException;
	
	/**
	 * @return the services denied for the currently group
	 * of the token including spatial and non-spatial filters
	 */
	public List<IGeoService> getDeniedServices() throws UserMgmtException;
	
	/**
	 * @return user information provided by user
	 */
	public String getUserInfo();
	
	
	/**
	 * Sets the specified name of the active group.
	 * @param name the group name to activate
	 */
	public void setNameOfActiveGroup(String name);
	
	
	/**
	 * @return the identifiers of all groups
	 */
	public List<String> getIdentifiersOfAllGroups();
	
	/**
	 * @return the names of all groups
	 */
	@Deprecated
	public List<String> getNamesOfAllGroups();
	
	/**
	 * @return the names of the groups with different application profiles
	 */
	@Deprecated
	public List<String> getNamesOfGroupsWithDistinctProfiles();
	
	/**
	 * @return all user groups
	 */
	public List<IUserGroup> getAllGroups();
	
	/**
	 * @return the groups with different application profiles
	 */
	public List<IUserGroup> getGroupsWithDistinctProfiles();
	
	/**
	 * @return the project name
	 */
	public String getProjectName();
	
	/**
	 * @return the project ID
	 */
	public String getProjectID();
	
	/**
	 * @return the project description associated with the token
	 */
	public String getProjectDescription() throws UserMgmtException;
	
	/**
	 * @return the project configuration location associated with the token
	 */
	public String getProjectConfigLocation() throws UserMgmtException;
	
	/**
	 * @param tableName the spatialTable URI
	 * @return the individual spatial table data for the named table
	 */
	public IGeoLayers getLayers(String tableName) throws UserMgmtException;
	
	/**
	 * @param serviceIds list of IDs of all services for geo layer filtering
	 * @return the geo layers associated with IDs of given all services
	 */
	public IGeoLayers getLayers(List<String> serviceIds) throws UserMgmtException;
	
	
	/**
	 * @param tableName the spatialTable URI
	 * @return the individual table data for the named table
	 */
	public IGeoTables getTables(String tableName) throws UserMgmtException;

	
	/**
	 * @return the full available spatial extent
	 */
	public IGeoSpatialExtent getFullExtent() throws UserMgmtException;
	
	/**
	 * @param crs EPSG code
	 * @return the full available spatial extent transformed to the given CRS
	 */
	public IGeoSpatialExtent getFullExtent(String crs);
	
	/**
	 * @return the initial spatial extent of the current active user group
	 */
	public IGeoSpatialExtent getInitialExtent() throws UserMgmtException;
	
	/**
	 * @param crs EPSG code
	 * @return the initial spatial extent of the current active user group transformed to the given CRS
	 */
	public IGeoSpatialExtent getInitialExtent(String crs);
	
	/**
	 * @param printProfileID of the print profile which you want get the attributes from
	 * @return the attributes of the print profile associated with the ID
	 */
	public IPrintProfile getPrintProfile(String printProfileID) throws UserMgmtException;
	
	/**
	 * @param printProfileID of the print profile which you want get the attributes from
	 * @param group ID of the group which you want to get the attributes from
	 * @return the attributes of the print profile associated with the ID
	 */
	public IPrintProfile getPrintProfile(String printProfileID, String group) throws UserMgmtException;
	
	/**
	 * @return the attributes of the print profile of the currently active group
	 */
	public IPrintProfile getPrintProfile() throws UserMgmtException;
	
	/**
	 * @param key CLIENT_ID to identify the client used to access the web portal
	 * @return the Id of the requested client
	 */
	public String getClientId(String key);
	
	/**
	 * @return the Id of the current user group's client
	 */
	public String getClientId() throws UserMgmtException;
	
	/**
	 * Returns the application profile associated with the active group.
	 * @return application profile of active group
	 */
	public IGeoApplicationProfile getApplicationProfileOfActiveGroup() throws UserMgmtException;
	
	/**
	 * Returns all application profiles associated with groups of this token project.
	 * @return list of all application profiles associated with this project
	 */
	public List<IGeoApplicationProfile> getApplicationProfiles() throws UserMgmtException;
	
	/**
	 * Returns the access flags of the given role of the currently active group.
	 * @param roleID the ID of the role
	 * @return list of all access flags
	 */
	public List<String> getRoleAccessFlags(String roleID) throws UserMgmtException;
	
	/**
	 * @param client the client to which the templates belong
	 * @return list of denied Templates
	 */
	public List<IGeoTemplate> getDeniedTemplates(String client) throws UserMgmtException;
	
	/**
	 * @return list of denied MapviewNames
	 */
	public List<String> getNamesOfDeniedMapViews() throws UserMgmtException;
	
	/**
	 * @return list of denied BasemapView names
	 */
	public List<String> getNamesOfDeniedBasemapViews() throws UserMgmtException;
	
	/**
	 * @return the extended properties
	 */
	public IExtendedProperties getExtendedProperties() throws UserMgmtException;
	
	/**
	 * @return the extended properties
	 */
	public IExtendedProperties getExtendedProperties(String crs) throws UserMgmtException;
	
	/**
	 * @return the name of the default map view
	 */
	public String getNameOfDefaultMapView() throws UserMgmtException;
	
	/**
	 * @return the name of the default map view
	 */
	public String getNameOfDefaultMapView(String crs);
	
	
	
	
}

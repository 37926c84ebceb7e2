package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.access.layer.Layer;
import at.co.rensator.usermgmt.access.layer.LayerCollection;
import at.co.rensator.usermgmt.access.filter.QueryFilter;
import at.co.rensator.usermgmt.access.filter.SpatialExtent;
import at.co.rensator.usermgmt.application.ApplicationProfile;
import at.co.rensator.usermgmt.application.ApplicationRole;
import at.co.rensator.usermgmt.application.RoleInfo;
import at.co.rensator.usermgmt.tables.TableList;
import at.co.rensator.usermgmt.token.GroupProfile;
import at.co.rensator.usermgmt.token.UserGroups;
import at.co.rensator.usermgmt.cache.ObjectCache;
import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.itf.EGroupProperty;
import at.co.rensator.usermgmt.itf.EUserProperty;
import at.co.rensator.usermgmt.itf.IGeoApplicationProfile;
import at.co.rensator.usermgmt.itf.IGeoApplicationRole;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.IGeoTemplate;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of the object factories used for the data access of the UserManagement; optionally backed by an object
 * cache.
 */
public abstract class AbstractObjectFactory {


	/**
	 * Created in the constructor and set to null only by shutdown. flushCache, shutdown and
	 * isCaching check for null; getCacheInfo and markExternalCall go through isCaching.
	 */
	private ObjectCache cache;

	/**
	 * The owning user management.
	 */
	private final UserManagement userManagement;


	/**
	 * An ObjectCache object is always created here; whether caching is active is decided by the
	 * cache itself through isEnabled, not by this object existing.
	 */
	public AbstractObjectFactory(final UserManagement userManagement, final TimingReport tr,
			final CachingBean cachingBean) throws UserMgmtException {
		/**
		 * Create the object cache with the provided caching settings.
		 */
		this.cache = new ObjectCache(tr, cachingBean);
		this.userManagement = userManagement;
	}

	/**
	 * Shuts the cache down and drops the reference, so afterwards flushCache returns false and
	 * getCache returns null. A second call does nothing because the reference is already null.
	 */
	protected void shutdown() {
		if (cache != null) {
			cache.shutdown();
			cache = null;
		}
	}

	/**
	 * Discard the currently cached data.
	 *
	 * @return true if the cache was cleared; false if there is no cache.
	 */
	protected boolean flushCache() {
		// Unlike shutdown, this only empties the content and keeps the cache object for further
		// use.
		boolean done = false;
		if (cache != null) {
			cache.clear();
			done = true;
		}
		return done;
	}

	/**
	 * Tests whether the object accessors used cached data. <br/>
	 *
	 * @return true if cached data is currently used, false otherwise.
	 */
	protected boolean isCaching() {
		// Reports the cache's own enabled state, so an existing cache can still report that no
		// cached data is used; without a cache (after shutdown) no cached data is used.
		return cache != null && cache.isEnabled();
	}

	/**
	 * Get cache information.
	 *
	 * @returns context information about the current cache content
	 */
	String getCacheInfo() {
		// Without active caching a fixed text is returned instead of a description of the cache
		// contents.
		if (isCaching()) {
			return cache.describeContents();
		}
		return "ObjectFactory: NO CACHING USED!";
	}

	/**
	 * Mark the log output with an external call trace.
	 */
	void markExternalCall() {
		// The marker is written to the cache log only when caching is enabled; otherwise the call
		// does nothing.
		if (isCaching()) {
			cache.logCacheInfo("EXTERNAL CALL");
		}
	}


	/**
	 * Used by UserLoginImpl.changePassword with the login's user id as the first argument.
	 */
	public abstract boolean changePassword(String user, String sOldPassword, String sNewPassword)
			throws UserMgmtException;

	/**
	 * @param sUserName
	 *            the name of the user to log in
	 * @param password
	 *            the password of the user
	 * @return the user id and the user name; null if the user name and password do not match
	 */
	public abstract String[] getUserIdAndName(String sUserName, String password) throws UserMgmtException;

	/**
	 * @param sUserName
	 *            the name of the user that is wanted
	 * @return the user id and the user name; null if there is no such user
	 */
	public abstract String[] getUserIdAndName(String sUserName) throws UserMgmtException;

	/**
	 * Returns the project ID with the given project name.
	 *
	 * @param sProjectName
	 *            the name of the project
	 * @return String containing the ProjectID
	 */
	public abstract String getProjectIDByName(String sProjectName) throws UserMgmtException;

	/**
	 * Returns all project names to which the user has access.
	 *
	 * @param sUser
	 *            the user for which the project names are wanted
	 * @return String array containing the project names
	 */
	public abstract String[] getProjectNames(String sUser) throws UserMgmtException;

	/**
	 * Returns the names of the projects of the given groups (UserlessLogin.getProjectNames).
	 *
	 * @param groupNamesList
	 * @return String array containing the project names
	 * @throws UserMgmtException
	 */
	public abstract String[] getProjectNamesByGroups(List<String> groupNamesList) throws UserMgmtException;

	/**
	 * @param sUserName
	 *            the user for which the Project IDs are wanted
	 * @return String array containing the Project IDs
	 */
	public abstract String[] getProjectIDs(String sUserName) throws UserMgmtException;

	/**
	 * Returns a list of unique project IDs by a given groupNamesList.
	 *
	 * @param groupNamesList
	 * @return String array containing all unique project IDs of the given group names list.
	 * @throws UserMgmtException
	 */
	public abstract String[] getProjectIDsByGroups(List<String> groupNamesList) throws UserMgmtException;

	/**
	 * @param sProjectId
	 *            the project id for which all geo services are wanted
	 * @return List containing the geo services for the given project id
	 */
	public abstract List<IGeoService> getGeoServices(String sProjectId) throws UserMgmtException;

	/**
	 * Variant with a timing report; delegates to {@link #getGeoServices(String)}.
	 */
	public List<IGeoService> getGeoServices(TimingReport tr, String sProjectId) throws UserMgmtException {
		// The default ignores the timing report; a factory that records timings overrides this
		// variant.
		return this.getGeoServices(sProjectId);
	}

	/**
	 * @param sGroupId
	 *            the group for which the geo service access is wanted
	 * @return the map containing the geo services of the given group including the read and write access
	 */
	public abstract Map<IGeoService, Boolean> getGeoServiceAccess(String sGroupId) throws UserMgmtException;

	/**
	 *
	 * @param sGroupId
	 *            the group for which the map view access is wanted
	 * @param sProjectId
	 *            the project of the map views
	 * @return the map containing all map view names and their access for the given group and project
	 */
	public abstract Map<String, Boolean> getMapViewAccess(String sGroupId, String sProjectId) throws UserMgmtException;

	/**
	 * @param sGroupId
	 *            the group for which the basemap view access is wanted
	 * @param sProjectId
	 *            the project of the basemap views
	 * @return the map containing all basemap view names and their access for the given group and project
	 */
	public abstract Map<String, Boolean> getBasemapViewAccess(String sGroupId, String sProjectId) throws UserMgmtException;


	/**
	 * Returns the name of the map view with the given id.
	 *
	 * @param sMapViewId
	 *            the map view id
	 * @return not supported by default
	 */
	public String getMapViewName(String sMapViewId) throws UserMgmtException {
		/* not supported by default */
		throw UnsupportedApiException.notSupported();
	}

	/**
	 * Simply returns a user info text for a given user id.
	 */
	public abstract String getUserInfo(String sUserId);

	/**
	 *
	 * @param sProjectId
	 *            The project for which the config location is wanted
	 * @return the defined project config location
	 */
	public abstract String getProjectConfigLocation(String sProjectId) throws UserMgmtException;

	/**
	 * Returns a token for a given user id and project id
	 *
	 * @param sUser
	 *            contains the user name of which we want the token
	 * @param sProject
	 *            contains the project id for the which the token should be returned.
	 * @return the single user token
	 */
	public abstract IUserToken getToken(String sUser, String sProject) throws UserMgmtException;

	/**
	 * Returns a projectless token for a given user id.
	 *
	 * @param sUser
	 *            contains the user name of which we want the token
	 * @return the single user token
	 */
	public abstract IUserToken getProjectlessToken(String sUser) throws UserMgmtException;

	/**
	 *
	 * @param groupNamesList
	 * @param userName
	 *            The name of the user the token is for.
	 * @return the token for the given groups
	 * @throws UserMgmtException
	 */
	public abstract IUserToken getTokenByGroups(List<String> groupNamesList, String userName)
			throws UserMgmtException;

	/**
	 * Returns a user token by a list of groups.
	 *
	 * @param groupNamesList
	 * @param sCurrentProjectId
	 *            The current active project.
	 * @param user
	 *            the user for which the token is wanted
	 * @return The token, for the user with the given activeProject.
	 * @throws UserMgmtException
	 */
	public abstract IUserToken getTokenByGroupsAndProject(List<String> groupNamesList, String sCurrentProjectId, String user)
			throws UserMgmtException;

	/**
	 * Returns the login of a user for a given username and password
	 *
	 * @param sUserName
	 *            the user username for which the login is wanted
	 * @param password
	 *            the password of the user
	 * @return the user login
	 */
	public abstract UserLoginImpl getLogin(String sUserName, String password) throws UserMgmtException;

	/**
	 * Returns the login of a user.
	 *
	 * @param sUserId
	 *            the id of the user for which the login is wanted
	 * @return the user login
	 */
	public abstract UserLoginImpl getLoginByUserId(String sUserId) throws UserMgmtException;

	/**
	 * Returns the login for the passed groups.
	 *
	 * @param groupNamesList
	 *            the groups for which the login is wanted
	 * @param userName
	 *            the name of the user of the login
	 * @return the user login for the given groupNamesList.
	 */
	public abstract UserLoginImpl getLoginsByGroups(List<String> groupNamesList, String userName)
			throws UserMgmtException;

	/**
	 * Returns the layers of the given services with the access of a group.
	 *
	 * @param userId
	 *            the id of the user for which the layers are wanted
	 * @param groupId
	 *            the group whose access counts
	 * @param serviceIds
	 *            the services whose layers are wanted
	 * @return the layer collection with the access of the group
	 * @throws UserMgmtException
	 */
	public abstract LayerCollection getServiceLayers(String userId, String groupId, List<String> serviceIds)
			throws UserMgmtException;

	/**
	 * Returns the layer permissions of a given group for the given service.
	 *
	 * @param sServiceName
	 *            the service whose layers are wanted
	 * @param sGroupId
	 *            the group for which the permissions are wanted
	 * @return Collection containing the layers for the given group
	 * @throws UserMgmtException
	 */
	public abstract Collection<Layer> getLayerPermissions(String sServiceName, String sGroupId) throws UserMgmtException;

	/**
	 * @param sProjectId
	 *            the project id to get the group profile for
	 * @param sGroupId
	 *            the group for which the profile is wanted
	 * @return The profile of the group in the given project
	 * @throws UserMgmtException
	 */
	public abstract GroupProfile getGroupProfile(String sProjectId, String sGroupId) throws UserMgmtException;

	/**
	 * Variant with a timing report; delegates to {@link #getGroupProfile(String, String)}.
	 */
	public GroupProfile getGroupProfile(TimingReport tr, String sProjectId, String sGroupId) throws UserMgmtException {
		// The default ignores the timing report and calls the plain variant.
		return this.getGroupProfile(sProjectId, sGroupId);
	}

	/**
	 * Returns the print profile for a given id.
	 *
	 * @param printProfileId
	 *            the id for which the print profile is wanted
	 * @return the print profile
	 * @throws UserMgmtException
	 */
	public abstract PrintProfileImpl getPrintProfile(String printProfileId) throws UserMgmtException;

	/**
	 *
	 * @param extentId
	 *            the extent id for which the extent is wanted
	 * @return SpatialExtent-Object for the given extent id
	 */
	public abstract SpatialExtent getSpatialExtent(String extentId) throws UserMgmtException;

	/**
	 * Returns a fully initialized QueryFilter
	 *
	 * @param id
	 *            name of the query filter
	 * @return the query filter object
	 */
	public abstract QueryFilter getQueryFilter(String id) throws UserMgmtException;

	/**
	 * Returns the application profile for a given profile id.
	 *
	 * @param profileId
	 *            the id of the application profile that is wanted.
	 * @return ApplicationProfile with the given id
	 */
	public abstract ApplicationProfile getApplicationProfile(String profileId) throws UserMgmtException;

	/**
	 * Returns the GeoApplicationProfiles with the given ids.
	 *
	 * @param profileIds
	 *            contains the ids of the application profiles
	 * @return a Map containing the Application Profiles.
	 */
	public abstract Map<String, IGeoApplicationProfile> getApplicationProfiles(List<String> profileIds)
			throws UserMgmtException;

	/**
	 * Returns an ApplicationRole for the given id.
	 *
	 * @param arID
	 *            the id of the application role to get
	 * @param applicationId
	 *            the id of the application the role belongs to
	 * @return The ApplicationRole with the given arID
	 */
	public abstract ApplicationRole getApplicationRole(String arID, String applicationId) throws UserMgmtException;

	/**
	 * Variant with a timing report; delegates to {@link #getApplicationRole(String, String)}.
	 */
	public ApplicationRole getApplicationRole(TimingReport tr, String arID, String applicationId) throws UserMgmtException {
		// The default ignores the timing report and calls the plain variant.
		return this.getApplicationRole(arID, applicationId);
	}

	/**
	 * @param applicationIds
	 * @return Array containing the list of RoleInfos of the given string array
	 */
	public abstract RoleInfo[] getApplicationRoles(String[] applicationIds) throws UserMgmtException;

	/**
	 * Variant with a timing report; delegates to {@link #getApplicationRoles(String[])}.
	 */
	public RoleInfo[] getApplicationRoles(TimingReport tr, String[] applicationIds) throws UserMgmtException {
		// The default ignores the timing report and calls the plain variant.
		return this.getApplicationRoles(applicationIds);
	}

	/**
	 * Returns a list of application roles for the given role ids.
	 *
	 * @param roleIds
	 *            the ids of the roles that are wanted
	 * @return List containing the application roles for the given role ids
	 */
	public abstract List<IGeoApplicationRole> getApplicationRoles(List<String> roleIds) throws UserMgmtException;

	/**
	 * Returns the application profile ids of the given groups for a given user and a given project.
	 *
	 * @param sUser
	 *            the user for which the profile ids are wanted
	 * @param sProject
	 *            the project for which the profile ids are wanted
	 * @param groups
	 *            the groups whose application profiles are wanted
	 * @return Map containing the application profile id of each group, by group id
	 */
	public abstract Map<String, String> getApplicationProfileIds(TimingReport tr, String sUser, String sProject,
			UserGroups groups) throws UserMgmtException;

	/**
	 * @return String array containing all User Names available in the UserManagement.
	 */
	public abstract String[] getUserNames() throws UserMgmtException;

	/**
	 * Gets all Group Names available in the UserManagement.
	 *
	 * @return list of group names of all groups available.
	 */
	public abstract String[] getGroupNames() throws UserMgmtException;

	/**
	 * @return String array containing the Project Names of all projects available.
	 */
	public abstract String[] getProjectNamesAll() throws UserMgmtException;

	/**
	 * return a list of group names assigned to the project.
	 *
	 * @param sProjectId
	 *            the project whose assignments are wanted
	 * @return group names Array of the project
	 * @throws UserMgmtException
	 */
	public abstract String[] getGroupNames(String sProjectId) throws UserMgmtException;

	/**
	 * @param groupIds
	 * @return List containing all groups available for the given group ids
	 * @throws UserMgmtException
	 */
	public abstract List<IUserGroup> getGroups(List<String> groupIds) throws UserMgmtException;

	/**
	 * @return String array containing the IDs of all projects
	 */
	public abstract String[] getAllProjectIDs() throws UserMgmtException;

	/**
	 *
	 * @param sServiceName
	 *            the service the layer is linked to
	 * @param sLayerName
	 *            the layer for which the where clauses are wanted
	 * @return String array containing all where clauses of the given layer and service
	 */
	public abstract String[] getWhereClauses(String sServiceName, String sLayerName) throws UserMgmtException;

	/**
	 * Returns a description of a project.
	 *
	 * @param sProjectId
	 *            the project for which the description is wanted
	 * @return the defined project description
	 * @throws UserMgmtException
	 */
	public abstract String getProjectDescription(String sProjectId) throws UserMgmtException;

	/**
	 * Returns the project name for a project id.
	 *
	 * @param sProjectId
	 *            the id of the project
	 * @return String containing the project name
	 * @throws UserMgmtException
	 */
	public abstract String getProjectName(String sProjectId) throws UserMgmtException;

	/**
	 * Variant with a timing report; delegates to {@link #getProjectName(String)}.
	 */
	public String getProjectName(TimingReport tr, String sProjectId) throws UserMgmtException {
		return this.getProjectName(sProjectId);
	}

	/**
	 *
	 * @param projectId
	 *            the project for which the template access is wanted
	 * @param templateName
	 *            the template for which the access is wanted
	 * @return the map containing the templates for the given project including the read/write access
	 */
	public abstract Map<IGeoTemplate, Boolean> getTemplateAccess(String projectId, String templateName)
			throws UserMgmtException;

	/**
	 * Returns properties of a user. Not supported by default.
	 *
	 * @param userId
	 *            identifies the user
	 * @return an {@linkplain EnumMap} of properties as (key/value) pairs
	 * @throws UserMgmtException
	 */
	public EnumMap<EUserProperty, String> getUserProperties(String userId) throws UserMgmtException {
		// Optional API: this always throws unless a factory overrides it.
		throw UnsupportedApiException.notSupported();
	}

	/**
	 * Returns properties of a group. Not supported by default.
	 *
	 * @param groupId
	 *            identifies the group
	 * @return an {@linkplain EnumMap} of properties as (key/value) pairs
	 * @throws UserMgmtException
	 */
	public EnumMap<EGroupProperty, String> getGroupProperties(String groupId) throws UserMgmtException {
		// Optional API: this always throws unless a factory overrides it.
		throw UnsupportedApiException.notSupported();
	}

	/**
	 * Returns an array containing all groups assigned to the given user. Not supported by default.
	 *
	 * @param user
	 *            The user for which to resolve the user groups.
	 * @return An array containing the groups for the user.
	 * @throws UserMgmtException
	 */
	public IUserGroup[] getAllGroups(String user) throws UserMgmtException {
		// Optional API: this always throws unless a factory overrides it;
		// UserLoginImpl.getAllGroups reaches this default.
		throw UnsupportedApiException.notSupported();
	}

	/**
	 * Returns a list of query filters for the given service id and group ids.
	 *
	 * @param serviceId
	 *            The id of the service for which the query filters are queried.
	 * @param groupIds
	 *            The group ids.
	 * @return the query filters
	 * @throws UserMgmtException
	 */
	public abstract List<QueryFilter> getQueryFilters(String serviceId, List<String> groupIds) throws UserMgmtException;

	/**
	 * Returns a {@link TableList} for the given data source and group.
	 *
	 * @param dataSourceName
	 *            the data source
	 * @param groupId
	 * @return the prepared {@link TableList}
	 * @throws UserMgmtException
	 */
	public abstract TableList getTablesOf(String dataSourceName, String groupId) throws UserMgmtException;

	/**
	 * Returns all {@link QueryFilter}s with the passed {@code filterIds}.
	 *
	 * @param filterIds
	 *            The ids of the filters that are queried.
	 * @return the query filters
	 * @throws UserMgmtException
	 */
	public abstract List<QueryFilter> getQueryFiltersByIds(List<String> filterIds) throws UserMgmtException;

	/**
	 * Returns the last password time stamp of the user with the specified {@code id}.
	 *
	 * @param id
	 *            The unique user id / user name
	 * @return The password time stamp.
	 * @throws UserMgmtException
	 */
	public abstract long getPasswordTimestamp(String id) throws UserMgmtException;

	/**
	 * @return the instance of the user management.
	 */
	public UserManagement getUserManagement() {
		// The owner is fixed at construction and never changes.
		return this.userManagement;
	}

	/**
	 * Return the cache. Used internally by classes within the factory.
	 * 
	 * @return the cache or null if not defined.
	 */
	protected ObjectCache getCache() {
		// May be null after shutdown has shut the cache down.
		return this.cache;
	}


}

package at.co.rensator.usermgmt.token;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.ExtendedPropertiesImpl;
import at.co.rensator.usermgmt.UserlessLogin;
import at.co.rensator.usermgmt.access.AbstractGroupLoader;
import at.co.rensator.usermgmt.access.layer.LayerCollection;
import at.co.rensator.usermgmt.access.layer.LayerPermissions;
import at.co.rensator.usermgmt.application.ApplicationProfiles;
import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.config.ConfigEntry;
import at.co.rensator.usermgmt.geo.GeoServiceLoader;
import at.co.rensator.usermgmt.itf.EGroupProperty;
import at.co.rensator.usermgmt.itf.IExtendedProperties;
import at.co.rensator.usermgmt.itf.IGeoApplicationProfile;
import at.co.rensator.usermgmt.itf.IGeoLayers;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.IGeoSpatialExtent;
import at.co.rensator.usermgmt.itf.IGeoTables;
import at.co.rensator.usermgmt.itf.IGeoTemplate;
import at.co.rensator.usermgmt.itf.IPrintProfile;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.lookup.AccessLookup;
import at.co.rensator.usermgmt.lookup.PermissionLookup;
import at.co.rensator.usermgmt.tables.TableList;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Base class of the user tokens: what one user (or a set of groups) may use in one project.<br>
 * <br>
 * The token holds the user, the project (null for a project-less token), the user's groups in the project with
 * the active group, and the profile of each group in the project. The profile answers (extents, print profile,
 * client, default map view, extended properties) come from the profile of the active group; the permission
 * answers (services, templates, map views) are collected from the groups by the group loaders, which follow the
 * configured aggregation of user groups. Layers, tables and application profiles are built here from all groups;
 * a subclass narrows them to the groups its aggregation uses.
 */
public abstract class UserToken extends Accessible implements IUserToken {

    private static final Logger logger = LogUtils.logger;

    /** The back-reference to the factory for the actual database access. */
    private final AbstractObjectFactory objectFactory;

    private final UserIdentity user;

    /** The project of the token; null for a project-less token. */
    private final ConfigEntry project;

    private final UserGroups groups;

    private final List<GroupProfile> groupProfiles = new ArrayList<GroupProfile>();

    /**
     * @param objectFactory the factory for the database access
     * @param user the user of the token
     * @param project the project (id and name); null for a project-less token
     * @param userGroups the user's groups in the project
     * @param preferableGroups names of the groups to activate first, in this order; may be null
     * @param tr the timing report of the token's creation
     */
    UserToken(AbstractObjectFactory objectFactory, UserIdentity user, ConfigEntry project, UserGroups userGroups,
            String[] preferableGroups, TimingReport tr) throws UserMgmtException {
        this.objectFactory = objectFactory;
        this.user = user;
        this.project = project;
        this.groups = userGroups;
        tr.addEntry("Token of the user " + user.getName() + " (" + user.getId() + "), project " + getProjectName()
                + " (" + getProjectID() + "), groups " + LogUtils.listToString(userGroups.getNames()));
        activatePreferableGroup(preferableGroups);
        loadGroupProfiles(tr);
    }

    /**
     * Activates the first of the preferable groups that the token has, else the first group.
     */
    private void activatePreferableGroup(String[] preferableGroups) {
        if (preferableGroups != null) {
            for (String name : preferableGroups) {
                String id = groups.getIdByName(name);
                if (id != null) {
                    groups.setActiveGroupId(id);
                    return;
                }
            }
        }
        if (!groups.isEmpty()) {
            groups.setActiveGroupId(groups.getGroupAt(0).getId());
        }
    }

    /**
     * Reads the profile of each group in the project; a project-less token has none.
     */
    private void loadGroupProfiles(TimingReport tr) throws UserMgmtException {
        if (project == null) {
            return;
        }
        for (IUserGroup group : groups) {
            GroupProfile profile = objectFactory.getGroupProfile(tr, getProjectID(), group.getId());
            if (profile != null) {
                groupProfiles.add(profile);
            }
        }
    }

    // --------------------------------------------------------------------------
    // Members used by the subclasses, the group loaders and the application profiles
    // --------------------------------------------------------------------------

    /**
     * @return the factory for the database access
     */
    public AbstractObjectFactory getService() {
        return objectFactory;
    }

    /**
     * @return all groups of the token
     */
    protected UserGroups getGroups() {
        return groups;
    }

    /**
     * @return the id of the active group; null if no group is active
     */
    public String getActiveGroupId() {
        return groups.getActiveGroupId();
    }

    protected boolean hasNoGroupProfiles() {
        return groupProfiles.isEmpty();
    }

    protected Iterator<GroupProfile> groupProfileIterator() {
        return Collections.unmodifiableList(groupProfiles).iterator();
    }

    /**
     * @throws UserMgmtException if no group is active
     */
    protected void requireActiveGroup() throws UserMgmtException {
        if (groups.hasNoActiveGroup()) {
            throw new UserMgmtException("No active group in the token of the user '" + getUserName() + "', project '"
                    + getProjectName() + "'");
        }
    }

    /**
     * Merges the table permissions that the given groups hold on the tables of a data source.
     *
     * @param dataSourceName the name of the data source
     * @param userGroups the groups whose permissions count
     * @return the tables with the permissions
     */
    protected TableList resolveRoleAccess(String dataSourceName, UserGroups userGroups) throws UserMgmtException {
        TableList tables = null;
        for (IUserGroup group : userGroups) {
            TableList groupTables = objectFactory.getTablesOf(dataSourceName, group.getId());
            if (tables == null) {
                tables = groupTables;
            } else {
                tables.mergeFrom(groupTables);
            }
        }
        return (tables == null) ? new TableList(getUserName(), null) : tables;
    }

    /**
     * @param userGroups the groups whose application profiles count
     * @return the application profiles of the given groups
     */
    protected ApplicationProfiles applicationProfilesFor(UserGroups userGroups) throws UserMgmtException {
        return new ApplicationProfiles(this, userGroups);
    }

    /**
     * Collects the layers of the given services with the permissions of the given groups.
     *
     * @param serviceIds the services whose layers are wanted
     * @param userGroups the groups whose permissions count
     * @return the layers
     */
    protected LayerCollection buildLayers(List<String> serviceIds, UserGroups userGroups) throws UserMgmtException {
        LayerCollection layers = null;
        for (IUserGroup group : userGroups) {
            LayerCollection groupLayers = objectFactory.getServiceLayers(getUserId(), group.getId(), serviceIds);
            if (groupLayers == null) {
                continue;
            }
            if (layers == null) {
                // the factory's (cached) collection stays as it is: syncPermissions works on copies of its entries
                layers = (LayerCollection) groupLayers.clone();
            } else {
                layers.mergeLayers(groupLayers);
            }
        }
        if (layers == null) {
            return new LayerCollection(getUserName(), null);
        }
        LayerPermissions.syncPermissions(layers);
        return layers;
    }

    /**
     * @param dataSourceName the name of the data source
     * @return the tables of the data source with the permissions of the token's groups
     */
    public abstract TableList getTablesOf(String dataSourceName) throws UserMgmtException;

    /**
     * @return the profile of the active group; null if the token has none for it
     */
    private GroupProfile activeProfile() {
        return profileOf(getActiveGroupId());
    }

    private GroupProfile profileOf(String groupId) {
        for (GroupProfile profile : groupProfiles) {
            if (profile.getId().equalsIgnoreCase(groupId)) {
                return profile;
            }
        }
        return null;
    }

    // --------------------------------------------------------------------------
    // IUserToken
    // --------------------------------------------------------------------------

    @Override
    public String getUserId() {
        return user.getId();
    }

    @Override
    public String getUserName() {
        return user.getName();
    }

    @Override
    public IUserLogin getUserLogin() throws UserMgmtException {
        // a token made from group names has the role-based user, whose login is made from the groups
        if (UserlessLogin.ROLE_BASED_USER_GUID.equals(getUserId())) {
            return objectFactory.getLoginsByGroups(getNamesOfAllGroups(), getUserName());
        }
        return objectFactory.getLoginByUserId(getUserId());
    }

    @Override
    public List<IGeoService> getServices() throws UserMgmtException {
        return new GeoServiceLoader(this).getServices();
    }

    @Override
    public List<IGeoService> getDeniedServices() throws UserMgmtException {
        return new GeoServiceLoader(this).getDeniedServices();
    }

    @Override
    public String getUserInfo() {
        return objectFactory.getUserInfo(getUserId());
    }

    @Override
    public void setNameOfActiveGroup(String name) {
        groups.setActiveGroupId(groups.getIdByName(name));
    }

    @Override
    public List<String> getIdentifiersOfAllGroups() {
        return groups.getIds();
    }

    @Override
    public List<String> getNamesOfAllGroups() {
        return groups.getNames();
    }

    @Override
    public List<IUserGroup> getAllGroups() {
        List<IUserGroup> all = new ArrayList<IUserGroup>();
        for (IUserGroup group : groups) {
            all.add(group);
        }
        return all;
    }

    @Override
    public String getProjectName() {
        return (project == null) ? null : project.getName();
    }

    @Override
    public String getProjectID() {
        return (project == null) ? null : project.getIdentifier();
    }

    @Override
    public synchronized String getProjectDescription() throws UserMgmtException {
        if (project == null) {
            return null;
        }
        if (project.isDescriptionEmpty()) {
            project.setDescription(objectFactory.getProjectDescription(getProjectID()));
        }
        return project.getDescription();
    }

    @Override
    public synchronized String getProjectConfigLocation() throws UserMgmtException {
        if (project == null) {
            return null;
        }
        if (project.isConfigFileLocationEmpty()) {
            project.setConfigFileLocation(objectFactory.getProjectConfigLocation(getProjectID()));
        }
        return project.getConfigFileLocation();
    }

    @Override
    public IGeoLayers getLayers(String serviceId) throws UserMgmtException {
        return getLayers(Collections.singletonList(serviceId));
    }

    @Override
    public synchronized IGeoLayers getLayers(List<String> serviceIds) throws UserMgmtException {
        return buildLayers(serviceIds, getGroups());
    }

    @Override
    public IGeoTables getTables(String dataSourceName) throws UserMgmtException {
        return getTablesOf(dataSourceName);
    }

    @Override
    public IGeoSpatialExtent getFullExtent() throws UserMgmtException {
        requireActiveGroup();
        GroupProfile profile = activeProfile();
        return (profile == null) ? null : objectFactory.getSpatialExtent(profile.getFullExtentId());
    }

    /**
     * The user management keeps the extents without a coordinate reference system, so the extent is returned
     * as it is stored.
     */
    @Override
    public IGeoSpatialExtent getFullExtent(String crs) {
        try {
            return getFullExtent();
        } catch (UserMgmtException e) {
            logger.error("Getting the full extent failed: " + e);
            return null;
        }
    }

    @Override
    public IGeoSpatialExtent getInitialExtent() throws UserMgmtException {
        requireActiveGroup();
        GroupProfile profile = activeProfile();
        return (profile == null) ? null : objectFactory.getSpatialExtent(profile.getInitialExtentId());
    }

    /**
     * The user management keeps the extents without a coordinate reference system, so the extent is returned
     * as it is stored.
     */
    @Override
    public IGeoSpatialExtent getInitialExtent(String crs) {
        try {
            return getInitialExtent();
        } catch (UserMgmtException e) {
            logger.error("Getting the initial extent failed: " + e);
            return null;
        }
    }

    @Override
    public IPrintProfile getPrintProfile(String printProfileID) throws UserMgmtException {
        return objectFactory.getPrintProfile(printProfileID);
    }

    /**
     * @return the print profile if the profile of the given group uses it, else null
     */
    @Override
    public IPrintProfile getPrintProfile(String printProfileID, String group) throws UserMgmtException {
        GroupProfile profile = profileOf(group);
        if (profile == null || !StringUtils.equals(printProfileID, profile.getPrintProfileId())) {
            return null;
        }
        return objectFactory.getPrintProfile(printProfileID);
    }

    @Override
    public IPrintProfile getPrintProfile() throws UserMgmtException {
        requireActiveGroup();
        GroupProfile profile = activeProfile();
        return (profile == null) ? null : objectFactory.getPrintProfile(profile.getPrintProfileId());
    }

    /**
     * @param groupId the id of the group
     * @return the id of the client of the given group; null if the token has no profile for the group
     */
    @Override
    public String getClientId(String groupId) {
        GroupProfile profile = profileOf(groupId);
        return (profile == null) ? null : profile.getClientId();
    }

    @Override
    public String getClientId() throws UserMgmtException {
        requireActiveGroup();
        return getClientId(getActiveGroupId());
    }

    @Override
    public IGeoApplicationProfile getApplicationProfileOfActiveGroup() throws UserMgmtException {
        requireActiveGroup();
        return applicationProfilesFor(getGroups()).getProfileOfActiveGroup();
    }

    @Override
    public List<IGeoApplicationProfile> getApplicationProfiles() throws UserMgmtException {
        return applicationProfilesFor(getGroups()).getProfiles();
    }

    @Override
    public List<String> getRoleAccessFlags(String applicationName) throws UserMgmtException {
        return applicationProfilesFor(getGroups()).getRoleAccessFlags(applicationName);
    }

    @Override
    public List<IGeoTemplate> getDeniedTemplates(final String serviceId) throws UserMgmtException {
        // the templates denied to the groups, those of the service and those of no service; the service id is
        // captured before the loader's constructor runs the queries
        return new AbstractGroupLoader<IGeoTemplate>(this) {
            @Override
            protected Map<IGeoTemplate, Boolean> queryAccess(AbstractObjectFactory factory, String groupId,
                    String projectId) throws UserMgmtException {
                return factory.getTemplateAccess(serviceId, groupId);
            }
        }.getItems();
    }

    @Override
    public List<String> getNamesOfDeniedMapViews() throws UserMgmtException {
        return new AccessLookup(this).getItems();
    }

    @Override
    public List<String> getNamesOfDeniedBasemapViews() throws UserMgmtException {
        return new PermissionLookup(this).getItems();
    }

    @Override
    public IExtendedProperties getExtendedProperties() throws UserMgmtException {
        requireActiveGroup();
        GroupProfile profile = activeProfile();
        EnumMap<EGroupProperty, String> groupProperties = (profile == null)
                ? objectFactory.getGroupProperties(getActiveGroupId()) : profile.getGroupContactData();
        return new ExtendedPropertiesImpl(groupProperties, objectFactory.getUserProperties(getUserId()));
    }

    /**
     * The properties do not depend on a coordinate reference system.
     */
    @Override
    public IExtendedProperties getExtendedProperties(String crs) throws UserMgmtException {
        return getExtendedProperties();
    }

    @Override
    public String getNameOfDefaultMapView() throws UserMgmtException {
        requireActiveGroup();
        GroupProfile profile = activeProfile();
        if (profile == null || profile.getMapViewId() == null) {
            return null;
        }
        return objectFactory.getMapViewName(profile.getMapViewId());
    }

    /**
     * The name of a map view does not depend on a coordinate reference system.
     */
    @Override
    public String getNameOfDefaultMapView(String crs) {
        try {
            return getNameOfDefaultMapView();
        } catch (UserMgmtException e) {
            logger.error("Getting the default map view failed: " + e);
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("user: ").append(getUserName()).append(" (").append(getUserId()).append(")");
        sb.append(", project: ").append(getProjectName()).append(" (").append(getProjectID()).append(")");
        sb.append(", ").append(groups.toString());
        return sb.toString();
    }
}

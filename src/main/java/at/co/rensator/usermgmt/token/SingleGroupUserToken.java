/*
 * Builds a user token that reports all of the user's groups as distinct, but resolves layers,
 * tables, application profiles and role flags only for the active group. Each of those calls
 * builds a fresh one-group UserGroups through activeGroupOnly, reading the active group id anew
 * every time.
 */
package at.co.rensator.usermgmt.token;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.config.ConfigEntry;
import at.co.rensator.usermgmt.tables.TableList;
import at.co.rensator.usermgmt.itf.IGeoApplicationProfile;
import at.co.rensator.usermgmt.itf.IGeoLayers;
import at.co.rensator.usermgmt.itf.IGeoTables;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.List;

public class SingleGroupUserToken extends UserToken {

    SingleGroupUserToken(AbstractObjectFactory objectFactory, UserIdentity user, ConfigEntry project, UserGroups userGroups, String[] preferableGroups, TimingReport tr) throws UserMgmtException {
        super(objectFactory, user, project, userGroups, preferableGroups, tr);
    }

    @Override
    public List<String> getNamesOfGroupsWithDistinctProfiles() {
        return getNamesOfAllGroups();
    }

    @Override
    public List<IUserGroup> getGroupsWithDistinctProfiles() {
        return getAllGroups();
    }

    @Override
    public synchronized IGeoLayers getLayers(final List<String> serviceIds) throws UserMgmtException {
        return buildLayers(serviceIds, activeGroupOnly());
    }

    @Override
    public synchronized TableList getTablesOf(final String dataSourceName) throws UserMgmtException {
        return resolveRoleAccess(dataSourceName, activeGroupOnly());
    }

    // groups reduced to the active group
    private  UserGroups activeGroupOnly() {
       // The new set holds only the active group, and its own active group id is left null.
       // getGroupById throws IllegalArgumentException when the active id is null or matches no
       // group, since equalsIgnoreCase(null) is false.
       UserGroups activeGroup =  new UserGroups();
       activeGroup.addGroup(getGroups().getGroupById(getGroups().getActiveGroupId()));
       return activeGroup;
    }

    @Override
    public IGeoApplicationProfile getApplicationProfileOfActiveGroup() throws UserMgmtException {
        // This is the only method here that calls requireActiveGroup before building the reduced
        // set.
        requireActiveGroup();
        return applicationProfilesFor(activeGroupOnly()).getProfileOfActiveGroup();
    }

    @Override
    public List<IGeoApplicationProfile> getApplicationProfiles() throws UserMgmtException {
        return applicationProfilesFor(activeGroupOnly()).getProfiles();
    }

    @Override
    public List<String> getRoleAccessFlags(String applicationName) throws UserMgmtException {
        return applicationProfilesFor(activeGroupOnly()).getRoleAccessFlags(applicationName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("USERTOKEN (WITHOUT aggregation of permissions)");
        sb.append(" ").append(super.toString());
        return sb.toString();
    }

    @Override
    public IGeoTables getTables(String dataSourceName) throws UserMgmtException {
        // Delegates to getTablesOf, so it takes the same lock and uses the same active-group-only
        // view.
        return getTablesOf(dataSourceName);
    }
}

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

    SingleGroupUserToken(AbstractObjectFactory objectFactory, UserIdentity userIdentityAccessor, ConfigEntry user, UserGroups userGroups, String[] preferableGroups, TimingReport tr) throws UserMgmtException {
        super(objectFactory, userIdentityAccessor, user, userGroups, preferableGroups, tr);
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
    public synchronized IGeoLayers getLayers(final List<String> orderLayersBy) throws UserMgmtException {
        return buildLayers(orderLayersBy, activeGroupOnly());
    }

    @Override
    public synchronized TableList getTablesOf(final String aliasPrefix) throws UserMgmtException {
        return resolveRoleAccess(aliasPrefix, activeGroupOnly());
    }

    // groups reduced to the active group
    private  UserGroups activeGroupOnly() {
       UserGroups x =  new UserGroups();
       x.addGroup(getGroups().getGroupById(getGroups().getActiveGroupId()));
       return x;
    }

    @Override
    public IGeoApplicationProfile getApplicationProfileOfActiveGroup() throws UserMgmtException {
        requireActiveGroup();
        return applicationProfilesFor(activeGroupOnly()).getProfileOfActiveGroup();
    }

    @Override
    public List<IGeoApplicationProfile> getApplicationProfiles() throws UserMgmtException {
        return applicationProfilesFor(activeGroupOnly()).getProfiles();
    }

    @Override
    public List<String> getRoleAccessFlags(String flags) throws UserMgmtException {
        return applicationProfilesFor(activeGroupOnly()).getRoleAccessFlags(flags);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("USERTOKEN (WITHOUT aggregation of permissions)");
        sb.append(" ").append(super.toString());
        return sb.toString();
    }

    @Override
    public IGeoTables getTables(String tableFilter) throws UserMgmtException {
        return getTablesOf(tableFilter);
    }
}

/*
 * Builds user tokens from a list of group ids: the ids are checked, the groups are loaded through
 * the database object factory, and a token class is chosen. createToken always makes an
 * aggregating token without a project. createTokenForUser looks up the project name and chooses
 * the token class by the configured aggregation mode.
 */
package at.co.rensator.usermgmt.token;

import at.co.rensator.usermgmt.config.ConfigEntry;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.List;

public class UserTokenFactory {

    private UserTokenFactory() {
    }


    public static IUserToken createToken(DatabaseObjectFactory databaseObjectFactory, UserIdentity user, List<String> groupIds, TimingReport timingReport) throws UserMgmtException {
        // Checked before any database call, so a null or empty list fails at once with
        // IllegalArgumentException.
        validateGroupIds(groupIds);
        UserGroups userGroups = buildGroups(databaseObjectFactory, groupIds);
        return new AggregatedUserToken2(databaseObjectFactory, user, null, userGroups, null, timingReport);
    }


    public static IUserToken createTokenForUser(DatabaseObjectFactory databaseObjectFactory, UserIdentity user,  String projectId, List<String> groupIds, TimingReport tr) throws UserMgmtException {
        validateGroupIds(groupIds);
        ConfigEntry project = new ConfigEntry(projectId, databaseObjectFactory.getProjectName(projectId));
        UserGroups userGroups = buildGroups(databaseObjectFactory, groupIds);
        // Only USE_ALL_USER_GROUPS yields the aggregating token; any other mode yields the
        // single-group token.
        if (databaseObjectFactory.getUserManagement().getAggregationOfUserGroups() == EAggregationOfUserGroups.USE_ALL_USER_GROUPS){
            return new AggregatedUserToken2(databaseObjectFactory, user, project, userGroups, null, tr);
        } else {
            return new SingleGroupUserToken(databaseObjectFactory, user, project, userGroups, null, tr);
        }
    }

    private static UserGroups buildGroups(DatabaseObjectFactory databaseObjectFactory, List<String> groupIds) throws UserMgmtException {
        UserGroups userGroups = new UserGroups();
        // Groups keep the order in which getGroups yields them. That order decides which group the
        // aggregating token falls back to.
        databaseObjectFactory.getGroups(groupIds).forEach(userGroups::addGroup);
        return userGroups;
    }

    private static void validateGroupIds(List<String> groupIds) {
        if (groupIds == null) throw new IllegalArgumentException("group identifiers argument cannot be null");
        if (groupIds.isEmpty()) throw new IllegalArgumentException("group identifiers argument cannot be empty");
    }
}

/*
 * Builds a user token that narrows the user's groups to those whose complete profiles are not
 * covered by another group's profile, while table access is still resolved over every group. The
 * constructor passes all inputs to UserToken and then runs collectDistinctGroups once. Only that
 * method fills distinctGroups, and the two distinct-profile getters read it. Each reduction step
 * is written to its own TimingReport, which is logged when it closes.
 */
package at.co.rensator.usermgmt.token;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.config.ConfigEntry;
import at.co.rensator.usermgmt.tables.TableList;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class AggregatedUserToken2 extends UserToken {

    /**
     * Stays empty when the user has no group profiles, so both distinct-profile getters then
     * return empty lists.
     */
    private UserGroups distinctGroups = new UserGroups();

    AggregatedUserToken2(AbstractObjectFactory objectFactory, UserIdentity user, ConfigEntry project, UserGroups userGroups, String[] preferableGroups, TimingReport tr) throws UserMgmtException {
        super(objectFactory, user, project, userGroups, preferableGroups, tr);
        // Field initializers run after the super constructor returns, so distinctGroups already
        // exists when it is filled here.
        collectDistinctGroups();
    }

    private void collectDistinctGroups() {
        final TimingReport report = new TimingReport("Create user groups with distinct profiles");
        try {
            // Returning early leaves distinctGroups empty, and the report is raised to WARN so
            // this case is logged at that level.
            if (hasNoGroupProfiles()) {
                report.setLevelWarn();
                report.addEntry("No group profiles for the user '" + getUserName() + "', project '" + getProjectName() + "'");
                return;
            }
            report.addEntry("create groups with distinct extents (initial, full) and print profile");
            report.changeIndent(true);
            // The inner finally gives the indent level back even when the loop throws, before the
            // outer finally logs the report.
            try {
                    List<GroupProfile> distinctProfiles = new ArrayList<GroupProfile>();
                Iterator<GroupProfile> it = groupProfileIterator();
                while (it.hasNext()) {
                    GroupProfile profile = it.next();
                    // Incomplete profiles are only logged; they are never compared or kept.
                    if (profile.isComplete()) {
                        boolean useProfile = true;
                        Iterator<GroupProfile> distinctIterator = distinctProfiles.iterator();
                        while (distinctIterator.hasNext()) {
                            final GroupProfile distinctProfile = distinctIterator.next();
                            // Only kept profiles for which compareWith returns 0 are checked for
                            // containment. Any other result leaves useProfile true, so a profile
                            // unlike all kept ones is added.
                            if (distinctProfile.compareWith(profile) != 0) {
                                continue;
                            }
                            // keep only the profile that contains the other one
                            if (distinctProfile.matchesProperties(profile)) {
                                report.addEntry("Another group profile contains the contact data from " + profile.toString());
                                useProfile = false;
                                break;
                            }
                            // Example: the kept list is [A] and B arrives. A.compareWith(B) is 0,
                            // and A does not match B's properties but B matches A's. A is removed
                            // and B is added, giving [B].
                            if (profile.matchesProperties(distinctProfile)) {
                                useProfile = true;
                                report.addEntry("Another group profile contains the contact data from " + distinctProfile.toString());
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException. The break means at most one
                                // kept profile is replaced for each incoming profile.
                                distinctIterator.remove();
                                break;
                            }
                            // Logged once for each kept profile that compares as 0 where neither
                            // profile matches the other's properties; the scan then goes on.
                            report.addEntry("Can use the project with groups defining different contact data.");
                        }
                        if (useProfile) {
                            distinctProfiles.add(profile);
                        }
                    } else {
                        report.addEntry("No valid group profile in " + profile.toString());
                    }
                }
                // When no complete profile was kept, the first group in getGroups() order is used.
                if (distinctProfiles.isEmpty()) {
                    distinctGroups.addGroup(getGroups().getGroupAt(0));
                    report.addEntry("No group defined with valid profile. Keeping the first one: " + getGroups().getGroupAt(0).getName());
                } else {
                    // Maps each kept profile id back to its group, in kept order. getGroupById
                    // throws IllegalArgumentException for an id that matches no group.
                    for (int i = 0; i < distinctProfiles.size(); i++) {
                        String id = distinctProfiles.get(i).getId();
                        distinctGroups.addGroup(getGroups().getGroupById(id));
                    }
                    report.addEntry("found the distinct groups " + getNamesOfGroupsWithDistinctProfiles().toString());
                }
            } finally {
                    report.changeIndent(false);
            }
        } finally {
            report.close();
        }
    }

    @Override
    public List<String> getNamesOfGroupsWithDistinctProfiles() {
        // Either branch returns a new list, so callers can change it without touching
        // distinctGroups.
        if (distinctGroups.isEmpty()) {
            // used in cases when the groups have no profiles.
            return new ArrayList<>();
        }
        return distinctGroups.getNames();
    }

    @Override
    public List<IUserGroup> getGroupsWithDistinctProfiles() {
        if (distinctGroups.isEmpty()) {
            return new ArrayList<>();
        }
        return StreamSupport.stream(distinctGroups.spliterator(), false).collect(Collectors.toList());
    }

    @Override
    public synchronized TableList getTablesOf(final String dataSourceName) throws UserMgmtException {
        // Passes all of the user's groups to resolveRoleAccess, not only the distinct ones.
        return resolveRoleAccess(dataSourceName, getGroups());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("USERTOKEN (WITH aggregation of permissions)");
        sb.append(" ").append(super.toString());
        return sb.toString();
    }
}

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

    private UserGroups distinctGroups = new UserGroups();

    AggregatedUserToken2(AbstractObjectFactory objectFactory, UserIdentity userIdentityAccessor, ConfigEntry user, UserGroups userGroups, String[] preferableGroups, TimingReport tr) throws UserMgmtException {
        super(objectFactory, userIdentityAccessor, user, userGroups, preferableGroups, tr);
        collectDistinctGroups();
    }

    private void collectDistinctGroups() {
        final TimingReport pr = new TimingReport("Create user groups with distinct profiles");
        try {
            if (hasNoGroupProfiles()) {
                pr.setLevelWarn();
                pr.addEntry("No group profiles for the user '" + getUserName() + "', project '" + getProjectName() + "'");
                return;
            }
            pr.addEntry("create groups with distinct extents (initial, full) and print profile");
            pr.changeIndent(true);
            try {
                    List<GroupProfile> set = new ArrayList<GroupProfile>();
                Iterator<GroupProfile> it = groupProfileIterator();
                while (it.hasNext()) {
                    GroupProfile x = it.next();
                    if (x.isComplete()) {
                        boolean useInSet = true;
                        Iterator<GroupProfile> setIterator = set.iterator();
                        while (setIterator.hasNext()) {
                            final GroupProfile el = setIterator.next();
                            if (el.compareWith(x) != 0) {
                                continue;
                            }
                            // keep only the profile that contains the other one
                            if (el.matchesProperties(x)) {
                                pr.addEntry("Another group profile contains the contact data from " + x.toString());
                                useInSet = false;
                                break;
                            }
                            if (x.matchesProperties(el)) {
                                useInSet = true;
                                pr.addEntry("Another group profile contains the contact data from " + el.toString());
                                setIterator.remove();
                                break;
                            }
                            pr.addEntry("Can use the project with groups defining different contact data.");
                        }
                        if (useInSet) {
                            set.add(x);
                        }
                    } else {
                        pr.addEntry("No valid group profile in " + x.toString());
                    }
                }
                if (set.isEmpty()) {
                    distinctGroups.addGroup(getGroups().getGroupAt(0));
                    pr.addEntry("No group defined with valid profile. Keeping the first one: " + getGroups().getGroupAt(0).getName());
                } else {
                    for (int i = 0; i < set.size(); i++) {
                        String id = set.get(i).getId();
                        distinctGroups.addGroup(getGroups().getGroupById(id));
                    }
                    pr.addEntry("found the distinct groups " + getNamesOfGroupsWithDistinctProfiles().toString());
                }
            } finally {
                    pr.changeIndent(false);
            }
        } finally {
            pr.close();
        }
    }

    @Override
    public List<String> getNamesOfGroupsWithDistinctProfiles() {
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
    public synchronized TableList getTablesOf(final String aliasPrefix) throws UserMgmtException {
        return resolveRoleAccess(aliasPrefix, getGroups());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("USERTOKEN (WITH aggregation of permissions)");
        sb.append(" ").append(super.toString());
        return sb.toString();
    }
}

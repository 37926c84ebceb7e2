/*
 * Holds a user's groups in insertion order, together with the id of the active group. It offers
 * lookups by id, name and position. Name and id lookups ignore case and return the first match.
 * The active id is stored apart from the list and is never checked against it.
 */
package at.co.rensator.usermgmt.token;

import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class UserGroups implements Iterable<IUserGroup> {
    private List<IUserGroup> groups = new ArrayList<IUserGroup>();
    private String activeGroupId;

    @Override
    public Iterator<IUserGroup> iterator() {
        // Hands out the list's own iterator, so remove() through it changes this set.
        return groups.iterator();
    }

    /**
     * Returns null when no name matches, whereas getGroupById throws.
     */
    public String getIdByName(String groupName) {
        for (IUserGroup group: groups) {
            if (group.getName().equalsIgnoreCase(groupName)) {
                return group.getId();
            }
        }
        return null;
    }

    public String getNameById(String id) {
        for (IUserGroup group: groups) {
            if (group.getId().equalsIgnoreCase(id)) {
                return group.getName();
            }
        }
        return null;
    }

    /**
     * Any value is accepted, including null or an id that matches no group; hasNoActiveGroup
     * reports the null case.
     */
    public void setActiveGroupId(String activeGroupId) {
        this.activeGroupId = activeGroupId;
    }

    public String getActiveGroupId() {
        return activeGroupId;
    }

    public boolean hasNoActiveGroup() {
        return activeGroupId == null;
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    public void sortGroups() {
        // Compiles only because IUserGroup is Comparable, so the resulting order is whatever its
        // compareTo defines.
        Collections.sort(this.groups);
    }

    public void addGroup(IUserGroup group) {
        groups.add(group);
    }

    public List<String> getIds() {
        List<String> ids = new ArrayList<String>();
        for (IUserGroup group: groups) {
            ids.add(group.getId());
        }
        return ids;
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<String>();
        for (IUserGroup group: groups) {
            names.add(group.getName());
        }
        return names;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("identifierOfActiveGroup: ").append(activeGroupId);
        sb.append(", userGroups: ").append(LogUtils.listToString(this.groups));
        return sb.toString();
    }

    public IUserGroup getGroupAt(int index) {
        // A negative index passes this check but still fails in ArrayList.get with
        // IndexOutOfBoundsException.
        if (index >= groups.size()) {
            throw new IndexOutOfBoundsException();
        }
        return groups.get(index);
    }

    public IUserGroup getGroupById(String id) {
        // Example: id "abc" finds a group with id "ABC". An unknown or null id ends in
        // IllegalArgumentException.
        Optional<IUserGroup> group = groups.stream().filter(g -> g.getId().equalsIgnoreCase(id)).findFirst();
        if (group.isPresent()) {
            return group.get();
        } else {
            throw new IllegalArgumentException("unknown group id: " + id);
        }
    }

    public int size() {
        return groups.size();
    }

}

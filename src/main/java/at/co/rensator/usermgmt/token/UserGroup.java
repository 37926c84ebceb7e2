package at.co.rensator.usermgmt.token;

import at.co.rensator.usermgmt.itf.IUserGroup;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A user group as read from the user management: its id, name, description and the id of its client.
 * Groups are ordered by name.
 */
public final class UserGroup implements IUserGroup {

    private final String id;
    private final String name;
    private final String description;
    private final String clientId;

    private UserGroup(String id, String name, String description, String clientId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.clientId = clientId;
    }

    /**
     * Creates a user group.
     *
     * @param id the group id
     * @param name the group name
     * @param description the group description
     * @param clientId the id of the group's client
     * @return the group
     */
    public static UserGroup create(String id, String name, String description, String clientId) {
        return new UserGroup(id, name, description, clientId);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public int compareTo(IUserGroup other) {
        // by name, a missing name first
        return ObjectUtils.compare(name, other.getName());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GROUP name: ").append(name).append(" (").append(id).append(")");
        return sb.toString();
    }
}

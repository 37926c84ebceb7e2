package at.co.rensator.usermgmt.token;

import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.EGroupProperty;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The profile of a group in a project: the group's client, the print profile, the full and the initial
 * spatial extent, the default map view and the group's contact data. Kept in the object cache by project and
 * group.
 */
public class GroupProfile extends Accessible {

    private final String projectId;
    private final String groupId;
    private final String clientId;
    private final String printProfileId;
    private final String fullExtentId;
    private final String initialExtentId;
    private String mapViewId;
    private EnumMap<EGroupProperty, String> groupContactData = new EnumMap<EGroupProperty, String>(EGroupProperty.class);

    public GroupProfile(String projectId, String groupId, String clientId, String printProfileId, String fullExtentId,
            String initialExtentId) {
        this.projectId = projectId;
        this.groupId = groupId;
        this.clientId = clientId;
        this.printProfileId = printProfileId;
        this.fullExtentId = fullExtentId;
        this.initialExtentId = initialExtentId;
    }

    /**
     * @return the id of the group
     */
    public String getId() {
        return groupId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPrintProfileId() {
        return printProfileId;
    }

    public String getFullExtentId() {
        return fullExtentId;
    }

    public String getInitialExtentId() {
        return initialExtentId;
    }

    public String getMapViewId() {
        return mapViewId;
    }

    public void setMapViewId(String mapViewId) {
        this.mapViewId = mapViewId;
    }

    public EnumMap<EGroupProperty, String> getGroupContactData() {
        return groupContactData;
    }

    public void setGroupContactData(EnumMap<EGroupProperty, String> groupContactData) {
        // a group without contact data keeps the empty map
        if (groupContactData != null) {
            this.groupContactData = groupContactData;
        }
    }

    /**
     * @return true if the profile names a print profile, a full and an initial extent
     */
    public boolean isComplete() {
        return printProfileId != null && fullExtentId != null && initialExtentId != null;
    }

    /**
     * Compares the print profile and the extents (full, initial) of both profiles.
     *
     * @param other the other profile
     * @return 0 if both profiles use the same print profile and extents, otherwise their order
     */
    public int compareWith(GroupProfile other) {
        int result = ObjectUtils.compare(printProfileId, other.printProfileId);
        if (result == 0) {
            result = ObjectUtils.compare(fullExtentId, other.fullExtentId);
        }
        if (result == 0) {
            result = ObjectUtils.compare(initialExtentId, other.initialExtentId);
        }
        return result;
    }

    /**
     * Tells whether this profile contains the contact data of the other one: each property the other profile
     * defines has the same value here.
     *
     * @param other the other profile
     * @return true if this profile contains the other's contact data
     */
    public boolean matchesProperties(GroupProfile other) {
        for (Map.Entry<EGroupProperty, String> entry : other.groupContactData.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().equals(groupContactData.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GROUPPROFILE project: ").append(projectId).append(", group: ").append(groupId);
        sb.append(", client: ").append(clientId).append(", print profile: ").append(printProfileId);
        sb.append(", full extent: ").append(fullExtentId).append(", initial extent: ").append(initialExtentId);
        sb.append(", map view: ").append(mapViewId);
        return sb.toString();
    }
}

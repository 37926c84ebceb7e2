package at.co.rensator.usermgmt.token;

/**
 * The user a token is made for: the user's id and name.
 */
public interface UserIdentity {

    /**
     * @return the id of the user (the fixed GUID of the role-based user for tokens built from group names)
     */
    String getId();

    /**
     * @return the name of the user
     */
    String getName();
}

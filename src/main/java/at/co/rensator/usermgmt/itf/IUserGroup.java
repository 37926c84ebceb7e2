package at.co.rensator.usermgmt.itf;

/**
 * Represents a user group, identified by its ID and name. Groups are ordered
 * (e.g. by name) so that group lists can be sorted.
 */
public interface IUserGroup extends Comparable<IUserGroup>
{
	/**
	 * @return the group ID
	 */
	public String getId();
	
	/**
	 * @return the group name
	 */
	public String getName();
}

package at.co.rensator.usermgmt.itf;

/**
 * Tells how the groups of a user are combined into the answers of a user token.
 */
public enum EAggregationOfUserGroups
{
	/**
	 * The token merges the permissions of all groups of the user in the project (default).
	 */
	USE_ALL_USER_GROUPS,
	
	/**
	 * The token answers from the currently active user group only.
	 */
	USE_ONLY_CURRENT_ACTIVE_USER_GROUP
}

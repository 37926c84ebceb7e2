package at.co.rensator.usermgmt.itf;

/**
 * Error codes carried by a {@link UserMgmtException}.
 */
public enum EUserMgmtErrorCode
{
	/**
	 * No specific error code given.
	 */
	NOT_SPECIFIED,
	
	/**
	 * The requested function is not implemented.
	 */
	NOT_IMPLEMENTED,
	
	/**
	 * The database connection failed or is not available.
	 */
	CONNECTION,
	
	/**
	 * An SQL statement could not be created or executed.
	 */
	SQL,
	
	/**
	 * An SQL query failed.
	 */
	SQL_QUERY_FAILED,
	
	/**
	 * A security check failed (e.g. licence or unsafe input).
	 */
	SECURITY,
	
	/**
	 * The user token is invalid or expired.
	 */
	INVALID_OR_EXPIRED_USER_TOKEN,
	
	/**
	 * The user is not member of any group.
	 */
	USER_WITHOUT_GROUP,
	
	/**
	 * Loading the services failed.
	 */
	SERVICES,
	
	/**
	 * Loading the query filters failed.
	 */
	FILTERS,
	
	/**
	 * The object cache failed.
	 */
	CACHING
}

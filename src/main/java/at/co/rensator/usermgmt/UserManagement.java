package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.IUserMgmtAuthentication;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Administrates users and user groups, their access to layers and queries.
 * <p>
 * <b>Instance Lifecycle and relevant Members</b>
 * </p>
 * <ul>
 * <li>Create a new (not yet connected) main object.</li>
 * <li>Call one of the connect* methods to initialize the connection; the driver and db access settings must be
 * available before applying the first connect.</li>
 * <li>As long as there is an <i>active</i> connection, data access is possible (login, users, groups, projects).</li>
 * <li>Calling <code>disconnect</code> releases the connection; any further data requests will cause an
 * exception.</li>
 * </ul>
 */
public class UserManagement implements IUserMgmtAuthentication {

	/**
	 * Version number of the UserManagement.
	 * <p>
	 * Includes version-major, version-minor, revision and optional build strings encoded as
	 * <b><code>&lt;major&gt;[.&lt;minor&gt;[.&lt;revision&gt;[.&lt;suffix&gt;]]]</code></b> <i>(where suffix typically
	 * is <code>-SNAPSHOT</code> for snapshot versions)</i>.
	 * </p>
	 */
	public static final String VERSION_USER_MANAGEMENT = "10.35-SNAPSHOT";

	/**
	 * Build identification of the user-management.
	 * <p>
	 * Time of build, is encoded by <code>&lt;date&gt;-&lt;time&gt;</code>.
	 * </p>
	 */
	public static final String TIME_BUILD = "20170717-1241";

	public static final String SOFTWARE_USER_MANAGEMENT = "UserManagement";

	public static final String CONFIG_DIR = "usermgmt/";

	private static final Logger log = LogUtils.logger;

	/**
	 * The only mode createInstance accepts; any other value makes it throw an internal error
	 * instead of creating an instance.
	 */
	private static final int INSTANCE_MODE = 1;

	/**
	 * @return the default name for the anonymous user
	 */
	public static final String getDefaultUser() {
		return defaultUser;
	}

	/**
	 * @return the default password for the anonymous user
	 */
	public static final String getDefaultPwd() {
		return defaultPwd;
	}

	private static final String defaultUser = "anonymous";

	private static final String defaultPwd = "";

	private DefaultUserManagement instance;

	private boolean loginCaseSensitive = true;



	/** Throws a UserMgmtException if the license check fails. */
	protected void checkLicense() throws UserMgmtException {
		// Any failure is wrapped again here, so a LicenseChecker failure reaches the caller as a
		// UserMgmtException whose message and cause contain the inner UserMgmtException.
		try {
			LicenseChecker.checkLicense();
		} catch (Exception e) {
			throw new UserMgmtException(String.format("License check failed: %s", e), e);
		}
	}


	public String getInfo() throws UserMgmtException {
		// Unlike most accessors, this returns a fixed text instead of throwing when there is no
		// connection.
		if (isConnected() && instance != null) {
			return instance.getInfo();
		}
		return "no info available!\n";
	}

	/**
	 * @return the internal instance; may be cached or not.
	 */
	public DefaultUserManagement getInstance() {
		return instance;
	}

	/** Logs some basic information about the contents of the user mgmt system. */
	public void logInfo() throws UserMgmtException {
		if (isConnected() && instance != null) {
			instance.logInfo();
		}
	}

	/** Tests if the connection to the database is currently established. */
	public boolean isConnected() throws UserMgmtException {
		// A null instance means connect* was never called or disconnect has run; this is reported
		// as "not connected" rather than as an error.
		if (instance == null) {
			return false;
		}
		return instance.isConnected();
	}

	/**
	 * Disconnect from the database.
	 *
	 * @throws UserMgmtException
	 */
	public boolean disconnect() throws UserMgmtException {
		// throwExceptionConnectionNotAvailable always throws, so the code below only runs with a
		// non-null instance.
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}

		boolean success = instance.disconnect();
		// The instance is dropped even when disconnect reports false, so a failed disconnect still
		// leaves this object unconnected and a new connect* call is needed.
		instance = null;
		return success;
	}

	/**
	 * Throws an exception that the connection was not available.
	 *
	 * @throws UserMgmtException
	 */
	protected static void throwExceptionConnectionNotAvailable() throws UserMgmtException {
		throw new UserMgmtException("Connection to UserManagement not available.", EUserMgmtErrorCode.CONNECTION);
	}

	/**
	 * Resets the current connection.
	 *
	 * @return true on success; false otherwise.
	 * @throws UserMgmtException
	 */
	public boolean reset() throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.reset();
	}


	/**
	 * Establish a connection to an RDBMS server.
	 *
	 * @param sClassDriver
	 *            class of the jdbc driver
	 * @param sServer
	 *            url of the server to be connected
	 * @param sUser
	 *            name of the user on the RDBMS server
	 * @param sPassword
	 *            user password on the RDBMS server
	 * @return true after successfull connection, false otherwise.
	 */
	public boolean connectRDBMS(String sClassDriver, String sServer, String sUser, String sPassword)
			throws UserMgmtException {
		// Delegates with a null caching configuration.
		return connectRDBMS(sClassDriver, sServer, sUser, sPassword, null);
	}

	/**
	 * Explicitly requests a connection to Oracle, with schema.
	 *
	 * @see #connectRDBMS
	 */
	public boolean connectOracle(String sClassDriver, String sServer, String sUser, String sPassword,
	                             String sSchemaName, CachingBean cache) throws UserMgmtException {
		// createInstance first disconnects any existing instance, so calling a connect* method
		// again replaces the current connection instead of adding a second one.
		createInstance(INSTANCE_MODE);
		return instance.connect(sClassDriver, sServer, sUser, sPassword, sSchemaName, cache);
	}

	/**
	 * Connect to a standard-sql DBMS using the provided CachingBean configuration.
	 *
	 * @param sClassDriver
	 *            class of the jdbc driver
	 * @param sServer
	 *            url of the server to be connected
	 * @param sUser
	 *            name of the user on the RDBMS server
	 * @param sPassword
	 *            user password on the RDBMS server
	 * @param cache
	 *            the caching bean configuration; may be null
	 * @return true after successfull connection, false otherwise.
	 */
	public boolean connectRDBMS(String sClassDriver, String sServer, String sUser, String sPassword,
	                            CachingBean cache) throws UserMgmtException {
		createInstance(INSTANCE_MODE);
		// The plain RDBMS variant passes an empty schema name; only connectOracle passes a schema.
		return instance.connect(sClassDriver, sServer, sUser, sPassword, "", cache);
	}

	/**
	 * Tests if a user name is available in the user-management.
	 *
	 * @param sUser
	 *            user name
	 */
	@Override
	@Deprecated
	public boolean exists(String sUser) throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.exists(sUser);
	}

	/**
	 * Creates a login for the user with the given name and password.
	 *
	 * @param sUser
	 *            name of the user
	 * @param sPwd
	 *            the password to be tested
	 * @return the {@link IUserLogin} for the given user.
	 * @throws UserMgmtException
	 */
	@Override
	public IUserLogin login(String sUser, String sPwd) throws UserMgmtException {
		// Only the user name is logged, never the password.
		log.trace("Login with the username " + sUser);

		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.login(sUser, sPwd);
	}

	/**
	 * Creates a login for the user with the given name.
	 *
	 * @param sUser
	 * 		username
	 * @return the login of the user
	 * @throws UserMgmtException
	 */
	@Override
	public IUserLogin login(String sUser) throws UserMgmtException {
		log.debug("Enter UserManagement login(sUser)");

		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}

		return instance.login(sUser);
	}

	/**
	 * Login by group names and project id.
	 *
	 * @param groupNames
	 *        A list of groups names, the user should be login for
	 * @param userName
	 *        The name of the user who is logged in.
	 * @return The login of the user, with the given group names and userName.
	 * @throws UserMgmtException
	 */
	public IUserLogin login(List<String> groupNames, String userName) throws UserMgmtException {
		log.debug("Enter UserManagement login(groupNames)");
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.login(groupNames, userName);
	}



	/**
	 * Order matters: the old connection is closed and the field cleared before the new instance is
	 * built, so a failure while creating leaves this object unconnected rather than holding a
	 * closed instance. The case-sensitivity flag is applied last because it may have been set
	 * before any instance existed.
	 */
	private void createInstance(int instanceMode) throws UserMgmtException {
		if (instance != null) {
			instance.disconnect();
		}
		instance = null;
		if (instanceMode == INSTANCE_MODE) {

			instance = newInstance();
			// if the login case-sensitivity was set prior to login, set it
			// afterwards, too
			instance.setLoginCaseSensitive(loginCaseSensitive);
		} else {
			throw new UserMgmtException("UserManagement could not be created. Internal error.");
		}

	}

	/**
	 * Factory hook; subclasses can override it to supply their own DefaultUserManagement.
	 */
	protected DefaultUserManagement newInstance() {
		return new DefaultUserManagement();
	}

	/**
	 * Sets whether the login is case sensitive or not.
	 *
	 * @param caseSensitive
	 *            If true, the login is case sensitive.
	 */
	@Override
	public void setLoginCaseSensitive(boolean caseSensitive) {
		// Only stores the flag; an already connected instance keeps its old setting until the next
		// connect* call passes this value on through createInstance.
		loginCaseSensitive = caseSensitive;
	}

	/**
	 * Tests whether the data is cached or not
	 */
	public boolean useCache() throws UserMgmtException {
		// Returns false when not connected instead of throwing.
		if (instance == null)
			return false;
		else
			return instance.useCache();
	}


	public String[] getProjectNames() throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getProjectNames();
	}

	public String[] getProjectIDs() throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getProjectIDs();
	}

	public String getProjectDescription(String sProjectId) throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getProjectDescription(sProjectId);
	}

	public String getProjectName(String sProjectId) throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getProjectName(sProjectId);
	}

	public String getProjectConfigLocation(String sProjectId) throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getProjectConfigLocation(sProjectId);
	}

	/**
	 * Gets all Group Names available in the UserManagement.
	 *
	 * @return list of group names of all groups available.
	 */
	public String[] getGroupNames() throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getGroupNames();
	}

	/**
	 * Gets a List of Group Names, which belongs to a specific project.
	 *
	 * @param sProjectId
	 *            identifier of the project for which the group names are wanted.
	 * @return list of group names of all groups available for the given project.
	 */
	public String[] getGroupNames(String sProjectId) throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getGroupNames(sProjectId);
	}

	/**
	 * Get all available user names.
	 */
	public String[] getUserNames() throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getUserNames();
	}


	public String[] getWhereClauses(String sProject, String sLayerName) throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getWhereClauses(sProject, sLayerName);
	}

	/**
	 * Returns the version of the user management database.
	 */
	public String getDbVersion() throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		return instance.getDbVersion();
	}

	/**
	 * Utility method to get the usermgmt api version major part.
	 *
	 * @return the usermgmt version major part: e.g "12" for "12.4.0.3".
	 */
	public static int getVersionMajor() {
		// Takes the text before the first dot as an integer: "10.35-SNAPSHOT" gives "10", so 10. A
		// major part that is not a plain integer throws NumberFormatException.
		return Integer.valueOf(VERSION_USER_MANAGEMENT.split("\\.")[0]);
	}

	/**
	 * Utility method to get the build time stamp.
	 *
	 * @return the date-time stamp of the build.
	 */
	public static String getBuild() {
		return UserManagement.TIME_BUILD;
	}

	/**
	 * Returns the currently configured aggregation method for user token collection.
	 *
	 * @return the aggregation method
	 */
	public EAggregationOfUserGroups getAggregationOfUserGroups() {
		// Unlike the other accessors this does not throw without a connection but returns null, so
		// toString, which calls it, works before a connect and after disconnect.
		return instance == null ? null : instance.getAggregationOfUserGroups();
	}

	/** Sets the aggregation method for user token collection. */
	public void setAggregationOfUserGroups(EAggregationOfUserGroups aggregation) throws UserMgmtException {
		if (instance == null) {
			throwExceptionConnectionNotAvailable();
		}
		instance.setAggregationOfUserGroups(aggregation);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("UserManagement[");
		builder
				.append("version=")
				.append(VERSION_USER_MANAGEMENT);
		builder
				.append(", build=")
				.append(TIME_BUILD);
		builder
				.append(", aggregationOfUserGroups=")
				.append(getAggregationOfUserGroups());
		builder
				.append("]");
		return builder.toString();
	}
}

/*
 * Connects this UserManagement to a database through a DbConnection and serves logins and lookups
 * from a c_2 data store built on that connection. The two fields dataStore and connection are the
 * shared state: connect first calls disconnect, opens a DbConnection, optionally switches the
 * Oracle session schema, probes the schema version with queryDbVersion, then creates the data
 * store and publishes the connection last. isConnected needs both fields set and the connection
 * open. disconnect closes the connection and calls dataStore.a() before dropping both, so a later
 * connect starts from nothing.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.b.b;
import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.data.a.c_2;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Database backed implementation of UserManagement. Clients must connect to the datasource with connect() before
 * accessing any data.
 */
public class UserManagementDB extends UserManagement
{
	private static final String DISCONNECT = "disconnect";

	/**
	 * Set only by connect after the version probe succeeds and cleared by disconnect; most public
	 * methods throw through exceptionConnectionNotAvailable while it is null.
	 */
	private c_2 dataStore;

	/**
	 * Assigned only by setConnection as the last step of connect, so it stays null if any earlier
	 * step of connect throws.
	 */
	private DbConnection connection;

	/**
	 * Written by queryDbVersion; neither disconnect nor a failed connect before the probe resets
	 * it, so getDbVersion keeps the last probed value.
	 */
	private String dbVersion = "0.0";

	/**
	 * Changed only through setAggregationOfUserGroups; connect and disconnect leave it as it is.
	 */
	private EAggregationOfUserGroups aggregation = EAggregationOfUserGroups.USE_ALL_USER_GROUPS;

	/**
	 * @inheritdoc
	 */
	@Override
	public String getInfo()
	{
		// isConnected may throw a CONNECTION UserMgmtException when the closed state cannot be
		// read, so this method can throw instead of returning the fallback text.
		return isConnected() && dataStore != null ? dataStore.f() : "no info available!\n"; //$NON-NLS-1$
	}


	/**
	 * @inheritdoc
	 */
	@Override
	public void logInfo()
	{
		if (isConnected() && dataStore != null) {
			dataStore.g();
		}
	}

	/**
	 * Returns the connection status to the database server.
	 *
	 * @return true if there's a connection, else false
	 */
	@Override
	public boolean isConnected()
	{
		// Runs before the null checks, so it is reached even without a connection.
		checkLicense();
		try {
			if (dataStore == null) {
				return false;
			}
			if (connection == null) {
				return false;
			}

			// A SQLException from reading the closed state is logged and rethrown as a
			// UserMgmtException with code CONNECTION.
			return !connection.isClosed();
		}
		catch (final SQLException ex) {
			logFailure("isConnected", ex);
			throw new UserMgmtException("Determining connection state of datasource failed.",
					EUserMgmtErrorCode.CONNECTION);
		}
	}

	/**
	 * Disconnects from the database server and releases the data store.
	 *
	 * @return true - the connection has been closed, false - there was no open connection
	 */
	@Override
	public boolean disconnect()
	{
		checkLicense();

		boolean result = false;
		try {
			// isConnected also needs a data store, so the connection is closed only when both
			// fields are set and the connection is open; only that path makes the result true.
			if (null != connection && isConnected()) {
				logInfoMessage(DISCONNECT, "Try to disconnect from datasource ...");

				connection.close();
				result = true;

				logInfoMessage(DISCONNECT, "Successfully disconnected from datasource.");
				connection = null;
			}
			// Runs on every path, so a reference to an already closed connection is dropped as
			// well.
			clearConnection();

			if (dataStore != null) {
				// The data store is released even when no connection was closed here.
				dataStore.a();
				dataStore = null;
			}
		}
		catch (final SQLException ex) {
			logFailure(DISCONNECT, ex);
			throw new UserMgmtException("Disconnecting from UserManagement datasource failed.",
					EUserMgmtErrorCode.CONNECTION);
		}
		return result;
	}


	/**
	 * Opens a new connection to the database server. Any old connection is closed prior to initiating this one. The
	 * login parameters must be provided. If a schema is given, the current session is switched to it.
	 *
	 *
	 * @return true - success, false - driver or url missing
	 */
	public boolean connect(
			final String driver,
			final String url,
			final String user,
			final String password,
			final String schema,
			final CachingBean caching)
	{
		// Stays false only for a missing driver or url; every other failure below throws instead
		// of returning.
		boolean result = false;
		String username = "";
		String userpwd = ""; //$NON-NLS-1$
		DbConnection connectionPrivat = null;

		final at.co.rensator.usermgmt.b.d log = new at.co.rensator.usermgmt.b.d("DB initialization");
		// Paired with log.e() in the finally block, which also runs on the early return for a
		// missing driver or url.
		log.f();
		try {
			checkLicense();

			try {
				// check whether there's a current connection and remove it

				disconnect();

				// disconnect has already run, so calling connect with a null driver or url still
				// drops any existing connection.
				if (null == driver || null == url) {
					return result;
				}

				// A null user or password is passed on as an empty string.
				username = user == null ? "" : user; //$NON-NLS-1$
				userpwd = password == null ? "" : password; //$NON-NLS-1$

				// make new connection
				connectionPrivat = new DbConnection(log, driver, url, username, userpwd);
				// Set before the schema switch and the version probe; a later failure throws, so
				// the caller never sees true without a published connection.
				result = true;

				// The schema text is placed directly into the ALTER SESSION statement, which is
				// Oracle syntax.
				if (!b.a(schema)) {
					Statement stmt = null;
					try {
						stmt = connectionPrivat.createStatement();
						stmt.execute(String.format("ALTER SESSION SET CURRENT_SCHEMA = %s", schema));
					}
					catch (final SQLException | UserMgmtException ex) {
						logFailure(log, ex);
						// connection is already null here after disconnect; the new DbConnection
						// is still only held in connectionPrivat and is closed by the outer catch.
						clearConnection();
						// re-throw as userMgmtException
						throw new UserMgmtException(
								String.format(
										"Connecting to UserManagement datasource failed. Cannot alter schema in current Oracle session to %s.",
										schema),
								ex);
					}
					finally {
						at.co.rensator.usermgmt.b.f.a(stmt, null);
						stmt = null;
					}
				}

				// Throws a UserMgmtException when no version probe succeeds, so the data store is
				// never built on an unrecognized schema.
				queryDbVersion(connectionPrivat, log);

				// create the data store on the new connection
				dataStore = new c_2(this, log, connectionPrivat, caching);

				// Published last, so isConnected stays false for the whole setup and after any
				// failure in it.
				setConnection(connectionPrivat);
			}
			catch (final UserMgmtException ex) {
				// Wraps with code SQL; the outer catch then wraps once more, so a failed schema
				// switch reaches the caller three levels deep: "Connecting to the RDBMS failed",
				// then "Connecting to UserManagement datasource failed.", then the schema message.
				logFailure(log, ex);
				clearConnection();
				// re-throw as userMgmtException
				throw new UserMgmtException("Connecting to UserManagement datasource failed.", ex,
						EUserMgmtErrorCode.SQL);
			}
			catch (final Exception ex) {
				logFailure(log, ex);
				clearConnection();
				// re-throw as userMgmtException
				throw new UserMgmtException("Connecting to UserManagement datasource failed. Possible reason: invalid configuration.",
						ex);
			}
		}
		catch (final Exception e) {
			// Also reached directly when checkLicense throws before the inner try.
			log.i();
			// A connection opened here was not published, so it is closed.
			try {
				if (null != connectionPrivat) {
					// Closes the connection opened by this call, which was never published; a
					// close failure is only logged so the original error is still thrown.
					connectionPrivat.close();
				}
			}
			catch (final SQLException ex) {
				logFailure(log, ex);
			}
			// do not swallow it
			throw new UserMgmtException(String.format("Connecting to the RDBMS failed: %s", e), e);
		}
		finally {
			log.e();
		}
		return result;
	}


	/**
	 * @deprecated
	 * @inheritdoc
	 */
	@Override
	@Deprecated
	public boolean exists(final String user)
	{
		checkLicense();
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		// true when dataStore.d finds an entry for the user.
		return dataStore.d(user) != null;
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public IUserLogin login(final String userName, final String password)
	{
		checkLicense();
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.e(userName, password);
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public IUserLogin login(final String userName)
	{
		checkLicense();
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		if (at.co.rensator.usermgmt.b.c.a.isDebugEnabled()) {
			at.co.rensator.usermgmt.b.c.a
					.debug("Logging to user management DB with trusted user name '" + //$NON-NLS-1$
							userName
							+ "'"); //$NON-NLS-1$
		}

		// A null result means the user is unknown; this method then returns null instead of
		// throwing, and otherwise logs in with the first array element as the id.
		final String[] param = dataStore.d(userName);

		if (null == param) {
			if (at.co.rensator.usermgmt.b.c.a.isDebugEnabled()) {
				at.co.rensator.usermgmt.b.c.a.debug("login: user " + userName + " does not exist in usermanagment"); //$NON-NLS-1$//$NON-NLS-2$
			}
			return null;
		}
		// login with user-id (param[0] is user-id)
		return dataStore.j(param[0]);
	}


	@Override
	public boolean reset()
	{
		checkLicense();
		if (null == dataStore) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.b();
	}


	// === eof interface ===========================

	private void clearConnection()
	{
		connection = null;
	}


	private void setConnection(final DbConnection connection)
	{
		this.connection = connection;
	}


	/**
	 * Writes to the shared error log, tagged with the method name; the overload below writes to
	 * the initialization log of connect.
	 */
	private static void logFailure(final String methodName, final Exception e)
	{
		final String errclass = e.getClass().getName();
		at.co.rensator.usermgmt.b.c.a.error("UserManagementDB::" + methodName + "(...): " + errclass + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void logFailure(final at.co.rensator.usermgmt.b.d log, final Exception e)
	{
		log.a(e.getClass().getName() + ": " + e.getMessage());
	}

	private static void logInfoMessage(final String methodName, final String message)
	{
		at.co.rensator.usermgmt.b.c.a.info("UserManagementDB::" + methodName + "(...): INFO: " + message + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * Probes from the newest layout to the oldest on one statement, and the first probe that
	 * succeeds fixes dbVersion; executing a new query on the same Statement closes its previous
	 * ResultSet under the JDBC rules. For example, when UM_CONFIGURATIONITEM is missing but
	 * UM_FIELD exists, the first probe fails and the second sets "5.0".
	 */
	private void queryDbVersion(final DbConnection connection, final at.co.rensator.usermgmt.b.d log)
	{
		Statement stm = null;
		ResultSet rs = null;
		try {
			stm = connection.createStatement();

			String sqlQuery = "";
			// try 6.0
			try {
				sqlQuery = "SELECT CONFIGURATION_VALUE FROM UM_CONFIGURATIONITEM WHERE CATEGORY = 'VERSION' AND CONFIGURATION_KEY = 'DBVERSION'";
				log.a("Querying for the version 6.0 and higher: " + sqlQuery);

				rs = stm.executeQuery(sqlQuery);
				// When the table exists but holds no DBVERSION row, nothing is set and the 5.0
				// probe runs next.
				if (rs.next()) {
					dbVersion = rs.getString(1);

					log.a("Query successfull, version: '" + dbVersion + "'");

					at.co.rensator.usermgmt.b.f.a(stm, rs);
					rs = null;
					return;
				}
			}
			catch (final SQLException ex) {
				log.a("SQL error: '" + at.co.rensator.usermgmt.b.c.a(ex) + "'");
			}
			finally {
				rs = null;
			}

			// try 5.0
			try {
				sqlQuery = "SELECT 1 FROM UM_FIELD";
				log.a("Querying for the version 5.0: " + sqlQuery);
				// This and the older probes count any query that does not throw as a match, even
				// if the table is empty.
				rs = stm.executeQuery(sqlQuery);

				log.a("Query successfull, version '5.0'");

				dbVersion = "5.0";

				at.co.rensator.usermgmt.b.f.a(stm, rs);
				rs = null;
				return;
			}
			catch (final SQLException ex) {
				log.a("SQL query '" + sqlQuery + "' failed: '" + at.co.rensator.usermgmt.b.c.a(ex) + "'");
			}
			finally {
				rs = null;
			}

			// try 1.3
			try {
				sqlQuery = "SELECT 1 FROM UM_FILTER";
				log.a("Querying for the version 1.3: " + sqlQuery);
				rs = stm.executeQuery(sqlQuery);

				log.a("Query successfull, version '1.3'");
				dbVersion = "1.3";

				at.co.rensator.usermgmt.b.f.a(stm, rs);
				rs = null;
				return;
			}
			catch (final SQLException ex) {
				log.a("SQL query '" + sqlQuery + "' failed: '" + at.co.rensator.usermgmt.b.c.a(ex) + "'");
			}
			finally {
				rs = null;
			}

			// try 1.2
			try {
				sqlQuery = "SELECT 1 FROM UM_LAYER";
				log.a("Querying for the version 1.2: " + sqlQuery);
				rs = stm.executeQuery(sqlQuery);

				log.a("Query successfull, version '1.2'");
				dbVersion = "1.2";

				at.co.rensator.usermgmt.b.f.a(stm, rs);
				rs = null;
				return;
			}
			catch (final SQLException ex) {
				log.a(String.format("SQL query '%s' failed: %s", sqlQuery, ex));
			}
			finally {
				rs = null;
			}

			// no known version detected
			dbVersion = "0.0";
			// Reached only when all four probes failed; dbVersion is then "0.0" and the exception
			// makes connect fail.
			final StringBuilder sbLastTry = new StringBuilder();
			sbLastTry.append("An ");
			sbLastTry.append("oldest");
			sbLastTry.append(" experimental version of the UM database found. The application can not run.");

			log.a("No query for the version has been successfully resolved. Assuming the default (oldest) version '0.0'. "
					+ sbLastTry.toString());

			throw new UserMgmtException(sbLastTry.toString());
		}
		finally {
			// Runs on every exit, including after a probe has already released the statement
			// before returning.
			at.co.rensator.usermgmt.b.f.a(stm, rs);
			stm = null;
			rs = null;
		}
	}


	/**
	 * Returns whether the data store uses a cache.
	 *
	 * @return true, if a cache is in use; false, if there is no cache or no data store.
	 */
	@Override
	public boolean useCache()
	{
		// Returns false without a data store instead of throwing like the lookup methods.
		if (null == dataStore) {
			return false;
		}
		return dataStore.c();
	} // useCache()


	@Override
	public String[] getProjectNames()
	{
		// Unlike login, exists and reset, the lookup methods below do not call checkLicense; they
		// only need a data store.
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.i();
	}


	@Override
	public String[] getProjectIDs()
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.j();
	}


	@Override
	public String getProjectDescription(final String idProject)
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.p(idProject);
	}


	@Override
	public String getProjectConfigLocation(final String projectId)
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.q(projectId);
	}


	@Override
	public String getProjectName(final String projectId)
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.b(projectId);
	}


	@Override
	public String[] getGroupNames()
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.k();
	}


	@Override
	public String[] getGroupNames(final String projectId)
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.r(projectId);
	}


	@Override
	public String[] getUserNames()
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.l();
	}


	@Override
	public String[] getWhereClauses(final String table, final String column)
	{
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		return dataStore.k(table, column);
	}


	/**
	 * @see UserManagement#login(List, String)
	 * @inheritdoc
	 *
	 */
	@Override
	public IUserLogin login(final List<String> groupNames, final String userName)
	{
		checkLicense();
		if (dataStore == null) {
			throw exceptionConnectionNotAvailable();
		}
		if (at.co.rensator.usermgmt.b.c.a.isDebugEnabled()) {
			at.co.rensator.usermgmt.b.c.a.debug("Logging to user management DB with trusted group names '"
					+ at.co.rensator.usermgmt.b.c.a(groupNames) + "'");
		}
		// The user is resolved by dataStore.b from the given group names and user name, with no
		// password.
		return dataStore.b(groupNames, userName);
	}

	@Override
	public String getDbVersion()
	{
		return dbVersion;
	}

	/**
	 * Get the aggregation method for user groups.
	 *
	 * @return the specified aggregation method
	 */
	@Override
	public EAggregationOfUserGroups getAggregationOfUserGroups()
	{
		return aggregation;
	}

	/**
	 * Set the aggregation method for user groups. NULL is not allowed as a valid value for aggregation method.
	 *
	 * @param aggr
	 */
	@Override
	public void setAggregationOfUserGroups(final EAggregationOfUserGroups aggr)
	{
		// Stored as given; nothing here checks the value.
		aggregation = aggr;
	}

}

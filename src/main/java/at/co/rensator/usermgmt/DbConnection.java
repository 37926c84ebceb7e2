package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>
 * A single database connection.
 * </p>
 *
 *
 */
public class DbConnection
{
	/** The JDBC connection **/
	private Connection _conn;

	/** Info for reopening the connection **/
	private String _driver = ""; //$NON-NLS-1$
	private String _url = ""; //$NON-NLS-1$
	private String _user = ""; //$NON-NLS-1$
	private String _password = ""; //$NON-NLS-1$

	/**
	 * @param log
	 *            The initialization log.
	 * @param driver
	 *            The name of the JDBC driver, eg. <i>"oracle.jdbc.driver.OracleDriver</i>.
	 * @param url
	 *            The URL of the JDBC connection.
	 * @param user
	 *            The username.
	 * @param pwd
	 *            The password.
	 */
	public DbConnection(final at.co.rensator.usermgmt.b.d log, final String driver, final String url, final String user,
			final String pwd)
	{
		_conn = null;
		_driver = driver;
		_url = url;
		_user = user;
		_password = pwd;

		log.a("Use the table UM_APP_PROFILE to check whether the database connection is available.");
		// The constructor connects right away. A failure throws UserMgmtException, so no instance
		// exists without a successful connect.
		connect();
	}

	/**
	 * Connects to the database server using the _URL of the JDBC
	 * connection.
	 *
	 */
	protected void connect()
	{
		// The old connection, no longer valid, is closed and cleared first, so that a failed attempt
		// leaves null behind rather than the previous connection and a replaced one does not stay open.
		try {
			close();
		}
		catch (final Exception ex) {
			at.co.rensator.usermgmt.b.c.a.error("Closing the replaced connection failed: " + ex.getMessage());
		}
		_conn = null;

		// load the driver
		try {
			// Loading the class registers the driver with DriverManager, which older JDBC drivers
			// need.
			Class.forName(_driver);
		} catch (final ClassNotFoundException ex) {
			at.co.rensator.usermgmt.b.c.a.error("Driver " + _driver + " could not be instantiated."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new UserMgmtException(ex.getMessage());
		}

		try {
			_conn = DriverManager.getConnection(_url, _user, _password);
		} catch (final SQLException ex) {
			throw new UserMgmtException(ex.getMessage());
		}
	}


	/**
	 * Check whether the connection is valid and if not re-establish it.
	 *
	 */
	private void checkConnection()
	{
		Statement stmt = null;

		try {
			if (_conn == null) {
				connect();
				if (_conn == null) {
					throw new UserMgmtException("Connection could not be recovered");
				}
			}

			stmt = _conn.createStatement();

			// The probe needs the table UM_APP_PROFILE to exist and be readable. Otherwise every
			// check falls into the reconnect path below.
			stmt.executeQuery("SELECT 1 FROM UM_APP_PROFILE");
		}
		catch (final SQLException ex) {
			// A probe failure on a connection that is no longer valid opens a new connection; a
			// valid one, as when the table is missing, is kept, since callers may hold open
			// statements on it. connect throws when it fails, so the null check that follows is
			// reached only if connect returns without a connection.
			try { if (_conn != null && _conn.isValid(0)) { return; } } catch (final SQLException vex) { /* reconnect */ }
			connect();
			if (_conn == null) {
				throw new UserMgmtException("Connection could not be recovered: " + ex);
			}
		}
		catch (final Exception ex) {
			try { if (_conn != null && _conn.isValid(0)) { return; } } catch (final SQLException vex) { /* reconnect */ }
			connect();
			if (_conn == null) {
				throw new UserMgmtException("Connection could not be recovered: " + ex);
			}
		}
		finally {
			// close statement
			closeStatement(stmt);
		}
	}


	/**
	 * Use a statement for queries
	 *
	 * @return a valid statement
	 */
	public Statement createStatement()
	{
		try {
			checkConnection();
			// checkConnection runs a probe query, so every statement costs an extra round trip to
			// the server.
			final Statement result = _conn.createStatement();
			if (null == result) {
				throw new UserMgmtException("Creating statement failed.", EUserMgmtErrorCode.SQL);
			}
			return result;
		}
		catch (final SQLException e) {
			throw new UserMgmtException("Creating statement failed.", e, EUserMgmtErrorCode.SQL);
		}
	}


	/**
	 * Returns true if the connection is closed.
	 *
	 * @return true - connection is closed, false - otherwise
	 * @throws SQLException
	 *             on any db related error.
	 */
	public boolean isClosed()
			throws SQLException
	{
		// Relies on _conn being set; the constructor guarantees this, because it either connects
		// or throws.
		return _conn.isClosed();
	}

	/**
	 * Closes the connection if it is still open.
	 */
	public void close()
			throws SQLException
	{
		if (null != _conn && !_conn.isClosed()) {
			// conditional cleanup of the connection before closing it
			if (f.b(_conn)) {
				f.a(_conn);
			}
			try {
				_conn.close();
			}
			catch (final IllegalStateException ex) {
				// rethrow unless the exception is accepted for this connection
				if (!f.a(ex, _conn)) {
					throw ex;
				}
			}
		}
	}

	/**
	 * Close a given jdbc statement.
	 *
	 * @param toClose
	 */
	protected static void closeStatement(final Statement toClose)
	{
		try {
			if (null != toClose) {
				// Errors while closing are only logged, so cleanup never masks the caller's
				// result.
				toClose.close();
			}
		}
		catch (final SQLException dbex) {
			at.co.rensator.usermgmt.b.c.a.error(String.format("Error trying to close statement. Reason: %s", dbex));
		}
	}


	/**
	 *
	 * @throws SQLException
	 *             on any db related error.
	 *
	 */
	public DatabaseMetaData getMetaData()
			throws SQLException
	{
		return _conn.getMetaData();
	}

	@Override
	public String toString()
	{
		return "SGISConnection [_conn=" + _conn + ", _driver=" + _driver + ", _url=" + _url + ", _user=" + _user
				+ ", _password=" + (_password == null || _password.isEmpty() ? "" : "****")
				+ "]";
	}
}

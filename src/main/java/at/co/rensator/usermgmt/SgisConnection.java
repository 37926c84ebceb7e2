package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Holds one JDBC connection and rebuilds it from the stored driver, URL and credentials whenever
 * it is missing or the probe query fails.
 */
public class SgisConnection {

	  private static final        Logger    logger         = LogUtils.logger;

	  private                   Connection _conn           = null;
	  private                   String     _driver         = "";
	  private                   String     _url            = "";
	  private                   String     _user           = "";
	  private                   String     _password       = "";

	  public SgisConnection(TimingReport report, String driver, String url, String user, String password)
	      throws SQLException
	  {
	    _driver = driver;
	    _url = url;
	    _user = user;
	    _password = password;
	    report.addEntry("Use the table UM_APP_PROFILE to check whether the database connection is available.");
	    // Connects at once. A driver or connection failure propagates as SQLException, so no
	    // instance exists without a first successful connection.
	    connect();
	  }

	  /**
	   * (Re)connects to the configured data source.
	   *
	   * @throws SQLException
	   *
	   */
	  private void connect() throws SQLException {
	    // The old connection, no longer valid, is closed and cleared first, so a reconnect that
	    // throws leaves no stale connection behind and a replaced connection does not stay open.
	    try {
	      close();
	    } catch (Exception e) {
	      logger.error("Closing the replaced connection failed: " + e.getMessage());
	    }
	    this._conn = null;
	    try {
	      // Loading the driver class lets it register with DriverManager. A missing class is
	      // rethrown as SQLException so callers handle a single exception type.
	      Class.forName(_driver);
	    } catch (ClassNotFoundException e) {
	      logger.error("Driver " + _driver + " could not be instantiated.");
	      throw new SQLException(e.getMessage());
	    }
	    this._conn = DriverManager.getConnection(_url, _user, _password);
	  }

	  /**
	   * Probes the connection with a query on UM_APP_PROFILE. A failed probe on a connection that
	   * is no longer valid triggers a full reconnect; a connection that is still valid, as when the
	   * table is missing, is kept, since callers may hold open statements on it.
	   */
	  private void ensureConnected() throws SQLException
	  {
	    Statement stat = null;
	    try {
	      if(this._conn == null) {
	        connect();
	        if(this._conn == null) {
	          throw new SQLException("Connection could not be recovered");
	        }
	      }
	      stat = this._conn.createStatement();
	      stat.executeQuery("SELECT 1 FROM UM_APP_PROFILE");
	      closeStatement(stat);
	      stat = null;
	    } catch (SQLException e) {
	      // If this reconnect throws, its exception escapes instead of the probe's.
	      closeStatement(stat);
	      if (this._conn != null && this._conn.isValid(0)) {
	        return;
	      }
	      connect();
	      if(this._conn == null) {
	        throw new SQLException("Connection could not be recovered: " + e.getMessage());
	      }
	    } catch (Exception e) {
	      closeStatement(stat);
	      if (this._conn != null && this._conn.isValid(0)) {
	        return;
	      }
	      connect();
	      if(this._conn == null) {
	        throw new SQLException("Connection could not be recovered: " + e.getMessage());
	      }
	    }
	  }

	  /**
	   * Returns an instance of a new, already prepared, database Statement instance.
	   * The statement returned is bound to this connection.
	   *
	   * @return an initialized statement instance.
	   * @throws UserMgmtException if creating the statement failed.
	   */
	  public Statement createStatement() throws UserMgmtException
	  {
	    try {
	      this.ensureConnected();
	      return this._conn.createStatement();
	    } catch (SQLException e) {
	      throw new UserMgmtException("Creating statement failed.", e, EUserMgmtErrorCode.SQL);
	    }
	  }

	   /**
	   * Checks whether this connection has gone into the closed state.
	   * If a connection is closed, most methods will explicitly throw a SQLException.
	   * This method allows for inexpensive checking for dead connections.
	   *
	   * @return true if this connection has been closed, otherwise false
	   */
	  public boolean isClosed() throws SQLException
	  {
	    return this._conn.isClosed();
	  }

	  /**
	   * Closes the connection to the datasource.
	   */
	  public void close() throws SQLException
	  {
	    // A null or already closed connection makes close a no-op, so calling it twice is
	    // harmless.
	    if (_conn != null && !_conn.isClosed()) {
	      // a Ucanaccess database is unloaded before the connection is closed
	      if (UcanaccessHelper.isUcanaccess(_conn)) {
	        // The UCanAccess database is unloaded while the connection is still open.
	        UcanaccessHelper.unloadDb(_conn);
	      }
	      try {
	        _conn.close();
	      } catch (IllegalStateException e) {
	        // Only the UCanAccess "timer already cancelled" error is swallowed; every other
	        // IllegalStateException propagates.
	        if (!UcanaccessHelper.isCancelledTimerError(e, _conn)) {
	          throw e;
	        }
	      }
	    }
	  }

    protected static void closeStatement(Statement stat){
      try {
        if(stat != null) {
          stat.close();
        }
      } catch (SQLException e) {
        // Close failures are only logged, so cleanup never throws.
        logger.error(String.format("Error trying to close statement. Reason: %s", e));
      }
    }

	  /**
	   * Returns the SGISConnection instance's <code>DatabaseMetaData</code> object, which provides
	   * comprehensive information about the connected data source.
	   *
	   * @return DatabaseMetaData instance
	   * @throws SQLException
	   * @see java.sql.DatabaseMetaData
	   */
	  public DatabaseMetaData getMetaData() throws SQLException
	  {
	    return _conn.getMetaData();
	  }

	  /**
	   * Returns a string describing the content of this SGISConnection instance.
	   *
	   * @return a string describing the content of this SGISConnection instance.
	   */
	  @Override
	  public String toString()
	  {
	    // The password is masked; a null or empty password shows as empty.
	    return "SGISConnection [_conn=" + _conn + ", _driver=" + _driver + ", _url=" + _url + ", _user=" + _user
	        + ", _password=" + (_password == null || _password.isEmpty() ? "" : "****") + "]";
	  }

	}

package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.data.CaseInsensitiveDbObjectFactory;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <code>DefaultUserManagement</code> is a database backed implementation of the user management API.
 * It delegates the API function calls to an object factory, which is chosen by the
 * login case sensitivity when connecting.
 */
public class DefaultUserManagement extends UserManagement 
{
    private static final String DISCONNECT_ACTION = "disconnect";
    private static final Logger logger = LogUtils.logger;

    private AbstractObjectFactory delegate;
    private SgisConnection connection;
    private boolean loginCaseSensitive = true;
    /**
     * Stays "0.0" until detectVersion succeeds, and disconnect leaves it unchanged.
     */
    private String dbVersion = "0.0";
    private EAggregationOfUserGroups aggregation = EAggregationOfUserGroups.USE_ALL_USER_GROUPS;

    /**
     * @see UserManagement.getInfo()
     */ 
    @Override
    public String getInfo() throws UserMgmtException {
      if (isConnected() && delegate != null) {
        return delegate.getCacheInfo();
      }
      return "no info available!\n";
    }

    @Override
    public void logInfo() throws UserMgmtException {
      if (isConnected() && delegate != null) {
        delegate.markExternalCall();
      }
    }
    
    /**
     * @return true, if the connection is established. otherwise, false.
     */
    @Override
    public boolean isConnected() throws UserMgmtException
    {
        // The license is checked first. Connected means a delegate exists and the connection is
        // open.
        checkLicense();
        try {
            if (delegate == null) {
                return false;
            }
            if (connection == null) {
                return false;
            }
            if (!connection.isClosed()) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            logError("isConnected", e);
            throw new UserMgmtException("Determining connection state of datasource failed.",
                    EUserMgmtErrorCode.CONNECTION);
        }
    }

    /**
     * @return true, if the connection is successfully closed. otherwise, false.
     */
    @Override
    public boolean disconnect() throws UserMgmtException
    {
        checkLicense();
        try {
            boolean bRet = false;
            // isConnected also requires a delegate, so without one the connection is not closed
            // here, only dropped.
            if (connection != null && isConnected()) {
                logMessage(DISCONNECT_ACTION, "Try to disconnect from datasource ...");
                connection.close();
                bRet = true;
                logMessage(DISCONNECT_ACTION, "Successfully disconnected from datasource.");
                connection = null;
            }
            // Cleared in every case, so a connection that was already closed is dropped as well.
            this.resetConnection();
            if (delegate != null) {
                delegate.shutdown();
                delegate = null;
            }
            return bRet;
        } catch (SQLException e) {
            logError(DISCONNECT_ACTION, e);
            throw new UserMgmtException("Disconnecting from UserManagement datasource failed.",
                    EUserMgmtErrorCode.CONNECTION);
        }
    }

    /**
     * Connect to the UM database by using the given connection parameters.
     * If other connection data exsists and is already connected than the current
     * connection is closed before the new connection is done.
     * The JDBC driver is load temporary by using the following construct:
     * <ol>
     *  <li>Class.forName(sClass);</li>
     *  <li>Connection con = DriverManager.getConnection(sURL, sUser, sPassword);</li>
     *  </ol>
     * So the driver '.jar' has to be accessible on the CLASSPATH.
     * <p>
     * If a the name of schema is not null and not empty, the schema is switched over
     * by executing the following command on the database:
     * <pre>
     *  ALTER SESSION SET CURRENT_SCHEMA = &lt;schema name&gt;
     * </pre>
     * @param sClass the class name of the JDBC driver.
     * @param url the JDBC connection URL of the database.
     * @param user the user name for authentication.
     * @param password the user password for authenticaton.
     * @param schemaName the name of the table schema to use. Ignored if the name is null or empty.
     * @param cachingBean the caching configuration.
     * @return true if successfully connected to the database. otherwise, false.
     */
    public boolean connect(String sClass, String url, String user, String password, String schemaName,
            CachingBean cachingBean) throws UserMgmtException
    {
        boolean bRet = false;
        SgisConnection con = null;
        TimingReport report = new TimingReport("DB initialization");
        report.start();
        try {
            checkLicense();
            try {
                // Any previous state is torn down first. A null driver class or URL then returns
                // false and leaves the instance unconnected.
                this.disconnect();
                if (sClass == null) { return bRet; }
                if (url == null) { return bRet; }
                // Null credentials are passed on as empty strings.
                if (user == null) {
                    user = "";
                }
                if (password == null) {
                    password = "";
                }
                con = new SgisConnection(report,sClass, url, user, password);
                // From here on a failure throws instead of returning false.
                bRet = true;
                // The schema is switched before version detection, so the version queries run
                // against the chosen schema.
                if (!EmptyUtils.isEmptyString(schemaName)) {
                  alterSchema(con, schemaName, report);
                }
                detectVersion(con, report);
                // A false flag selects the case-insensitive factory, and the report entry names the
                // factory actually chosen.
                if(!loginCaseSensitive) {
                  report.addEntry("Login is case insensitive");
                  delegate = new CaseInsensitiveDbObjectFactory(this, report, con, cachingBean);
                }else {
                  report.addEntry("Login is case sensitive");
                  delegate = new DatabaseObjectFactory(this, report, con, cachingBean);
                }
                // Published only after the delegate is built, so after a failure the connection
                // stays null and isConnected reports false.
                this.setConnection(con);
            } catch (SQLException e) {
                logException(report,e);
                this.resetConnection();
                throw new UserMgmtException("Connecting to UserManagement datasource failed.",e, EUserMgmtErrorCode.SQL);
            } catch (Exception e) {
                logException(report,e);
                this.resetConnection();
                throw new UserMgmtException("Connecting to UserManagement datasource failed. " 
                                             + "Possible reason: invalid configuration.",e);
            }
        } catch (Exception e) {
          // Every failure, including the UserMgmtException thrown above, is wrapped again, and the
          // report is marked fatal. A connection opened here was not published, so it is closed.
          // The finally block renders the report in every outcome.
          report.setLevelFatal();
          try {
              if (con != null) { con.close(); }
          } catch (SQLException ce) {
              logException(report, ce);
          }
          throw new UserMgmtException(String.format("Connecting to the RDBMS failed: %s", e), e);
        } finally{
          report.render();
        }
        return bRet;
    }
    
    private void alterSchema(SgisConnection con, String schemaName, TimingReport report) 
      throws UserMgmtException 
    {
      Statement stmt = null;
      try {
          stmt = con.createStatement();
          // The schema name becomes part of the SQL text exactly as given, so its spelling and
          // quoting must already match what the database expects.
          stmt.execute(String.format("ALTER SESSION SET CURRENT_SCHEMA = %s", schemaName));
      } catch (SQLException e) {
          logException(report, e);
          this.resetConnection();
          throw new UserMgmtException(
              String.format("Connecting to UserManagement datasource failed. "
                      + "Cannot alter schema in current Oracle session to %s.", schemaName), e);
      } finally {
          closeQuietly(stmt, null);
      }
    }

    /**
     * @param userName
     * @return true if the user exists, otherwise false.
     * @throws UserMgmtException if connection is lost or an SQL error occurs
     */
    @Override
    @Deprecated
    public boolean exists(String userName) throws UserMgmtException
    {
        checkLicense();
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        // A user counts as existing when the delegate returns any array, even an empty one.
        return this.delegate.getUserIdAndName(userName) != null;
    }

    /**
     * @param userName
     * @param password
     * @return
     * @throws UserMgmtException if connection is lost or an SQL error occurs
     * @see at.co.rensator.usermgmt.itf.IUserManagement#login(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public IUserLogin login(String userName, String password) throws UserMgmtException
    {
        checkLicense();
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getLogin(userName, password);
    }

    /**
     * If the logon credentials are valid the according <tt>IUserLogin</tt> object
     * will be returned, otherwise <tt>null</tt>.
     *
     * @param userName
     * @return The <tt>IUserLogin</tt> object according to the given parameters.
     * @throws UserMgmtException if connection is lost or an SQL error occurs
     */
    @Override
    public IUserLogin login(String userName) throws UserMgmtException
    {
        checkLicense();
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        if(logger.isDebugEnabled())
        {
            logger.debug("Logging to user management DB with trusted user name '" 
                    + userName + "'");
        }
        String[] userInfo = delegate.getUserIdAndName(userName);
        if (userInfo == null) {
            if(logger.isDebugEnabled()){
               logger.debug("login: user " + userName + " does not exist in usermanagment");
            }
            return null;
        }
        // For an existing user the delegate's array must have at least one element, because its
        // first element is used as the user id.
        return delegate.getLoginByUserId(userInfo[0]);
    }

    /**
     * Clears all of the user management caches.
     *
     * @return true if succeed, otherwise false.
     * @throws UserMgmtException if connection is lost or an SQL error occurs.
     */
    @Override
    public boolean reset() throws UserMgmtException
    {
        checkLicense();
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.flushCache();
    }

    private void resetConnection()
    {
        connection = null;
    }

    private void setConnection(SgisConnection con)
    {
        connection = con;
    }

    private static void logError(String sMethod, Exception e)
    {
        logger.error("UserManagementDB::" + sMethod + "(...): "
                + e.getClass().getName() + ": " + e.getMessage());
    }

    private static void logException(TimingReport report, Exception e)
    {
        report.addEntry(e.getClass().getName() + ": " + e.getMessage());
    }

    private static void logMessage(String sMethod, String sMessage)
    {
        logger.info("UserManagementDB::" + sMethod + "(...): INFO: " + sMessage
                + "\n");
    }
    
    /**
     * Probes schemas from newest to oldest, and the first probe that succeeds sets the version.
     * For example, with no DBVERSION row but an existing UM_FIELD table, the version becomes
     * "5.0". If every probe fails, the version is "0.0" and connecting fails.
     */
    private void detectVersion(SgisConnection con, TimingReport report) 
            throws UserMgmtException {
        Statement stmt = con.createStatement();
        if(stmt == null) {
            String errMsg = "UM database version could not be queried. No valid statement for the query could be created";
            report.addEntry(errMsg);
            throw new UserMgmtException(errMsg);
        }
        ResultSet rs = null;
        String query = "";
        try {
            // first of all try to determine the version 6.0
            query = "SELECT CONFIGURATION_VALUE FROM UM_CONFIGURATIONITEM WHERE CATEGORY = 'VERSION' AND CONFIGURATION_KEY = 'DBVERSION'";
            report.addEntry("Querying for the version 6.0 and higher: " + query);
            rs = stmt.executeQuery(query);
            // A query that succeeds but returns no row also falls through to the table probes.
            if(rs != null && rs.next()) {
                dbVersion = rs.getString(1);
                report.addEntry("Query successfull, version: '" + dbVersion + "'");
                closeQuietly(stmt, rs);
                rs = null;
                stmt = null;
                return;
            }
        } catch (SQLException e) {
            report.addEntry("SQL error: '" + e.getMessage() + "'");
        }
        try {
            query = "SELECT 1 FROM UM_FIELD";
            report.addEntry("Querying for the version 5.0: " + query);
            // The same statement is reused for each probe; under JDBC, running a new query closes
            // its previous result set.
            rs = stmt.executeQuery(query);
            report.addEntry("Query successfull, version '5.0'");
            dbVersion = "5.0";
            closeQuietly(stmt, rs);
            return;
        } catch (SQLException e) {
            report.addEntry("SQL query '" + query + "' failed: '" + e.getMessage() + "'");
        }
        try {
            query = "SELECT 1 FROM UM_FILTER";
            report.addEntry("Querying for the version 1.3: " + query);
            rs = stmt.executeQuery(query);
            report.addEntry("Query successfull, version '1.3'");
            dbVersion = "1.3";
            closeQuietly(stmt, rs);
            return;
        } catch (SQLException e) {
            report.addEntry("SQL query '" + query + "' failed: '" + e.getMessage() + "'");
        }
        try {
            query = "SELECT 1 FROM UM_LAYER";
            report.addEntry("Querying for the version 1.2: " + query);
            rs = stmt.executeQuery(query);
            report.addEntry("Query successfull, version '1.2'");
            dbVersion = "1.2";
            closeQuietly(stmt, rs);
            return;
        } catch (SQLException e) {
            report.addEntry(String.format("SQL query '%s' failed: %s", query, e));
            dbVersion = "0.0";
            String errMsg = "An oldest experimental version of the UM database found. The application can not run.";
            report.addEntry("No query for the version has been successfully resolved. "
                     + "Assuming the default (oldest) version '0.0'. " + errMsg);
            closeQuietly(stmt, rs);
            throw new UserMgmtException(errMsg);
        }
    }

    private static void closeQuietly(Statement stmt, ResultSet rs) {
        try {
            if(rs != null) {
                rs.close();
            }
            if(stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            logger.error("Error trying to close statment or resultset. Reason: " + e.getMessage());
        }
    }

    /**
     * @param loginCaseSensitive
     */
    @Override
    public void setLoginCaseSensitive(boolean loginCaseSensitive)
    {
      // Read only by connect, so a change takes effect on the next connect.
      this.loginCaseSensitive = loginCaseSensitive;
    }

    @Override
    public boolean useCache() throws UserMgmtException
    {
        // Unlike the other accessors, this neither checks the license nor throws when
        // disconnected.
        if (delegate == null) {
            return false;
        }
        return delegate.isCaching();
    }

    /**
     * These Project, Group and User accessors each delegate to the factory method of the same
     * kind, and none of them checks the license.
     */
    @Override
    public String[] getProjectNames() throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getProjectNamesAll();
    }

    @Override
    public String[] getProjectIDs() throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getAllProjectIDs();
    }

    @Override
    public String getProjectDescription(String sID) throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getProjectDescription(sID);
    }

    @Override
    public String getProjectConfigLocation(String ID) throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getProjectConfigLocation(ID);
    }

    @Override
    public String getProjectName(String sID) throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getProjectName(sID);
    }

    @Override
    public String[] getGroupNames() throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getGroupNames();
    }

    @Override
    public String[] getGroupNames(String sProjectId) throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getGroupNames(sProjectId);
    }

    @Override
    public String[] getUserNames() throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getUserNames();
    }

    /**
     * @throws UserMgmtException In case of an error or when no connection to a database
     *             has been established.
     * @see at.co.rensator.usermgmt.itf.IUserManagement#getWhereClauses(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public String[] getWhereClauses(String sID, String sTableName)
        throws UserMgmtException
    {
        if (delegate == null) {
            throwExceptionConnectionNotAvailable();
        }
        return delegate.getWhereClauses(sID, sTableName);
    }

    @Override
    public IUserLogin login(List<String> groupNames, String userName) throws UserMgmtException {
      checkLicense();
      if (delegate == null) {
          throwExceptionConnectionNotAvailable();
      }
      if(logger.isDebugEnabled()){
          logger.debug("Logging to user management DB with trusted group names '"
                      + LogUtils.listToString(groupNames) + "'");
      }
      // Rights come from the given group names, not from a stored user.
      return this.delegate.getLoginsByGroups(groupNames, userName);
    }

    /* (non-Javadoc)
     * @see at.co.rensator.usermgmt.UserManagement#getDbVersion()
     */
    @Override
    public String getDbVersion() throws UserMgmtException{
        // Returns "0.0" before the first successful version detection.
        return dbVersion;
    }

    /* (non-Javadoc)
     * @see at.co.rensator.usermgmt.UserManagement#getAggregationOfUserGroups()
     */
    @Override
    public EAggregationOfUserGroups getAggregationOfUserGroups() {
        return this.aggregation;
    }

    /* (non-Javadoc)
     * @see at.co.rensator.usermgmt.UserManagement#setAggregationOfUserGroups(at.co.rensator.usermgmt.itf.EAggregationOfUserGroups)
     */
    @Override
    public void setAggregationOfUserGroups(EAggregationOfUserGroups aggregation) {
        this.aggregation = aggregation;
    }

}

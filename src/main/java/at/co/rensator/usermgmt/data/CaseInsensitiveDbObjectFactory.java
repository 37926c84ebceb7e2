package at.co.rensator.usermgmt.data;

import at.co.rensator.usermgmt.DefaultUserManagement;
import at.co.rensator.usermgmt.SgisConnection;
import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.HashUtils;
import at.co.rensator.usermgmt.util.SqlGuard;
import at.co.rensator.usermgmt.util.TimingReport;
import at.co.rensator.usermgmt.util.MiscUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database-Object Factory for case-insensitive databases.
 */
public class CaseInsensitiveDbObjectFactory extends DatabaseObjectFactory {
	public CaseInsensitiveDbObjectFactory(DefaultUserManagement userManagement, TimingReport entry,
			SgisConnection sgisConnection, CachingBean beanCache) throws UserMgmtException {
		super(userManagement, entry, sgisConnection, beanCache);
	}

	/**
	 * prüft ob Username und PWD korrekt sind, gibt die gefundene UserId zurück
	 *
	 * @return array of two fields; <li>0. std:UserId <li>1. std:Username
	 */
	@Override
	public String[] getUserIdAndName(String username, String password) throws UserMgmtException {
		TimingReport entry = new TimingReport("Login with the username " + username + " and password");
		Statement sqlStatement = null;
		ResultSet rs = null;

		try {

			if (!SqlGuard.isSafe(username) || !SqlGuard.isSafe(password)) {
				entry.setLevelError();
				entry.addEntry("Either the username or the password can not be used as SQL parameter");
				throw new UserMgmtException("invalid SQL parameters.", EUserMgmtErrorCode.SQL);
			}

			sqlStatement = this.connection.createStatement();
			if (sqlStatement == null) {
				return null;
			}

			String sql = CaseInsensitiveSqlQueries.buildLoginQuery(username,
					HashUtils.hashWithOptionalSalt(password, getUserPasswordSalt(CaseInsensitiveSqlQueries.buildPwdSaltQueryByUsername(username))));
			entry.addEntry("Query (login): <not displayed>");

			// Check the used jdbc driver
			// Microsoft Access Driver does not support SQL function LOWER
			// So in place of LOWER use LCASE for the first statement
			if (this.connection.getMetaData().getDatabaseProductName().equalsIgnoreCase("ACCESS")
					&& this.connection.getMetaData().getStringFunctions().indexOf("LOWER") == -1) {
				sql = sql.replaceAll("LOWER", "LCASE");
				entry.addEntry("Connection does not support SQL function LOWER. Replace LOWER with LCASE");
			}

			try {
				rs = sqlStatement.executeQuery(sql);
			} catch (SQLException e) {
				// Try it again with another SQL function (the first statement does use the unsupported function LOWER)
				entry.setLevelInfo();
				entry.addEntry("The first SQL statement failed. Replace LOWER with LCASE");
				rs = sqlStatement.executeQuery(sql.replaceAll("LOWER", "LCASE"));
			}

			if (rs == null) {
				return null;
			}
			if (!rs.next()) {
				// Kein User gefunden -> Passwort falsch
				entry.addEntry("No user found with the given credentials");
				return null;
			}

			String[] userData = new String[2];
			userData[0] = nullSafe(rs.getString(1));
			userData[1] = MiscUtils.trimOrNull(rs.getString(2));
			entry.addEntry("Found userId " + userData[0] + ", userName " + userData[1]);

			// check for one row only
			if (rs.next()) {
				closeQuietly(sqlStatement, rs);
				entry.setLevelError();
				entry.addEntry("Query result: Dataintegrity of table 'UM_IMS_User' is corrupted (multiple users).");
				throw new UserMgmtException("Dataintegrity of table 'UM_IMS_User' is corrupted!");
			}

			return userData;

		} catch (SQLException exc) {
			throw toUserMgmtException(exc, entry, "Failed to check the user credentials");
		} finally {
			// Render the TimingReport
			entry.render();
			closeQuietly(sqlStatement, rs);
		}
	}

	/**
	 * Looks up user id and user name by the user name only, ignoring case.
	 */
	@Override
	public String[] getUserIdAndName(String username) throws UserMgmtException {
		TimingReport entry = new TimingReport("Login with the username " + username + " only");
		Statement sqlStatement = null;
		ResultSet rs = null;

		try {
			if (!SqlGuard.isSafe(username)) {
				entry.setLevelError();
				entry.addEntry("Invalid SQL parameters: user name: " + username);
				throw new UserMgmtException("invalid SQL parameters.", EUserMgmtErrorCode.SQL);
			}

			sqlStatement = this.connection.createStatement();
			if (sqlStatement == null) {
				return null;
			}
			String sql = CaseInsensitiveSqlQueries.buildUserIdQueryByUsername(username);
			entry.addEntry(sql);

			// Check the used jdbc driver
			// Microsoft Access Driver does not support SQL function LOWER
			// So in place of LOWER use LCASE for the first statement
			if (this.connection.getMetaData().getDatabaseProductName().equalsIgnoreCase("ACCESS")
					&& this.connection.getMetaData().getStringFunctions().indexOf("LOWER") == -1) {
				sql = sql.replaceAll("LOWER", "LCASE");
				entry.addEntry("Connection does not support SQL function LOWER. LOWER was with LCASE replaced");
			}

			entry.addEntry("Query (getUserID): " + sql);
			try {
				rs = sqlStatement.executeQuery(sql);
			} catch (SQLException e) {
				// Try it again with another SQL function (the first statement does use the unsupported function LOWER)
				entry.addEntry("The first SQL statement failed. Trying the second statement where the LOWER function will be replaced with the LCASE function.");
				rs = sqlStatement.executeQuery(sql.replaceAll("LOWER", "LCASE"));
			}

			if (rs == null) {
				return null;
			}
			if (!rs.next()) {
				return null;
			}

			String[] userData = new String[2];
			userData[0] = nullSafe(rs.getString(1));
			userData[1] = MiscUtils.trimOrNull(rs.getString(2));
			entry.addEntry("Found userId " + userData[0] + ", userName " + userData[1]);

			// check for one row only
			if (rs.next()) {
				closeQuietly(sqlStatement, rs);
				entry.setLevelError();
				entry.addEntry("Query result: Dataintegrity of table 'UM_IMS_User' is corrupted (multiple users).");
				throw new UserMgmtException("Dataintegrity of table 'UM_IMS_User' is corrupted!");
			}

			return userData;

		} catch (SQLException exc) {
			String message = "Executing sql-statement against datasource failed!\nErr: " + exc.getMessage();
			entry.setLevelError();
			entry.addEntry("SQL statement failed: " + exc.getMessage());
			throw new UserMgmtException(message, EUserMgmtErrorCode.SQL);
		} finally {
			entry.render(); // Render the TimingReport
			closeQuietly(sqlStatement, rs);
		}
	}

	@Override
	public String toString() {
		return "ObjectFactoryDBCaseInsensitive [" + (this.connection != null ? "conn=" + this.connection : "") + "]";
	}

}

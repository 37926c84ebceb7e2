/*
 * Reads user, group, project, profile, role, extent, filter and layer data from SQL tables over
 * one shared SgisConnection, and turns the rows into domain objects and login tokens. Most lookups
 * share one shape: create a Statement, build SQL with BaseSqlQueries, run it, take the first row,
 * treat a second row as a data-integrity error, and close everything in finally. When isCaching()
 * is on, results go into the inherited cache under KeyFactory keys, and later calls are served
 * from there. The schema version from getUserManagement().getDbVersion() selects between query
 * variants. Many lookups are handed to query classes that receive this factory.
 */
package at.co.rensator.usermgmt.data;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.DefaultUserManagement;
import at.co.rensator.usermgmt.PrintProfileImpl;
import at.co.rensator.usermgmt.SgisConnection;
import at.co.rensator.usermgmt.UserLoginImpl;
import at.co.rensator.usermgmt.UserlessLogin;
import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.cache.keys.ApplicationFlagKey;
import at.co.rensator.usermgmt.cache.keys.ApplicationKey;
import at.co.rensator.usermgmt.cache.keys.ApplicationProfileKey;
import at.co.rensator.usermgmt.cache.keys.GroupProfileKey;
import at.co.rensator.usermgmt.cache.keys.KeyException;
import at.co.rensator.usermgmt.cache.keys.KeyFactory;
import at.co.rensator.usermgmt.cache.keys.LayerKey;
import at.co.rensator.usermgmt.cache.keys.LayersKey;
import at.co.rensator.usermgmt.cache.keys.LoginKey;
import at.co.rensator.usermgmt.cache.keys.PrintProfileKey;
import at.co.rensator.usermgmt.cache.keys.QueryFilterKey;
import at.co.rensator.usermgmt.cache.keys.RoleKey;
import at.co.rensator.usermgmt.cache.keys.ServiceLayerKey;
import at.co.rensator.usermgmt.cache.keys.SpatialExtentKey;
import at.co.rensator.usermgmt.cache.keys.TokenKey;
import at.co.rensator.usermgmt.data.model.EFieldPrintProfile;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.data.query.mapview.MapViewRestrictionQuery;
import at.co.rensator.usermgmt.data.query.mapview.MapViewNameQuery;
import at.co.rensator.usermgmt.data.query.mapview.BasemapViewRestrictionQuery;
import at.co.rensator.usermgmt.data.query.table.TableFilterQuery;
import at.co.rensator.usermgmt.data.query.table.TablePermissionQuery;
import at.co.rensator.usermgmt.data.query.group.GroupPropertiesQuery;
import at.co.rensator.usermgmt.data.query.group.GroupsByIdsQuery;
import at.co.rensator.usermgmt.data.query.group.GroupIdentifierQuery;
import at.co.rensator.usermgmt.data.query.group.UserGroupsQuery;
import at.co.rensator.usermgmt.data.query.layer.LayerPermissionQuery;
import at.co.rensator.usermgmt.data.query.layer.LegacyLayerPermissionQuery;
import at.co.rensator.usermgmt.data.query.layer.LayerFilterQuery;
import at.co.rensator.usermgmt.data.query.service.ServiceFilterQuery;
import at.co.rensator.usermgmt.data.query.service.ServiceRestrictionQuery;
import at.co.rensator.usermgmt.data.query.service.ProjectServiceQuery;
import at.co.rensator.usermgmt.data.query.template.TemplateRestrictionQuery;
import at.co.rensator.usermgmt.data.query.userprops.UserPropertiesQuery;
import at.co.rensator.usermgmt.data.query.userprops.MobilePropertiesQuery;
import at.co.rensator.usermgmt.data.query.userprops.LoginPropertiesQuery;
import at.co.rensator.usermgmt.application.ApplicationProfile;
import at.co.rensator.usermgmt.application.ApplicationRole;
import at.co.rensator.usermgmt.application.GeoApplicationRole;
import at.co.rensator.usermgmt.application.RoleInfo;
import at.co.rensator.usermgmt.access.filter.QueryFilter;
import at.co.rensator.usermgmt.access.filter.SpatialExtent;
import at.co.rensator.usermgmt.access.layer.Layer;
import at.co.rensator.usermgmt.access.layer.LayerCollection;
import at.co.rensator.usermgmt.access.layer.ServiceLayers;
import at.co.rensator.usermgmt.tables.TableList;
import at.co.rensator.usermgmt.token.GroupProfile;
import at.co.rensator.usermgmt.domain.token.TokenUser;
import at.co.rensator.usermgmt.token.UserGroups;
import at.co.rensator.usermgmt.token.UserTokenFactory;
import at.co.rensator.usermgmt.itf.EGroupProperty;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.EUserProperty;
import at.co.rensator.usermgmt.itf.IGeoApplicationProfile;
import at.co.rensator.usermgmt.itf.IGeoApplicationRole;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.IGeoTemplate;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.HashUtils;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.SqlGuard;
import at.co.rensator.usermgmt.util.TimingReport;
import at.co.rensator.usermgmt.util.Version;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Many helpers take an optional TimingReport. Given null, they open their own report and finish it
 * in finally. Given a caller's report, they append an indented section and switch indentation back
 * off in finally. Nested calls, such as findProfileRoleIds inside queryApplicationProfile,
 * therefore appear as sub-steps of one report rather than as separate reports. Every cache access
 * below is guarded by the inherited isCaching(), so with caching off each call goes to the
 * database.
 */
public class DatabaseObjectFactory extends AbstractObjectFactory {
	private static final Version VERSION_10_220 = new Version("10.220");
	private static final Version VERSION_10_230 = new Version("10.230");
	private static final Version VERSION_10_230_0_1 = new Version("10.230.0.1");
	private static final Version VERSION_10_300_0_1 = new Version("10.300.0.1");
	private static final Version VERSION_10_500_0_0 = new Version("10.500.0.0");
	/**
	 * Stands in the project slot of the TokenKey built by getProjectlessToken. Tokens without a
	 * project therefore share the token cache with the per-project tokens of getToken, which put a
	 * project id in that slot, and stay apart from them unless a real project id equals this text.
	 */
	private static final String PROJECTLESS_KEY = "@@@PROJECTLESS@@@";
	/**
	 * Used by createVector as both the initial capacity and the growth step, so the temporary
	 * vectors grow to 16, 32, 48 and so on.
	 */
	private static final int DEFAULT_VECTOR_SIZE = 16;
	private static final Logger LOG = LogUtils.logger;

	/**
	 * The one database connection for every query here, and through createStatement() for the
	 * query classes handed this factory. shutdown() closes it and sets it to null.
	 */
	protected SgisConnection connection;

	/**
	 * The connection is stored only after the superclass constructor has run, so anything that
	 * constructor triggers sees this field as null.
	 */
	public DatabaseObjectFactory(final DefaultUserManagement userManager, final TimingReport appInitReport,
			final SgisConnection connection, final CachingBean cache) throws UserMgmtException {
		super(userManager, appInitReport, cache);
		this.connection = connection;
	}

	/** {@inheritDoc} */
	@Override
	protected void shutdown() {
		super.shutdown();
		// A close failure is only logged, and the field is set to null either way. A second
		// shutdown() therefore skips this block, and toString() no longer shows a connection.
		if (connection != null) {
			try {
				connection.close();
			} catch (final SQLException e) {
				LOG.error(String.format(
						"An error occured when trying to close the database connection. Reason: %s", e));
			}
			connection = null;
		}
	}

	/**
	 * Hands out a new Statement on the shared connection, mainly for the query classes that
	 * receive this factory. The caller owns the statement and must close it, for example with
	 * closeQuietly.
	 */
	public Statement createStatement() throws UserMgmtException {
		return connection.createStatement();
	}

	/**
	 * Returns the value stored as the user's password, which changePassword compares with the
	 * salted hash of the given old password. Exactly one row is required: no row and a second row
	 * both raise UserMgmtException, and an SQLException is wrapped as a data-integrity error. The
	 * UserMgmtExceptions thrown inside the try are not SQLExceptions, so they pass the catch
	 * unchanged.
	 */
	private String getUserPassword(final String userId) throws UserMgmtException {
		Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				final String currPwdQuery = BaseSqlQueries.queryPasswordById(userId);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getUserPassword): " + currPwdQuery);
				}
				resultSet = stmt.executeQuery(currPwdQuery);
				final String currPwd;
				// This first next() fetches the single expected row. The second next() further
				// down must return false; otherwise the id matched several rows.
				if (resultSet.next()) {
					currPwd = resultSet.getString(1);
				} else {
					final String errorMsg = "Query (getUserPassword): Only one result row with a password accepted !";
					closeQuietly(stmt, resultSet);
					throw new UserMgmtException(errorMsg);
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query result: CurrPwd = <not displayed>");
				}
				if (!resultSet.next()) {
					return currPwd;
				}
				final String errorMsg = "Query (getUserPassword): Only one result row with a password accepted !";
				closeQuietly(stmt, resultSet);
				throw new UserMgmtException(errorMsg);
			}
			// Reached only when createStatement() returned null.
			throw new UserMgmtException("Query (getUserPassword): statement failed or resultset is null !");
		} catch (final SQLException ex) {
			LOG.error(String.format("ERROR: Dataintegrity of table 'UM_IMS_User' is corrupted "
					+ "(unable to change password of user). %s", ex));
			throw new UserMgmtException(
					"Dataintegrity of table 'UM_IMS_User' is corrupted (unable to change password of user).", ex);
		} finally {
			closeQuietly(stmt, resultSet);
		}
	}

	/** {@inheritDoc} */
	@Override
	public long getPasswordTimestamp(final String userId) throws UserMgmtException {
		Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				final String pwdTimeQuery = BaseSqlQueries.queryPwdTimestampById(userId);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getPasswordTimestamp): " + pwdTimeQuery);
				}
				resultSet = stmt.executeQuery(pwdTimeQuery);
				final long timeVal;
				if (resultSet.next()) {
					timeVal = resultSet.getLong(1);
				} else {
					final String errorMsg =
							"Query (getPasswordTimestamp): Only one result row with a password accepted !";
					throw new UserMgmtException(errorMsg);
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getPasswordTimestamp) result: timestamp = " + timeVal);
				}
				if (!resultSet.next()) {
					return timeVal;
				}
				final String errorMsg =
						"Query (getPasswordTimestamp): Only one result row with a password could be accepted! " +
								"There are more than 1 returned!";
				throw new UserMgmtException(errorMsg);
			}
			throw new UserMgmtException("Query (getUserPassword): statement not created!");
		} catch (final SQLException ex) {
			LOG.error(String.format("ERROR: Dataintegrity of table 'UM_IMS_USER' is corrupted "
					+ "(unable to get the password timestamp of the user); %s", ex));
			throw new UserMgmtException(
					"Dataintegrity of table 'UM_IMS_USER' is corrupted (unable to get the password timestamp of the user)", ex);
		} finally {
			closeQuietly(stmt, resultSet);
		}
	}

	/**
	 * Builds one ServiceLayers per service id for the group. When caching is on, each is taken
	 * from the cache under a (group, service) key, and created and cached on a miss. Returns null
	 * when any argument is null; otherwise the list keeps the order of serviceIds. This
	 * per-service cache lets getServiceLayers reuse one service's layers across different service
	 * lists.
	 */
	private List<ServiceLayers> loadServiceLayers(final String userId, final String groupId,
			final List<String> serviceIds) throws UserMgmtException {
		if ((userId == null) || (groupId == null) || (serviceIds == null)) {
			return null;
		}
		Object theLayers = null;
		ServiceLayerKey theKey = null;
		final List<ServiceLayers> allLayers = new ArrayList<>();
		for (final String serviceId : serviceIds) {
			if (isCaching()) {
				try {
					theKey = KeyFactory.createServiceLayerKey(groupId, serviceId);
				} catch (final KeyException ex) {
					throw new UserMgmtException(String.format("Creating service layer key failed: %s", ex), ex);
				}
				theLayers = getCache().get(theKey);
			}
			if (theLayers == null) {
				theLayers = new ServiceLayers(this, groupId, serviceId);
				if (isCaching()) {
					getCache().put(theKey, theLayers);
				}
			}
			allLayers.add((ServiceLayers) theLayers);
			// Both are reset for the next service. Without this, with caching off, theLayers would
			// still hold the previous service's object, and the null check would skip building the
			// next one.
			theLayers = null;
			theKey = null;
		}
		return allLayers;
	}

	/**
	 * Returns the group's name from the single matching row. Returns null when there is no row or
	 * no statement, and throws when the id matches several groups.
	 */
	private String findGroupName(final TimingReport timingReport, final String grpId) throws UserMgmtException {
		String name = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		TimingReport usedReport = timingReport;
		final String title = "name of the group " + grpId;
		if (usedReport == null) {
			usedReport = new TimingReport(title);
		} else {
			usedReport.addText(title);
			usedReport.setIndented(true);
		}
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return name;
			}
			final String groupNameQuery = BaseSqlQueries.queryGroupNameById(grpId);
			usedReport.addText(groupNameQuery);
			resultSet = stmt.executeQuery(groupNameQuery);
			if (resultSet != null) {
				if (resultSet.next()) {
					name = resultSet.getString(1);
					usedReport.addText("Found group name " + name);
					if (resultSet.next()) {
						final String errorMsg =
								"Query result: Dataintegrity of table 'UM_Group' is corrupted (multiple groups).";
						closeQuietly(stmt, resultSet);
						LOG.error(errorMsg);
						throw new UserMgmtException("Dataintegrity of table 'UM_Group' is corrupted!");
					}
				} else {
					usedReport.addText("No group name found");
				}
				closeQuietly(stmt, resultSet);
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, usedReport, "Failed to get the group name");
		} finally {
			if (timingReport == null) {
				usedReport.finish();
			} else {
				usedReport.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return name;
	}

	/**
	 * Determines the name of the project that is identified by given id.
	 *
	 * @param projectId the id of the project
	 * @return the project name or null if the project is not known
	 */
	@Override
	public String getProjectName(final String projectId) throws UserMgmtException {
		// Wraps queryProjectName in a report of its own, finished in finally whether a name was
		// found, none was found or the query failed.
		final TimingReport usedReport = new TimingReport("name of the project " + projectId);
		try {
			return queryProjectName(usedReport, projectId);
		} finally {
			usedReport.finish();
		}
	}

	/**
	 * Unlike most helpers here, timingReport must not be null, since it is used without a check.
	 * Returns the name from a single row, and null when there is no row, no statement or a null
	 * result set. Throws when the id matches several projects. A null id is rejected before any
	 * SQL runs.
	 */
	public String queryProjectName(final TimingReport timingReport, final String proId) throws UserMgmtException {
		if (proId == null) {
			LOG.error("invalid parameter: project id: " + proId);
			throw new UserMgmtException("invalid parameters.");
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		String name = null;
		timingReport.addText("get the name of the project " + proId);
		try {
			stmt = connection.createStatement();
			if (stmt != null) {
				final String projectNameQuery = BaseSqlQueries.queryProjectNameById(proId);
				timingReport.addText(projectNameQuery);
				resultSet = stmt.executeQuery(projectNameQuery);
				if (resultSet != null) {
					if (resultSet.next()) {
						name = resultSet.getString(1);
						timingReport.addText("found the project name " + name);
						if (resultSet.next()) {
							final String errorMsg =
									"Query result: Dataintegrity of table 'UM_Project' is corrupted (multiple users).";
							closeQuietly(stmt, resultSet);
							LOG.error(errorMsg);
							throw new UserMgmtException("Dataintegrity of table 'UM_Project' is corrupted!");
						}
						// Returning here leaves closing to the finally block.
						return name;
					}
				} else {
					return name;
				}
				closeQuietly(stmt, resultSet);
				timingReport.addText("No project name defined");
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, timingReport, "Failed to get the project name");
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return name;
	}

	/**
	 * Reads the application profile id stored for the group. Returns null when the group has none
	 * or no statement could be made. getApplicationProfileIds calls this once per group of a user,
	 * passing its own report, and collects the non-null results.
	 */
	private String findApplicationProfileId(final TimingReport timer, final String gId) throws UserMgmtException {
		if (gId == null) {
			LOG.error("invalid parameter: group id: " + gId);
			throw new UserMgmtException("invalid parameters.");
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		String appProfileId = null;
		TimingReport usedTimer = timer;
		final String title = "application profile id of the group " + gId;
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return appProfileId;
			}
			final String appProfileIdQuery = BaseSqlQueries.queryGroupAppProfileId(gId);
			usedTimer.addText(appProfileIdQuery);
			resultSet = stmt.executeQuery(appProfileIdQuery);
			if (resultSet.next()) {
				appProfileId = nullSafe(resultSet.getString(1));
				usedTimer.addText("Found the application profile " + appProfileId);
				if (resultSet.next()) {
					final String errorMsg = "Query result: Dataintegrity of table 'UM_Group' is corrupted.";
					closeQuietly(stmt, resultSet);
					LOG.error(errorMsg);
					throw new UserMgmtException("Dataintegrity of table 'UM_Group' is corrupted!");
				}
			} else {
				usedTimer.addText("no application profile found");
			}
			closeQuietly(stmt, resultSet);
		} catch (final SQLException e) {
			throw toUserMgmtException(e, usedTimer, "Failed to get the aplication profile id");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return appProfileId;
	}

	/**
	 * Lists the role ids assigned to an application profile, in the order the query returns them.
	 * The list is empty, never null, when there are no rows or no statement.
	 * queryApplicationProfile calls this while its own result set is still open, so two statements
	 * are live on the connection at that point.
	 */
	private List<String> findProfileRoleIds(final TimingReport timer, final String appProfileId)
			throws UserMgmtException {
		if (appProfileId == null) {
			LOG.error("invalid parameter: application profile id: " + appProfileId);
			throw new UserMgmtException("invalid parameters.");
		}
		final List<String> roleIds = new ArrayList<>();
		Statement stmt = null;
		ResultSet resultSet = null;
		TimingReport usedTimer = timer;
		final String title = "role ids of the profile " + appProfileId;
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return roleIds;
			}
			final String roleIdsQuery = BaseSqlQueries.queryProfileRoleIds(appProfileId);
			usedTimer.addText(roleIdsQuery);
			resultSet = stmt.executeQuery(roleIdsQuery);
			if (resultSet == null) {
				return roleIds;
			}
			// Rows are gathered in a Vector first, so the whole set can be written to the report
			// on one line before being copied into the returned list.
			final Vector<String> roleIdsTemp = createVector(DEFAULT_VECTOR_SIZE);
			String nextRole = null;
			while (resultSet.next()) {
				nextRole = nullSafe(resultSet.getString(1));
				roleIdsTemp.add(nextRole);
			}
			usedTimer.addText("Found the roles " + roleIdsTemp.toString());
			for (int i = 0; i < roleIdsTemp.size(); i++) {
				nextRole = roleIdsTemp.get(i);
				roleIds.add(nextRole);
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, usedTimer, "Failed to get the roles from the profile");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return roleIds;
	}

	/**
	 * Lists the role ids of one application; the list is empty when nothing is found. The timer is
	 * used without a null check, so it must be given. The only caller here,
	 * getApplicationRoles(TimingReport, String[]), always passes a non-null report.
	 */
	private List<String> findApplicationRoleIds(final TimingReport timer, final String appId) throws UserMgmtException {
		if (appId == null) {
			LOG.error("invalid parameter: application id: " + appId);
			throw new UserMgmtException("invalid parameters.");
		}
		final List<String> appRoleIds = new ArrayList<>();
		Statement stmt = null;
		ResultSet resultSet = null;
		timer.addText("role ids of the application " + appId);
		timer.setIndented(true);
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return appRoleIds;
			}
			final String sql = BaseSqlQueries.queryAppRoleIdsByApp(appId);
			timer.addText(sql);
			resultSet = stmt.executeQuery(sql);
			if (resultSet == null) {
				return appRoleIds;
			}
			final Vector<String> roleIdsTemp = createVector(DEFAULT_VECTOR_SIZE);
			String nextRole = null;
			while (resultSet.next()) {
				nextRole = nullSafe(resultSet.getString(1));
				roleIdsTemp.add(nextRole);
			}
			timer.addText("Found the roles " + roleIdsTemp.toString());
			for (int i = 0, n = roleIdsTemp.size(); i < n; ++i) {
				nextRole = roleIdsTemp.get(i);
				appRoleIds.add(nextRole);
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, timer, "Failed to get the role ids");
		} finally {
			timer.setIndented(false);
			closeQuietly(stmt, resultSet);
		}
		return appRoleIds;
	}

	/**
	 * Lists the access flag ids of an application role and writes them to the report as a small
	 * table with a zero-based index; for example, flags f1 and f2 become rows (0, f1) and (1, f2).
	 * getApplicationRoles(List) calls this for each role it loads from the database.
	 */
	private List<String> findRoleAccessFlags(final TimingReport timingReport, final String appRoleId)
			throws UserMgmtException {
		if (appRoleId == null) {
			LOG.error("invalid parameter: application role id: " + appRoleId);
			throw new UserMgmtException("invalid parameters.");
		}
		final List<String> allFlags = new ArrayList<>();
		final String title = "access flags from role " + appRoleId;
		TimingReport usedReport = timingReport;
		if (usedReport == null) {
			usedReport = new TimingReport(title);
		} else {
			usedReport.addText(title);
			usedReport.setIndented(true);
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return allFlags;
			}
			final String sql = BaseSqlQueries.queryAccessFlagsByRole(appRoleId);
			usedReport.addText(sql);
			resultSet = stmt.executeQuery(sql);
			if (resultSet == null) {
				return allFlags;
			}
			final Vector<String> flagsTemp = createVector(DEFAULT_VECTOR_SIZE);
			String nextFlagID = null;
			while (resultSet.next()) {
				nextFlagID = nullSafe(resultSet.getString(1));
				flagsTemp.add(nextFlagID);
			}
			final int flagCount = flagsTemp.size();
			usedReport.addSeparator();
			usedReport.addRow("#", "flag");
			for (int i = 0; i < flagCount; i++) {
				nextFlagID = flagsTemp.get(i);
				allFlags.add(nextFlagID);
				usedReport.addRow(String.valueOf(i), allFlags.get(i));
			}
			usedReport.addSeparator();
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, usedReport, "Failed to get the role access flags");
		} finally {
			if (timingReport == null) {
				usedReport.finish();
			} else {
				usedReport.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return allFlags;
	}

	/**
	 * Marks the report failed, records the exception message, and returns rather than throws an
	 * exception with code SQL_QUERY_FAILED, so callers write throw toUserMgmtException(...). The
	 * report must not be null. It is public and static, so code outside this class can use it too.
	 */
	public static UserMgmtException toUserMgmtException(final Exception ex, final TimingReport timingReport,
			final String msg) {
		timingReport.markFailed();
		timingReport.addText(ex.getMessage());
		return new UserMgmtException(msg, ex, EUserMgmtErrorCode.SQL_QUERY_FAILED);
	}

	/**
	 * Determines the id of the given project name.
	 *
	 * @param projectName the name of the project
	 * @return the project id or null if the project is not known
	 */
	@Override
	public String getProjectIDByName(final String projectName) throws UserMgmtException {
		final TimingReport usedTimer = new TimingReport("Getting identifier of the project " + projectName);
		if (!SqlGuard.isSafe(projectName)) {
			final String errorMsg = "Invalid SQL parameter: project name: " + SqlStatementBuilder.escape(projectName);
			LOG.error(errorMsg);
			throw new UserMgmtException("Invalid SQL parameters.", EUserMgmtErrorCode.SQL);
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		String id = null;
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return id;
			}
			final String projectIdQuery = BaseSqlQueries.queryProjectIdByName(projectName);
			usedTimer.addText(projectIdQuery);
			resultSet = stmt.executeQuery(projectIdQuery);
			if (!resultSet.next()) {
				closeQuietly(stmt, resultSet);
				return null;
			}
			id = nullSafe(resultSet.getString(1));
			usedTimer.addText("Found the project id " + id);
			if (resultSet.next()) {
				final String errorMsg = "Query result: Dataintegrity of table 'UM_Project' is corrupted.";
				closeQuietly(stmt, resultSet);
				LOG.error(errorMsg);
				throw new UserMgmtException("Dataintegrity of table 'UM_Project' is corrupted!");
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, usedTimer, "Failed to get the project id");
		} finally {
			usedTimer.finish();
			closeQuietly(stmt, resultSet);
		}
		return id;
	}

	/**
	 * Updates the current password of the specified user with a new password.
	 *
	 * @param userId the user id
	 * @param oldPwd the current password
	 * @param newPwd the new password
	 * @return true if the password update was successful; false otherwise
	 */
	@Override
	public boolean changePassword(final String userId, final String oldPwd, final String newPwd)
			throws UserMgmtException {
		// The new password must be non-null and non-empty, and both passwords must pass SqlGuard
		// before any database access.
		if (!SqlGuard.isSafe(oldPwd) || !SqlGuard.isSafe(newPwd) || (newPwd == null) || (newPwd.length() <= 0)) {
			LOG.error("invalid SQL parameters: <passwords are not displayed>");
			throw new UserMgmtException("invalid SQL parameters - passwords (old or the new one)");
		}

		// The statement is made before the password check so the same one can run the update; the
		// outer finally closes it on every path.
		final Statement stmt = connection.createStatement();

		try {
			try {
				final Optional<String> pwdSalt = getUserPasswordSalt(BaseSqlQueries.queryPwdSaltById(userId));
				String currPwd = getUserPassword(userId);
				String verifyOldPwd = HashUtils.hashWithOptionalSalt(oldPwd, pwdSalt);
				// A null on either side is turned into empty text so compareTo never sees null. A
				// mismatch returns false rather than throwing.
				if (currPwd == null) {
					currPwd = "";
				}
				if (verifyOldPwd == null) {
					verifyOldPwd = "";
				}
				if (currPwd.compareTo(verifyOldPwd) != 0) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Given 'old' password and the password stored in the database do not match!");
					}
					closeQuietly(stmt, null);
					return false;
				}

				if (stmt == null) {
					return false;
				}

				int updCount = 0;
				// The new password is hashed with the same salt read above. A later
				// getUserIdAndName(userName, pwd), which reads the salt again, thus computes the
				// same hash for the same password.
				final String updPwd =
						BaseSqlQueries.buildPasswordUpdate(userId, HashUtils.hashWithOptionalSalt(newPwd, pwdSalt));
				if (LOG.isDebugEnabled()) {
					LOG.debug("Update (changePassword): <not displayed>");
				}
				try {
					// Any exception from the first update, not only an SQLException, triggers one
					// retry with the statement built by buildPasswordUpdateNoTimestamp. An
					// SQLException from that retry reaches the catch below.
					updCount = stmt.executeUpdate(updPwd);
				} catch (final Exception ex) {
					LOG.error(String.format("Update (changePassword) failed: %s.", ex));
					final String updPwd2 = BaseSqlQueries.buildPasswordUpdateNoTimestamp(userId,
							HashUtils.hashWithOptionalSalt(newPwd, pwdSalt));
					if (LOG.isDebugEnabled()) {
						LOG.debug("Update (changePassword): <not displayed>");
					}
					updCount = stmt.executeUpdate(updPwd2);
				}
				// Exactly one updated row counts as success; zero or several raise
				// UserMgmtException, which the SQLException catch lets through.
				if (updCount != 1) {
					final String errorMsg = "Update (changePassword): SQK statement failed !";
					throw new UserMgmtException(errorMsg);
				}
				return true;
			} catch (final SQLException ex) {
				logSqlException(ex);
				throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: " + ex.getMessage());
			}
		} finally {
			closeQuietly(stmt, null);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String[] getUserIdAndName(final String userName, final String pwd) throws UserMgmtException {
		// Authenticates by name and password. The user's salt is looked up by name, the password
		// is hashed with it, and the user row is then searched by name and hash together. Returns
		// {id, trimmed name}, or null when no row matches, which getLogin reads as failed
		// credentials.
		if (!SqlGuard.isSafe(userName) || !SqlGuard.isSafe(pwd)) {
			final String errorMsg = "invalid SQL parameters: user name: " + userName + "; password: <not displayed>";
			LOG.error(errorMsg);
			throw new UserMgmtException(errorMsg, EUserMgmtErrorCode.SQL);
		}
		final Optional<String> pwdSalt = getUserPasswordSalt(BaseSqlQueries.queryPwdSaltByUsername(userName));
		final String pwdHash = HashUtils.hashWithOptionalSalt(pwd, pwdSalt);
		final String currentUsernameQuery = BaseSqlQueries.queryUserIdByUsernameAndPwd(userName, pwdHash);
		return queryUserInfo(currentUsernameQuery);
	}

	/**
	 * Runs a user query whose first two columns are id and name, and returns them as {id, name},
	 * with the name trimmed by MiscUtils.trimOrNull. Returns null when there is no row or no
	 * statement; a second row raises a data-integrity error.
	 */
	private String[] queryUserInfo(final String currentUsernameQuery) throws UserMgmtException {
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			final String userName;
			final String userId;
			if (stmt != null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getUserID): " + currentUsernameQuery);
				}
				resultSet = stmt.executeQuery(currentUsernameQuery);
				if (resultSet.next()) {
					userId = nullSafe(resultSet.getString(1));
					userName = MiscUtils.trimOrNull(resultSet.getString(2));
					if (LOG.isDebugEnabled()) {
						LOG.debug("Found userId " + userId + ", userName " + userName);
					}
					if (resultSet.next()) {
						final String errorMsg =
								"Query result: Dataintegrity of table 'UM_IMS_User' is corrupted (multiple users).";
						closeQuietly(stmt, resultSet);
						LOG.error(errorMsg);
						throw new UserMgmtException("Dataintegrity of table 'UM_IMS_User' is corrupted!");
					}
					return new String[] { userId, userName };
				}
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage(), ex);
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return null;
	}

	Optional<String> getUserPasswordSalt(final String query) throws UserMgmtException {
		if (new Version(getUserManagement().getDbVersion()).compareVersions(VERSION_10_500_0_0) < 0) {
			return Optional.empty();
		}
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getUserPwdSalt): " + query);
				}
				resultSet = stmt.executeQuery(query);
				if (resultSet.next()) {
					final String passwordSalt = resultSet.getString(1);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Found Passwort Salt value.");
					}
					if (resultSet.next()) {
						final String errorMsg =
								"Query result: Dataintegrity of table 'UM_IMS_User' is corrupted (multiple users).";
						closeQuietly(stmt, resultSet);
						LOG.error(errorMsg);
						throw new UserMgmtException("Dataintegrity of table 'UM_IMS_User' is corrupted!");
					}
					return StringUtils.isNotBlank(passwordSalt) ? Optional.of(passwordSalt) : Optional.empty();
				}
				return Optional.empty();
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage(), ex);
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getUserIdAndName(final String userName) throws UserMgmtException {
		// Looks the user up by name alone, without a password, and returns the same {id, trimmed
		// name} pair or null as the password variant.
		if (!SqlGuard.isSafe(userName)) {
			final String errorMsg = "invalid SQL parameters: user name: " + userName;
			LOG.error(errorMsg);
			throw new UserMgmtException(errorMsg, EUserMgmtErrorCode.SQL);
		}
		final String currentGroupNamesQuery = BaseSqlQueries.queryUserByUsername(userName);
		return queryUserInfo(currentGroupNamesQuery);
	}

	/**
	 * Returns the user name exactly as stored, without the trimming done in queryUserInfo, or null
	 * when no user has this id. A null id throws before any query. getLoginByUserId and the token
	 * methods use it to name the TokenUser.
	 */
	public String getUserName(final TimingReport timer, final String userID) throws UserMgmtException {
		if (userID == null) {
			LOG.debug("invalid parameter: user id: " + userID);
			throw new UserMgmtException("invalid parameters.");
		}
		TimingReport usedTimer = timer;
		final String title = "identifier of the user " + userID;
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		String userName = null;
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return null;
			}
			final String userNameQuery = BaseSqlQueries.queryUsernameById(userID);
			usedTimer.addText(userNameQuery);
			resultSet = stmt.executeQuery(userNameQuery);
			if (!resultSet.next()) {
				closeQuietly(stmt, resultSet);
				return null;
			}
			userName = resultSet.getString(1);
			usedTimer.addText("Found user name " + userName);
			if (resultSet.next()) {
				final String errorMsg =
						"Query result: Dataintegrity of table 'UM_IMS_User' is corrupted (multiple users).";
				closeQuietly(stmt, resultSet);
				LOG.error(errorMsg);
				throw new UserMgmtException("Dataintegrity of table 'UM_IMS_User' is corrupted!");
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, usedTimer, "Failed to get the user name");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return userName;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getProjectNames(final String userId) throws UserMgmtException {
		// Project names reachable through the user's groups. The user's groups are read, widened
		// by their parent groups through getAffiliatedGroups, and the projects of all those groups
		// are queried. Returns null, not an empty array, when the user has no groups or no
		// statement could be made; otherwise it returns an array in row order.
		String[] proNames = null;
		ResultSet resultSet = null;
		Statement stmt = null;
		final TimingReport timer = new TimingReport("projects for the user " + userId);
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return proNames;
			}
			final List<String> groupNames = getUserGroupNames(timer, userId);
			final List<String> allGroupNames = getAffiliatedGroups(timer, groupNames);
			if (EmptyUtils.isEmptyList(allGroupNames)) {
				return proNames;
			}
			final String projectNamesQuery = BaseSqlQueries.queryProjectNamesByGroupNames(allGroupNames);
			timer.addText(projectNamesQuery);
			resultSet = stmt.executeQuery(projectNamesQuery);
			if (resultSet == null) {
				return null;
			}
			final Vector<String> proNamesTemp = createVector(DEFAULT_VECTOR_SIZE);
			String next = null;
			while (resultSet.next()) {
				next = resultSet.getString(1);
				proNamesTemp.add(next);
			}
			timer.addText("Found the projects " + proNamesTemp.toString());
			final int elemCount = proNamesTemp.size();
			proNames = new String[elemCount];
			for (int i = 0; i < elemCount; i++) {
				next = proNamesTemp.get(i);
				proNames[i] = next;
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, timer, "Failed to get the project names");
		} finally {
			timer.finish();
			closeQuietly(stmt, resultSet);
		}
		return proNames;
	}

	/**
	 * Creates a Vector whose growth step equals its initial capacity, so with 16 it grows linearly
	 * to 32, 48 and so on instead of doubling.
	 */
	private static <T> Vector<T> createVector(final int capacity) {
		return new Vector<>(capacity, capacity);
	}

	/** {@inheritDoc} */
	@Override
	public String[] getProjectIDs(final String userId) throws UserMgmtException {
		// Same walk as getProjectNames, but returning project ids. Here a user without any group
		// is an error with code USER_WITHOUT_GROUP, not a null result.
		String[] proIds = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		final TimingReport timer = new TimingReport("projects for the user " + userId);
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return proIds;
			}
			final List<String> groups = getUserGroupNames(timer, userId);
			if (EmptyUtils.isEmptyList(groups)) {
				throw new UserMgmtException("No group defined for the user '" + userId + "'",
						EUserMgmtErrorCode.USER_WITHOUT_GROUP);
			}
			final List<String> allGroupNames = getAffiliatedGroups(timer, groups);
			final String projectIdsQuery = BaseSqlQueries.queryProjectIdsByGroupNames(allGroupNames);
			timer.addText("Project ids query: " + projectIdsQuery);
			resultSet = stmt.executeQuery(projectIdsQuery);
			final Vector<String> projectIds = createVector(DEFAULT_VECTOR_SIZE);
			String id = null;
			while (resultSet.next()) {
				id = nullSafe(resultSet.getString(1));
				projectIds.add(id);
			}
			timer.addText("Projects: " + projectIds.toString());
			final int eCount = projectIds.size();
			proIds = new String[eCount];
			for (int i = 0; i < eCount; i++) {
				proIds[i] = projectIds.get(i);
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, timer, "Failed to get the projects");
		} finally {
			timer.finish();
			closeQuietly(stmt, resultSet);
		}
		return proIds;
	}

	/** {@inheritDoc} */
	@Override
	public List<IGeoService> getGeoServices(final String token) throws UserMgmtException {
		// Same as the two-argument form with no caller report.
		return getGeoServices(null, token);
	}

	/** {@inheritDoc} */
	@Override
	public List<IGeoService> getGeoServices(final TimingReport timingReport, final String token)
			throws UserMgmtException {
		return new ProjectServiceQuery(this, timingReport, token).getServices();
	}

	/** {@inheritDoc} */
	@Override
	public Map<IGeoService, Boolean> getGeoServiceAccess(final String groupId) throws UserMgmtException {
		return new ServiceRestrictionQuery(this, groupId).getRestrictions();
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, Boolean> getMapViewAccess(final String groupId, final String projectId) throws UserMgmtException {
		return new MapViewRestrictionQuery(this, groupId, projectId).getRestrictions();
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, Boolean> getBasemapViewAccess(final String groupId, final String projectId) throws UserMgmtException {
		return new BasemapViewRestrictionQuery(this, groupId, projectId).getRestrictions();
	}

	/** {@inheritDoc} */
	@Override
	public String getMapViewName(final String mapViewId) throws UserMgmtException {
		return new MapViewNameQuery(this, mapViewId).getName();
	}

	/** {@inheritDoc} */
	@Override
	public IUserToken getProjectlessToken(final String userId) throws UserMgmtException {
		// Builds or fetches a token for the user across all of the user's groups, not tied to a
		// project.
		if (userId == null) {
			LOG.error("invalid parameters: user id: " + userId);
			throw new UserMgmtException("invalid SQL parameters.");
		}
		IUserToken theToken = null;
		try {
			Object theObj = null;
			TokenKey theKey = null;
			// The cache key pairs PROJECTLESS_KEY with the user id, so repeated calls for the same
			// user return the same cached token object.
			if (isCaching()) {
				theKey = KeyFactory.createTokenKey(PROJECTLESS_KEY, userId);
				theObj = getCache().get(theKey);
			}
			if (theObj == null) {
				List<String> realIDs = null;
				final TimingReport report = new TimingReport("Project-less token for the user '" + userId + "'");
				try {
					realIDs = new GroupIdentifierQuery(this, report).getUserGroupIds(userId);
					// A user without groups gets null, not a token. This return comes before the
					// cache put, so nothing is cached for such a user and the next call queries
					// again.
					if (EmptyUtils.isEmptyList(realIDs)) {
						return null;
					}
					final String theName = getUserName(report, userId);
					final TokenUser user = new TokenUser(userId, theName);
					theToken = UserTokenFactory.createToken(this, user, realIDs, report);
				} finally {
					// The report is finished here on every path, including the no-group return,
					// before the token is cached.
					report.finish();
				}
				if (isCaching()) {
					getCache().put(theKey, theToken);
				}
			} else {
				theToken = (IUserToken) theObj;
			}
			return theToken;
		} catch (final Exception ex) {
			// Every exception, including UserMgmtException from the lookups, is logged and turned
			// into null. Callers therefore get the same null for a failure as for a user without
			// groups.
			LOG.error("getUserToken failed: " + ex);
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public IUserToken getTokenByGroups(final List<String> groupNames, final String userName) throws UserMgmtException {
		// Builds a token for a role-based caller known only by group names. The names are turned
		// into ids, and the TokenUser gets UserlessLogin.ROLE_BASED_USER_GUID as its id with the
		// given display name. Nothing is cached. An empty list of names throws; unknown names give
		// null, and other failures are logged and give null.
		if (EmptyUtils.isEmptyList(groupNames)) {
			LOG.error("invalid parameters: group names: " + groupNames);
			throw new UserMgmtException("invalid SQL parameters.");
		}
		final TimingReport report =
				new TimingReport("Project-less token for the user '" + userName + " and group names "
						+ groupNames.toString());
		try {
			final List<String> groupIDs = new GroupIdentifierQuery(this, report).getGroupIds(groupNames);
			if (EmptyUtils.isEmptyList(groupIDs)) {
				return null;
			}
			final TokenUser user = new TokenUser(UserlessLogin.ROLE_BASED_USER_GUID, userName);
			return UserTokenFactory.createToken(this, user, groupIDs, report);
		} catch (final Exception ex) {
			LOG.error(String.format("getUserToken failed: %s", ex));
			return null;
		} finally {
			report.finish();
		}
	}

	/** {@inheritDoc} */
	@Override
	public IUserToken getToken(final String userId, final String projectId) throws UserMgmtException {
		// Per-project token for a real user, cached under (projectId, userId). Only the user's
		// groups inside the project count, and none yields null without caching. As in
		// getProjectlessToken, any exception becomes a logged null.
		if ((userId == null) || (projectId == null)) {
			LOG.error("invalid parameters: user id: " + userId + "; project id: " + projectId);
			throw new UserMgmtException("invalid SQL parameters.");
		}
		try {
			Object theObj = null;
			TokenKey theKey = null;
			if (isCaching()) {
				theKey = KeyFactory.createTokenKey(projectId, userId);
				theObj = getCache().get(theKey);
			}
			if (theObj == null) {
				List<String> realIDs = null;
				final TimingReport report = new TimingReport("Token for the user '" + userId +
						"' to use the project " + projectId);
				try {
					realIDs = new GroupIdentifierQuery(this, report).getUserGroupIdsInProject(projectId, userId);
					if (EmptyUtils.isEmptyList(realIDs)) {
						return null;
					}
					final String theName = getUserName(report, userId);
					final TokenUser user = new TokenUser(userId, theName);
					theObj = UserTokenFactory.createTokenForUser(this, user, projectId, realIDs, report);
				} finally {
					report.finish();
				}
				if (isCaching()) {
					getCache().put(theKey, theObj);
				}
			}
			return (IUserToken) theObj;
		} catch (final Exception ex) {
			LOG.error("getUserToken failed: " + ex);
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public IUserToken getTokenByGroupsAndProject(final List<String> groupNames, final String projectName,
			final String userName)
			throws UserMgmtException {
		// Project-bound counterpart of getTokenByGroups. Group names are resolved to ids within
		// the named project, and the token is created for the role-based user. It is not cached,
		// and it is null when no group matches or on any failure.
		if (EmptyUtils.isEmptyList(groupNames) || (projectName == null)) {
			LOG.error("invalid parameters: group names: " + groupNames + "; project id: " + projectName);
			throw new UserMgmtException("invalid SQL parameters.");
		}
		final TimingReport report = new TimingReport("Token for the user '" + userName +
				"' to use the project " + projectName + " and group names " + groupNames.toString());
		try {
			final List<String> groupIDs = new GroupIdentifierQuery(this, report).getGroupIdsInProject(projectName,
					groupNames);
			if (EmptyUtils.isEmptyList(groupIDs)) {
				return null;
			}
			final TokenUser user = new TokenUser(UserlessLogin.ROLE_BASED_USER_GUID, userName);
			return UserTokenFactory.createTokenForUser(this, user, projectName, groupIDs, report);
		} catch (final Exception ex) {
			LOG.error(String.format("getUserToken failed: %s", ex));
			return null;
		} finally {
			report.finish();
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<IUserGroup> getGroups(final List<String> gIDs) throws UserMgmtException {
		// Always returns a list, empty for null or empty ids. The Iterable from GroupsByIdsQuery
		// is copied into a new list in its iteration order.
		final List<IUserGroup> groups = new ArrayList<>();
		if (EmptyUtils.isEmptyList(gIDs)) {
			return groups;
		}
		final Iterable<IUserGroup> allGroups = new GroupsByIdsQuery(this).getGroupsByIds(gIDs);
		return StreamSupport.stream(allGroups.spliterator(), false).collect(Collectors.toList());
	}

	/** {@inheritDoc} */
	@Override
	public UserLoginImpl getLogin(final String userName, final String pwd) throws UserMgmtException {
		// Validates both inputs with SqlGuard, then authenticates through getUserIdAndName; a null
		// result, from a wrong name or password, returns null. The UserMgmtException for unsafe
		// input is thrown outside the try, so it is not wrapped again.
		if (!SqlGuard.isSafe(userName) || !SqlGuard.isSafe(pwd)) {
			final String errorMsg = "invalid SQL parameter: user name: " + userName + "; password: <not displayed>";
			LOG.error(errorMsg);
			throw new UserMgmtException(errorMsg);
		}
		try {
			final String[] userInfo = getUserIdAndName(userName, pwd);
			if (userInfo == null) {
				return null;
			}
			Object theUser = null;
			LoginKey theKey = null;
			// The login object is cached by user id. Later logins of the same user get the object
			// created first, with the password timestamp it was created with.
			if (isCaching()) {
				theKey = KeyFactory.createLoginKey(userInfo[0]);
				theUser = getCache().get(theKey);
			}
			long passwordTime = 0L;
			// From schema 10.220 on, the timestamp is read on every call, but it only goes into a
			// newly created login. If reading it fails, the value stays 0 and the login continues.
			if (new Version(getUserManagement().getDbVersion()).compareVersions(VERSION_10_220) >= 0) {
				try {
					passwordTime = getPasswordTimestamp(userInfo[0]);
				} catch (final UserMgmtException ex) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("getLogin: " + ex);
					}
				}
			}
			if (theUser == null) {
				theUser = new UserLoginImpl(this, userInfo[0], userInfo[1], passwordTime);
				if (isCaching()) {
					getCache().put(theKey, theUser);
				}
			}
			return (UserLoginImpl) theUser;
		} catch (final Exception ex) {
			// Any failure, whether SQL-based or not, is logged and rethrown wrapped, with the
			// original as its cause.
			final String errorMessage = String.format("Login failed: %s.", ex);
			LOG.error(errorMessage);
			throw new UserMgmtException(errorMessage, ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public UserLoginImpl getLoginByUserId(final String userId) throws UserMgmtException {
		// Builds a login for a known user id without checking a password. Returns null for a null
		// id, or when no user or only a user with an empty name has that id. A newly created login
		// carries password timestamp 0.
		if (userId == null) {
			LOG.debug("invalid parameter: user id: " + userId);
			return null;
		}
		try {
			final String userName = getUserName(null, userId);
			if ((userName == null) || (userName.length() <= 0)) {
				return null;
			}
			Object theUser = null;
			LoginKey key = null;
			if (isCaching()) {
				key = KeyFactory.createLoginKey(userId);
				theUser = getCache().get(key);
			}
			if (theUser == null) {
				theUser = new UserLoginImpl(this, userId, userName, 0L);
				if (isCaching()) {
					getCache().put(key, theUser);
				}
			}
			return (UserLoginImpl) theUser;
		} catch (final Exception ex) {
			final String msg = String.format("Login failed: %s.", ex);
			LOG.error(msg);
			throw new UserMgmtException(msg, ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public LayerCollection getServiceLayers(final String userId, final String groupId, final List<String> serviceIds)
			throws UserMgmtException {
		// Uses two cache levels. The whole LayerCollection is cached under the group and the full
		// list of service ids, and each ServiceLayers is cached under group and single service in
		// loadServiceLayers. For example, after a call with services [A, B], a call with [B, C]
		// misses the collection key but reuses the cached ServiceLayers of B, building only C.
		if ((userId == null) || (groupId == null) || (serviceIds == null)) {
			return null;
		}
		Object theLayers = null;
		LayersKey theKey = null;
		if (isCaching()) {
			try {
				theKey = KeyFactory.createLayersKey(groupId, serviceIds);
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating layers key failed: %s", e), e);
			}
			theLayers = getCache().get(theKey);
		}
		if (theLayers == null) {
			final List<ServiceLayers> allLayers = loadServiceLayers(userId, groupId, serviceIds);
			theLayers = new LayerCollection(groupId, allLayers);
			if (isCaching()) {
				getCache().put(theKey, theLayers);
			}
		}
		return (LayerCollection) theLayers;
	}

	/** {@inheritDoc} */
	@Override
	public Collection<Layer> getLayerPermissions(final String serviceName, final String groupId) throws UserMgmtException {
		// The report is created before the query and only prints when layers were found.
		final TimingReport report =
				new TimingReport("Layer permissions of the service  '" + serviceName + "' for the group '"
						+ groupId + "'");
		final Collection<Layer> allLayers;
		if (new Version(getUserManagement().getDbVersion()).compareVersions(VERSION_10_300_0_1) >= 0) {
			allLayers = new LayerPermissionQuery(this, serviceName, groupId).getLayers();
		} else {
			allLayers = new LegacyLayerPermissionQuery(this, serviceName, groupId).getLayers();
		}
		if (allLayers.isEmpty()) {
			report.addText("No layer permissions.");
		} else {
			report.addSeparator();
			report.addRow("ID", "Name", "UM Id", "create", "delete", "edit geometry", "edit attributes",
					"query attributes",
					"query info", "query spatial", "view");
			for (final Layer layer : allLayers) {
				if (isCaching()) {
					final LayerKey key;
					try {
						key = KeyFactory.createLayerKey(layer.getLayerKey(), groupId, serviceName);
					} catch (final KeyException e) {
						throw new UserMgmtException(String.format("Creating layer key failed: %s", e), e);
					}
					final Object theLayer = getCache().get(key);
					if (theLayer == null) {
						getCache().put(key, layer);
					}
				}
				// One row per layer, in the header's column order; MiscUtils.toFlag turns each
				// permission boolean into the text shown in its column.
				report.addRow(layer.getID(), layer.getName(), layer.getLayerKey(), MiscUtils.toFlag(layer.canCreate()), MiscUtils.toFlag(layer.canDelete()), MiscUtils.toFlag(layer.canEditGeometry()), MiscUtils.toFlag(layer.canEditAttributes()), MiscUtils.toFlag(layer.canQueryAttributes()), MiscUtils.toFlag(layer.canQueryInfo()), MiscUtils.toFlag(layer.canSelectSpatial()), MiscUtils.toFlag(layer.canView()));
			}
			report.addSeparator();
			report.print();
		}
		return allLayers;
	}

	/** {@inheritDoc} */
	@Override
	public GroupProfile getGroupProfile(final String projectName, final String groupId) throws UserMgmtException {
		// Same as the three-argument form with no caller report.
		return getGroupProfile(null, projectName, groupId);
	}

	/** {@inheritDoc} */
	@Override
	public GroupProfile getGroupProfile(final TimingReport timer, final String projectName, final String groupId)
			throws UserMgmtException {
		// Returns null for a null project or group. A cached profile is returned before any report
		// is opened, so cache hits leave no trace in a report.
		if ((projectName == null) || (groupId == null)) {
			return null;
		}
		Object cachedProfile = null;
		GroupProfileKey key = null;
		if (isCaching()) {
			try {
				key = KeyFactory.createGroupProfileKey(projectName, groupId);
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating group profile key failed: %s", e), e);
			}
			cachedProfile = getCache().get(key);
			if (cachedProfile != null) {
				return (GroupProfile) cachedProfile;
			}
		}
		Statement statement = null;
		ResultSet resultSet = null;
		TimingReport usedTiming = timer;
		final String title = "group profile for the project " + projectName + " and the group " + groupId;
		if (usedTiming == null) {
			usedTiming = new TimingReport(title);
		} else {
			usedTiming.addText(title);
			usedTiming.setIndented(true);
		}
		try {
			statement = connection.createStatement();
			// If no statement could be made, the method returns null and caches nothing.
			if (statement != null) {
				// The project-config query supplies the print profile, full extent, initial extent
				// and map view ids in columns 1 to 4. Client id and group properties come from
				// their own queries and are read even when this query has no row.
				final String getGroupProfileQuery = BaseSqlQueries.queryProjectConfig(projectName, groupId);
				usedTiming.addText(getGroupProfileQuery);
				resultSet = statement.executeQuery(getGroupProfileQuery);
				String printProfileId = null;
				String fullExtentId = null;
				String initExtentId = null;
				String mapViewId = null;
				final String clientId = queryClientIdOfGroup(usedTiming, groupId);
				final EnumMap<EGroupProperty, String> contactInfos =
						queryGroupProperties(usedTiming, groupId);
				if (resultSet.next()) {
					printProfileId = nullSafe(resultSet.getString(1));
					fullExtentId = nullSafe(resultSet.getString(2));
					initExtentId = nullSafe(resultSet.getString(3));
					mapViewId = nullSafe(resultSet.getString(4));
					usedTiming.addText("Group profile: PrintProfileID = " + printProfileId + ", FullExtentID = "
							+ fullExtentId + ", " + "InitExtentID = " + initExtentId + ", MapViewID = " + mapViewId
							+ ", ClientId = " + clientId);
				} else {
					// With no config row the four ids stay null, but a GroupProfile is still built
					// and cached. A group without project configuration thus gets a profile
					// carrying only its client id and contact data.
					usedTiming.addText("No group profile defined");
					closeQuietly(statement, resultSet);
					resultSet = null;
				}
				cachedProfile = new GroupProfile(projectName, groupId, clientId, printProfileId, fullExtentId,
						initExtentId);
				((GroupProfile) cachedProfile).setMapViewId(mapViewId);
				((GroupProfile) cachedProfile).setGroupContactData(contactInfos);
				if (isCaching()) {
					getCache().put(key, cachedProfile);
				}
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, usedTiming, "Failed to get the group profile");
		} finally {
			if (timer == null) {
				usedTiming.finish();
			} else {
				usedTiming.setIndented(false);
			}
			closeQuietly(statement, resultSet);
		}
		return (GroupProfile) cachedProfile;
	}

	/** {@inheritDoc} */
	@Override
	public PrintProfileImpl getPrintProfile(final String printProfileId) throws UserMgmtException {
		// Returns null for a null id. On a cache miss, the profile is assembled from all rows of
		// the query.
		if (printProfileId == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("getPrintProfile - print profile (argument) is null");
			}
			return null;
		}
		Object cachedProfile = null;
		PrintProfileKey key = null;
		if (isCaching()) {
			try {
				key = KeyFactory.createPrintProfileKey(printProfileId);
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating print settings key failed: %s", e), e);
			}
			cachedProfile = getCache().get(key);
			if (cachedProfile != null) {
				return (PrintProfileImpl) cachedProfile;
			}
		}
		Statement statement = null;
		ResultSet resultSet = null;
		final TimingReport timer = new TimingReport("print profile " + printProfileId);
		try {
			statement = connection.createStatement();
			if (statement != null) {
				final String getPrintProfileQuery = BaseSqlQueries.queryPrintProfileById(printProfileId);
				timer.addText(getPrintProfileQuery);
				resultSet = statement.executeQuery(getPrintProfileQuery);
				if (resultSet != null) {
					String id = StringUtils.EMPTY;
					String name = StringUtils.EMPTY;
					String address = StringUtils.EMPTY;
					String commName = StringUtils.EMPTY;
					String logoLoc = StringUtils.EMPTY;
					String titel = StringUtils.EMPTY;
					String bottomLeft = StringUtils.EMPTY;
					String bottomRight = StringUtils.EMPTY;
					final Hashtable<String, String> additionalFields = new Hashtable<>();
					// Each row carries the profile id and name plus one field name and value. Four
					// field names, matched case-insensitively against EFieldPrintProfile
					// constants, fill named values; any other field goes into additionalFields.
					// For example, rows (p1, Std, MAPTITLE, T) and (p1, Std, Footer, F) give title
					// T and additionalFields {Footer=F}. The id and name of the last row win.
					while (resultSet.next()) {
						id = nullSafe(resultSet.getString(1));
						name = resultSet.getString(2);
						final String fieldName = resultSet.getString(3);
						final String fieldValue = resultSet.getString(4);
						if (fieldName.equalsIgnoreCase(EFieldPrintProfile.ADDRESS.name())) {
							address = fieldValue;
						} else if (fieldName.equalsIgnoreCase(EFieldPrintProfile.COMMUNITYNAME.name())) {
							commName = fieldValue;
						} else if (fieldName.equalsIgnoreCase(EFieldPrintProfile.LOGOLOCATION.name())) {
							logoLoc = fieldValue;
						} else if (fieldName.equalsIgnoreCase(EFieldPrintProfile.MAPTITLE.name())) {
							titel = fieldValue;
						} else {
							additionalFields.put(fieldName, fieldValue);
						}
					}
					// No rows leave id empty, which means no profile: null is returned and nothing
					// is cached.
					if (!id.equals(StringUtils.EMPTY)) {
						timer.addText("found the print profile: ID = " + id + ", Name = " + name + ", Adress = " + address +
								", LogoLoc = " + logoLoc + ", MapTitel = " + titel + ", CommName = " + commName);
						cachedProfile = new PrintProfileImpl(id, name, address, logoLoc, titel, commName, null,
								additionalFields);
						if (isCaching()) {
							getCache().put(key, cachedProfile);
						}
					} else {
						timer.addText("No print profile defined");
						closeQuietly(statement, resultSet);
						return null;
					}
				}
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, timer, "Failed to get the print profile");
		} finally {
			timer.finish();
			closeQuietly(statement, resultSet);
		}
		return (PrintProfileImpl) cachedProfile;
	}

	/** {@inheritDoc} */
	@Override
	public SpatialExtent getSpatialExtent(final String extentId) throws UserMgmtException {
		// Returns null for a null id, for a missing row, and for an extent whose minimum X reads
		// as NaN; none of these are cached. A second row raises a data-integrity error, so only a
		// single valid row is cached.
		if (extentId == null) {
			return null;
		}
		Object cachedExtent = null;
		SpatialExtentKey key = null;
		if (isCaching()) {
			try {
				key = KeyFactory.createSpatialExtentKey(extentId);
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating spatial extent key failed: %s", e), e);
			}
			cachedExtent = getCache().get(key);
			if (cachedExtent != null) {
				return (SpatialExtent) cachedExtent;
			}
		}
		Statement statement = null;
		ResultSet resultSet = null;
		final TimingReport report = new TimingReport("spatial extent " + extentId);
		try {
			statement = connection.createStatement();
			if (statement != null) {
				final String filterPropCmd = BaseSqlQueries.queryFilterBoundsById(extentId);
				report.addText(filterPropCmd);
				resultSet = statement.executeQuery(filterPropCmd);
				if (resultSet != null) {
					String id = "";
					String name = "";
					String minX = Double.toString(Double.NaN);
					String minY = Double.toString(Double.NaN);
					String maxX = Double.toString(Double.NaN);
					String maxY = Double.toString(Double.NaN);
					if (resultSet.next()) {
						// Only one result is allowed.
						id = nullSafe(resultSet.getString(1));
						name = resultSet.getString(2);
						minX = Double.toString(resultSet.getDouble(3));
						minY = Double.toString(resultSet.getDouble(4));
						maxX = Double.toString(resultSet.getDouble(5));
						maxY = Double.toString(resultSet.getDouble(6));
						report.addText("Found spatial filter : ID = " + id + ", Name = " + name + ", MinX = " +
								minX + ", MinY = " + minY + ", MaxX = " + maxX + ", MaxY = " + maxY);
					} else {
						closeQuietly(statement, resultSet);
						report.addText("No spatial filter defined");
						return null;
					}
					cachedExtent = new SpatialExtent(id, name, minX, minY, maxX, maxY);
					// This check runs before the second-row test, so a NaN extent returns null
					// even when the id matched several rows.
					if (Double.isNaN(((SpatialExtent) cachedExtent).getMinX())) {
						return null;
					}
					if (!resultSet.next()) {
						if (isCaching()) {
							getCache().put(key, cachedExtent);
						}
						return (SpatialExtent) cachedExtent;
					}
					final String errorMsg =
							"Query result: Dataintegrity of table 'UM_SpatialFilter' is corrupted.";
					closeQuietly(statement, resultSet);
					LOG.error(errorMsg);
					throw new UserMgmtException("Dataintegrity of table 'UM_SpatialFilter' is corrupted!");
				}
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, report, "Failed to get the spatial filter");
		} finally {
			report.finish();
			closeQuietly(statement, resultSet);
		}
		return (SpatialExtent) cachedExtent;
	}


	/** {@inheritDoc} */
	@Override
	public QueryFilter getQueryFilter(final String queryFilterId) throws UserMgmtException {
		// Returns null for a null id or when no filter row exists. The filter and its extent are
		// built from one row, and a second row raises a data-integrity error before anything is
		// cached. Key creation sits inside the try here, so a KeyException is caught below and
		// wrapped.
		if (queryFilterId == null)
			return null;

		Object cachedFilter = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			QueryFilterKey key = null;
			if (isCaching()) {
				key = KeyFactory.createQueryFilterKey(queryFilterId);
				cachedFilter = getCache().get(key);
				if (cachedFilter != null) {
					return (QueryFilter) cachedFilter;
				}
			}
			stmt = connection.createStatement();
			resultSet = null;
			if (stmt != null) {
				final String filterPropCmd = BaseSqlQueries.queryFilterById(queryFilterId);
				if (LOG.isDebugEnabled())
					LOG.debug("Query (getQueryFilter): " + filterPropCmd);
				resultSet = stmt.executeQuery(filterPropCmd);
				if (resultSet != null) {
					String id = "";
					String name = "";
					String filterType = "";
					String expression = "";
					String minX = "";
					String minY = "";
					String maxX = "";
					String maxY = "";
					String extentId = "";
					SpatialExtent extent = null;

					if (resultSet.next()) {
						// Only one result is allowed.
						id = nullSafe(resultSet.getString(1));
						name = resultSet.getString(2);
						filterType = resultSet.getString(3);
						expression = resultSet.getString(4);
						minX = Double.toString(resultSet.getDouble(5));
						minY = Double.toString(resultSet.getDouble(6));
						maxX = Double.toString(resultSet.getDouble(7));
						maxY = Double.toString(resultSet.getDouble(8));
						if (LOG.isDebugEnabled()) {
							LOG.debug("Query result: " + "ID = " + id
									+ ", Name = " + name + ", FilterType = " + filterType
									+ ", Where = " + expression
									+ ", MinX = " + minX + ", MinY = " + minY
									+ ", MaxX = " + maxX + ", MaxY = " + maxY);
						}
					} else {
						closeQuietly(stmt, resultSet);
						return null;
					}
					// The filter's bounds become a SpatialExtent with a derived id; for example,
					// filter f7 gets extent id f7-extent. That extent is not put into the
					// spatial-extent cache.
					extentId = queryFilterId + "-extent";
					extent = new SpatialExtent(extentId, name, minX, minY, maxX, maxY);
					cachedFilter = new QueryFilter(this, id, name, filterType, expression, extent);
					if (resultSet.next()) {
						// More than one result is not allowed
						final String errorMsg = "Query result: "
								+ "Dataintegrity of table 'UM_Filter' is corrupted.";
						closeQuietly(stmt, resultSet);
						LOG.error(errorMsg);
						throw new UserMgmtException(
								"Dataintegrity of table 'UM_Filter' is corrupted!");
					}
					if (isCaching()) {
						getCache().put(key, cachedFilter);
					}
				}
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} catch (final KeyException e) {
			throw new UserMgmtException("Creating object key failed.", e);
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return (QueryFilter) cachedFilter;
	}

	/**
	 * Logs a failed SQL statement at error level; the callers here then throw their own
	 * UserMgmtException.
	 */
	public static void logSqlException(final SQLException e) {
		final String msg = String.format("SQL statement failed: %s", e);
		LOG.error(msg);
	}

	/** {@inheritDoc} */
	@Override
	public ApplicationProfile getApplicationProfile(final String profileId) throws UserMgmtException {
		// Runs with a report of its own.
		return queryApplicationProfile(null, profileId);
	}

	/**
	 * Checks the cache first. On a miss the profile name is read, and while that result set is
	 * still open the profile's role ids are loaded through findProfileRoleIds on the same report.
	 * The profile is built before the second-row check and cached only after it passes. Returns
	 * null when no profile row exists or no statement could be made, and a missing profile is not
	 * cached.
	 */
	public ApplicationProfile queryApplicationProfile(final TimingReport timer, final String appProfileId)
			throws UserMgmtException {
		Object profile = null;
		ApplicationProfileKey key = null;
		if (isCaching()) {
			try {
				key = KeyFactory.createApplicationProfileKey(appProfileId);
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating application profile key failed: %s", e), e);
			}
			profile = getCache().get(key);
			if (profile != null)
				return (ApplicationProfile) profile;
		}

		Statement stmt = null;
		ResultSet resultSet = null;
		final String title = "application profile " + appProfileId;
		TimingReport usedTimer = timer;
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		try {
			stmt = connection.createStatement();
			if (stmt == null)
				return (ApplicationProfile) profile;

			final String profileNameQuery = BaseSqlQueries.queryAppProfileNameById(appProfileId);
			usedTimer.addText(profileNameQuery);
			resultSet = stmt.executeQuery(profileNameQuery);
			if (resultSet.next()) {
				final String name = resultSet.getString(1);
				usedTimer.addText("Found the profile name " + name);
				final List<String> profileRoles = findProfileRoleIds(usedTimer, appProfileId);
				profile = new ApplicationProfile(this, appProfileId, name, profileRoles);
				if (resultSet.next()) {
					final String errorMsg = "Query result: Dataintegrity of table 'UM_APP_PROFILE' is corrupted.";
					closeQuietly(stmt, resultSet);
					LOG.error(errorMsg);
					throw new UserMgmtException("Dataintegrity of table 'UM_APP_PROFILE' is corrupted!");
				}
				if (isCaching()) {
					getCache().put(key, profile);
				}
			} else {
				usedTimer.addText("No application profile defined");
				closeQuietly(stmt, resultSet);
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, usedTimer, "Failed to get the application profile");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return (ApplicationProfile) profile;
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, IGeoApplicationProfile> getApplicationProfiles(final List<String> appProfileIds)
			throws UserMgmtException {
		// Returns an id-to-profile map, empty for null or empty input. Each id goes through
		// queryApplicationProfile on one shared report, so cache hits and database loads appear
		// together. Ids without a profile map to null, and duplicate ids end up as one key.
		if (EmptyUtils.isEmptyList(appProfileIds)) {
			return new HashMap<>();
		}

		final Map<String, IGeoApplicationProfile> profiles = new HashMap<>();
		final TimingReport usedTimer = new TimingReport("application profiles with ids "
				+ LogUtils.listToString(appProfileIds));
		usedTimer.setIndented(true);
		try {
			for (final String next : appProfileIds) {
				final IGeoApplicationProfile profile = queryApplicationProfile(usedTimer, next);
				profiles.put(next, profile);
			}
		} finally {
			usedTimer.print();
		}
		return profiles;
	}

	/** {@inheritDoc} */
	@Override
	public ApplicationRole getApplicationRole(final String accessFlagId, final String appId)
			throws UserMgmtException {
		// Same as the three-argument form with no caller report.
		return getApplicationRole(null, accessFlagId, appId);
	}

	/** {@inheritDoc} */
	@Override
	public ApplicationRole getApplicationRole(final TimingReport timer, final String flagId,
			final String appId) throws UserMgmtException {
		// Access flags are cached one per flag id. On a miss with caching on, all flags of the
		// application are loaded at once and each one not yet cached is stored, so later lookups
		// of its sibling flags hit the cache. Without caching, only the requested flag is read.
		Object theFlag = null;
		ApplicationFlagKey key = null;
		if (isCaching()) {
			try {
				key = KeyFactory.createApplicationFlagKey(flagId);
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating application flag key failed: %s", e), e);
			}
			theFlag = getCache().get(key);
			if (theFlag != null) {
				return (ApplicationRole) theFlag;
			}
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		TimingReport usedTimer = timer;
		final String title = "access flag '" + flagId + "' of the application '" + appId + "'";
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		try {
			stmt = connection.createStatement();
			if (stmt == null)
				return (ApplicationRole) theFlag;

			if (isCaching()) {
				final String sql = BaseSqlQueries.queryAccessFlagsByApp(appId);
				usedTimer.addText(sql);
				resultSet = stmt.executeQuery(sql);
				String theId = null;
				String theDbName = null;
				String theRealName = null;
				// With caching, all flags of the application are loaded and cached at once
				while (resultSet.next()) {
					theId = nullSafe(resultSet.getString(1));
					theRealName = MiscUtils.trimOrNull(resultSet.getString(2));
					theDbName = MiscUtils.trimOrNull(resultSet.getString(3));
					try {
						// The key created above for flagId is reused as a probe by changing its
						// value per row. Each put gets a fresh key from KeyFactory, so the probe
						// key, changed on every row, is never one the cache keeps.
						key.setValue(theId);
					} catch (final KeyException e) {
						throw new UserMgmtException(String.format(
								"Initializing application flag key failed: %s", e),
								e);
					}
					if (getCache().get(key) == null) {
						final ApplicationRole newFlag = new ApplicationRole(theId, theRealName, theDbName);
						try {
							getCache().put(KeyFactory.createApplicationFlagKey(theId), newFlag);
						} catch (final KeyException e) {
							throw new UserMgmtException(String.format(
									"Creating application flag key failed: %s", e),
									e);
						}
						// The requested flag is returned only if it is among this application's
						// rows; a flag id belonging to another application yields null here.
						if (theId.equals(flagId)) {
							theFlag = newFlag;
						}
					}
				}
			} else {
				// Column order differs from the caching branch: here column 1 is the name and
				// column 2 the allowed value, both trimmed.
				String sql = BaseSqlQueries.queryAccessFlagById(flagId);
				usedTimer.addText(sql);
				resultSet = stmt.executeQuery(sql);
				if (resultSet.next()) {
					final String name = MiscUtils.trimOrNull(resultSet.getString(1));
					final String allowedValue = MiscUtils.trimOrNull(resultSet.getString(2));
					theFlag = new ApplicationRole(flagId, name, allowedValue);
					usedTimer.addText("Found the application access flag " + theFlag.toString());
					if (resultSet.next()) {
						final String errorMsg =
								"Query result: Dataintegrity of table 'UM_APP_ACCESSFLAG' is corrupted.";
						closeQuietly(stmt, resultSet);
						LOG.error(errorMsg);
						throw new UserMgmtException("Dataintegrity of table 'UM_APP_ACCESSFLAG' is corrupted!");
					}
				} else {
					usedTimer.addText("No application access flag defined");
					closeQuietly(stmt, resultSet);
				}
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, usedTimer, "Failed to get the application access flag");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return (ApplicationRole) theFlag;
	}

	/** {@inheritDoc} */
	@Override
	public List<IGeoApplicationRole> getApplicationRoles(final List<String> appRoleIds) throws UserMgmtException {
		// Returns roles for the given ids, empty for null or empty input. With caching on, cache
		// hits come first in input order, followed by roles loaded from the database in row order.
		// For example, ids [r1, r2, r3] with only r2 cached give roles [r2] and uncachedIds [r1,
		// null, r3]. After the query, the roles are [r2, r1, r3].
		if (EmptyUtils.isEmptyList(appRoleIds)) {
			return new ArrayList<>();
		}

		// A working copy of the ids. Entries found in the cache are set to null in it, and this
		// list, nulls included, is what queryAppRolesByIds receives.
		final List<String> uncachedIds = new ArrayList<>();
		for (int i = 0, n = appRoleIds.size(); i < n; ++i) {
			uncachedIds.add(appRoleIds.get(i));
		}

		RoleKey key = null;
		if (isCaching()) {
			try {
				// One probe key whose value is changed per id below; stored roles get fresh keys.
				key = KeyFactory.createApplicationRoleKey("0");
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating application role key failed: %s", e), e);
			}
		}

		final List<IGeoApplicationRole> roles = new ArrayList<>();
		Object cachedRole = null;
		for (int i = 0, n = appRoleIds.size(); i < n; ++i) {
			if (isCaching()) {
				if (uncachedIds.get(i) != null) {
					try {
						key.setValue(uncachedIds.get(i));
					} catch (final KeyException e) {
						throw new UserMgmtException(String.format(
								"Initializing application role key failed: %s", e), e);
					}
					cachedRole = getCache().get(key);
				}
				if (cachedRole != null) {
					roles.add((GeoApplicationRole) cachedRole);
					uncachedIds.set(i, null);
				}
			}
		}

		// When every id was a cache hit, no SQL runs at all. With caching off, roles is still
		// empty here, so the query always runs.
		if (roles.size() >= appRoleIds.size()) {
			return roles;
		}

		final TimingReport timer = new TimingReport("roles " + LogUtils.listToString(appRoleIds));
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return roles;
			}

			String sql = BaseSqlQueries.queryAppRolesByIds(uncachedIds);
			timer.addText(sql);
			resultSet = stmt.executeQuery(sql);
			if (resultSet == null) {
				return roles;
			}
			String theId = null;
			String theName = null;
			String appId = null;
			List<String> accessFlagIds = new ArrayList<>();
			while (resultSet.next()) {
				theId = nullSafe(resultSet.getString(1));
				theName = MiscUtils.trimOrNull(resultSet.getString(2));
				appId = resultSet.getString(3);
				timer.addText("AppID = " + appId + ", AppRoleID = " + theId + ", AppRoleName = " + theName);
				// Access flags are read per role while the role query's result set is still open,
				// each through its own statement.
				accessFlagIds = findRoleAccessFlags(timer, theId);
				final GeoApplicationRole newRole =
						new GeoApplicationRole(this, theId, theName, appId, accessFlagIds);
				roles.add(newRole);
				if (isCaching()) {
					try {
						getCache().put(KeyFactory.createApplicationRoleKey(theId), newRole);
					} catch (final KeyException e) {
						throw new UserMgmtException(String.format(
								"Creating application role key failed: %s", e), e);
					}
				}
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, timer, "Failed to get the application roles");
		} finally {
			timer.print();
			closeQuietly(stmt, resultSet);
		}

		return roles;
	}

	/** {@inheritDoc} */
	@Override
	public RoleInfo[] getApplicationRoles(final String[] appIds) throws UserMgmtException {
		// Same as the two-argument form with no caller report.
		return getApplicationRoles(null, appIds);
	}

	/** {@inheritDoc} */
	@Override
	public RoleInfo[] getApplicationRoles(final TimingReport timer, final String[] appIds) throws UserMgmtException {
		// Returns RoleInfo objects for the application ids, or null for a null or empty array. The
		// result array has one slot per input id. Cache hits fill slots from index 0, database
		// rows fill the following slots, and any slot left over stays null. For example, three ids
		// with one cached and one found in the database give [cached, loaded, null].
		if (EmptyUtils.isEmptyStringArray(appIds)) {
			return null;
		}
		final int appCount = appIds.length;
		String[] uncachedIds = new String[appCount];
		for (int i = 0; i < appCount; ++i) {
			uncachedIds[i] = appIds[i];
		}

		ApplicationKey key = null;
		if (isCaching()) {
			try {
				key = KeyFactory.createApplicationKey("0");
			} catch (final KeyException e) {
				throw new UserMgmtException(String.format("Creating application key failed: %s", e), e);
			}
		}
		int roleIndex = 0;
		RoleInfo[] roles = new RoleInfo[appCount];
		Object cachedRole = null;
		for (int i = 0, n = uncachedIds.length; i < n; ++i) {
			if (isCaching()) {
				try {
					key.setValue(uncachedIds[i]);
				} catch (final KeyException e) {
					throw new UserMgmtException(String.format(
							"Initializing application key failed: %s",
							e), e);
				}
				cachedRole = getCache().get(key);
				if (cachedRole != null) {
					roles[roleIndex++] = (RoleInfo) cachedRole;
					uncachedIds[i] = null;
				}
			}
		}
		// roleIndex counts the hits, so reaching the array length means every id came from the
		// cache and no SQL runs.
		if (roleIndex >= uncachedIds.length) {
			return roles;
		}

		Statement stmt = null;
		ResultSet resultSet = null;
		String theId = null;
		String theName = null;
		TimingReport usedTimer = timer;
		final String title = "applications having the ids " + Arrays.toString(appIds);
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		stmt = connection.createStatement();
		try {
			if (stmt != null) {

				final String sql = BaseSqlQueries.queryAppApplicationsByIds(Arrays.asList(uncachedIds));
				usedTimer.addText(sql);
				resultSet = stmt.executeQuery(sql);
				if (resultSet != null) {
					List<String> roleIds = new ArrayList<>();
					while (resultSet.next()) {
						theId = nullSafe(resultSet.getString(1));
						theName = MiscUtils.trimOrNull(resultSet.getString(2));
						usedTimer.addText("Application id: " + theId + ", name: " + theName);
						// The role ids of each application are loaded through
						// findApplicationRoleIds on the same report while this result set is still
						// open.
						roleIds = findApplicationRoleIds(usedTimer, theId);
						final RoleInfo info = new RoleInfo(this, theId, theName, roleIds);
						roles[roleIndex++] = info;
						if (isCaching()) {
							try {
								getCache().put(KeyFactory.createApplicationKey(theId), info);
							} catch (final KeyException e) {
								throw new UserMgmtException(String.format(
										"Creating application key failed: %s", e),
										e);
							}
						}
					}
				}
			}
		} catch (final SQLException e) {
			throw toUserMgmtException(e, usedTimer, "Failed to get the applications");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return roles;
	}

	/**
	 * Closes the result set before its statement and logs a close failure at debug level instead
	 * of throwing. Many methods call this on an early path and again in finally. Closing an
	 * already closed JDBC Statement or ResultSet has no effect, so the repeat is a no-op.
	 */
	public static void closeQuietly(Statement stmt, ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (final SQLException e) {
			LOG.debug("Failed to close the statement or the result set", e);
		}
	}

	/**
	 * Returns its argument as is. A SQL NULL column therefore still comes back as null, and
	 * callers must handle that themselves.
	 */
	public static final String nullSafe(final String withNull) {
		return withNull != null ? withNull : null;
	}

	/**
	 * Returns the name of the named group's parent group, or null when it has none. The name must
	 * pass SqlGuard; otherwise the report is marked failed before the exception. The report is
	 * used without a null check, so callers must supply one. A group with several parents raises a
	 * data-integrity error.
	 */
	private String findParentGroup(final TimingReport timingReport, final String grpName)
			throws UserMgmtException {
		if (!SqlGuard.isSafe(grpName)) {
			timingReport.markFailed();
			timingReport.addText("Invalid SQL parameter (group name): '" + grpName + "'");
			throw new UserMgmtException("invalid SQL parameters.");
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		String parentName = null;
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return parentName;
			}
			final String parentQuery = BaseSqlQueries.queryParentGroupName(grpName);
			timingReport.addText(parentQuery);
			resultSet = stmt.executeQuery(parentQuery);
			if (resultSet.next()) {
				parentName = nullSafe(resultSet.getString(1));
				timingReport.addText("Found parent group: " + parentName);
				if (resultSet.next()) {
					closeQuietly(stmt, resultSet);
					resultSet = null;
					final String errorMsg =
							"Query result: Dataintegrity of table 'UM_Group' is corrupted (multiple group).";
					LOG.error(errorMsg);
					throw new UserMgmtException("Dataintegrity of table 'UM_Group' is corrupted!");
				}
			} else {
				closeQuietly(stmt, resultSet);
				resultSet = null;
				timingReport.addText("No parent group defined");
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, timingReport, "Failed to get the parent group");
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return parentName;
	}

	/** {@inheritDoc} */
	@Override
	public String getUserInfo(final String userId) {
		// Returns the user's additional info text, or null. The method declares no checked
		// exception: query failures are only recorded in a failed report and yield null. When
		// several rows match, the error is logged, but the first row's value is still returned.
		String result = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		final TimingReport timingReport = new TimingReport("info of the user " + userId);
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return null;
			}
			final String userInfoQuery = BaseSqlQueries.queryUserInfoById(userId);
			timingReport.addText(userInfoQuery);
			resultSet = stmt.executeQuery(userInfoQuery);
			if (resultSet.next()) {
				result = resultSet.getString(1);
				timingReport.addText("found " + result);
				if (resultSet.next()) {
					final String errorMsg =
							"Query result: Dataintegrity of table 'UM_IMS_USEr' is corrupted " +
									"(multiple users).";
					closeQuietly(stmt, resultSet);
					LOG.error(errorMsg);
				}
			} else {
				closeQuietly(stmt, resultSet);
				timingReport.addText("No user (additional) info defined");
			}
		} catch (final UserMgmtException | SQLException e) {
			// Called only for its effect on the report, which it marks failed and adds the message
			// to; the returned exception is not thrown.
			toUserMgmtException(e, timingReport, "Failed to get the user info");
		} finally {
			timingReport.finish();
			closeQuietly(stmt, resultSet);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public String getProjectDescription(final String projectName) throws UserMgmtException {
		// Returns the project description from the single matching row, or null when there is
		// none. Several rows raise a data-integrity error, and SQL failures are wrapped with their
		// cause.
		if (!SqlGuard.isSafe(projectName)) {
			LOG.error("invalid SQL parameter: project id: " + projectName);
			throw new UserMgmtException("invalid SQL parameters.");
		}
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		String projectDescription = null;
		try {
			if (stmt == null) {
				return projectDescription;
			}
			final String getProjectDescriptionQuery =
					BaseSqlQueries.queryProjectDescriptionById(projectName);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Query (getProjectDescriptionQuery): " + getProjectDescriptionQuery);
			}
			resultSet = stmt.executeQuery(getProjectDescriptionQuery);
			if (resultSet.next()) {
				projectDescription = nullSafe(resultSet.getString(1));
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getProjectDescriptionQuery): ProjectDescription = "
							+ projectDescription);
				}
				if (!resultSet.next()) {
					return projectDescription;
				}
				final String errorMsg =
						"Query result: Dataintegrity of table 'UM_Project' is corrupted.";
				closeQuietly(stmt, resultSet);
				LOG.error(errorMsg);
				throw new UserMgmtException("Dataintegrity of table 'UM_Project' is corrupted!");
			}
			closeQuietly(stmt, resultSet);
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed: "
					+ ex.getMessage() + ".", ex);
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return projectDescription;
	}

	/** The config location of the project (UserManagement.getProjectConfigLocation). */
	@Override
	public String getProjectConfigLocation(final String projectName) throws UserMgmtException {
		// Same single-row lookup as getProjectDescription, applied to the project's config
		// location.
		if (!SqlGuard.isSafe(projectName)) {
			LOG.error("invalid SQL parameter: project id: " + projectName);
			throw new UserMgmtException("invalid SQL parameters.");
		}
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		String configLocation = null;
		try {
			if (stmt == null) {
				return configLocation;
			}
			final String getProjectConfigLocationQuery =
					BaseSqlQueries.queryProjectConfigLocationById(projectName);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Query (getProjectConfigLocationQuery): " + getProjectConfigLocationQuery);
			}
			resultSet = stmt.executeQuery(getProjectConfigLocationQuery);
			if (resultSet.next()) {
				configLocation = nullSafe(resultSet.getString(1));
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getProjectConfigLocationQuery): ProjectConfigLocation = "
							+ configLocation);
				}
				if (!resultSet.next()) {
					return configLocation;
				}
				final String errorMsg =
						"Query result: Dataintegrity of table 'UM_Project' is corrupted.";
				closeQuietly(stmt, resultSet);
				LOG.error(errorMsg);
				throw new UserMgmtException("Dataintegrity of table 'UM_Project' is corrupted!");
			}
			closeQuietly(stmt, resultSet);
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return configLocation;
	}

	/** The names of all projects (UserManagement.getProjectNames). */
	@Override
	public String[] getProjectNamesAll() throws UserMgmtException {
		// Every project name in row order: an empty array when there are none, and null only when
		// no statement could be made.
		String[] proNames = null;
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				final String getProjectNamesQuery = BaseSqlQueries.queryAllProjectNames();
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getProjectNames): " + getProjectNamesQuery);
				}
				resultSet = stmt.executeQuery(getProjectNamesQuery);
				final Vector<String> projectNames = createVector(DEFAULT_VECTOR_SIZE);
				String next = null;
				while (resultSet.next()) {
					next = resultSet.getString(1);
					projectNames.add(next);
				}
				final int elemCount = projectNames.size();
				proNames = new String[elemCount];
				for (int i = 0; i < elemCount; i++) {
					next = projectNames.get(i);
					proNames[i] = next;
				}
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return proNames;
	}

	/** The ids of all projects (UserManagement.getProjectIDs). */
	@Override
	public String[] getAllProjectIDs() throws UserMgmtException {
		// Every project id in row order, with the same empty-array and null rules as
		// getProjectNamesAll.
		String[] proIds = null;
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				final String getProjectIdsQuery = BaseSqlQueries.queryAllProjectIds();
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getProjectIDs): " + getProjectIdsQuery);
				}
				resultSet = stmt.executeQuery(getProjectIdsQuery);
				final Vector<String> projectIds = createVector(DEFAULT_VECTOR_SIZE);
				String id = null;
				while (resultSet.next()) {
					id = nullSafe(resultSet.getString(1));
					projectIds.add(id);
				}
				final int eleCount = projectIds.size();
				proIds = new String[eleCount];
				for (int i = 0; i < eleCount; i++) {
					proIds[i] = projectIds.get(i);
				}
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return proIds;
	}

	/** The names of all groups (UserManagement.getGroupNames()). */
	@Override
	public String[] getGroupNames() throws UserMgmtException {
		// Every group name in row order: an empty array when there are none, and null when no
		// statement could be made.
		String[] grpNames = null;
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt == null) {
				return null;
			}
			final String getGroupNamesQuery = BaseSqlQueries.queryAllGroupNames();
			if (LOG.isDebugEnabled()) {
				LOG.debug("Query (getGroupNames): " + getGroupNamesQuery);
			}
			resultSet = stmt.executeQuery(getGroupNamesQuery);
			final Vector<String> groupNames = createVector(DEFAULT_VECTOR_SIZE);
			String next = null;
			while (resultSet.next()) {
				next = resultSet.getString(1);
				groupNames.add(next);
			}
			final int elemCount = groupNames.size();
			grpNames = new String[elemCount];
			for (int i = 0; i < elemCount; i++) {
				next = groupNames.get(i);
				grpNames[i] = next;
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return grpNames;
	}

	/** The names of the groups of a project (UserManagement.getGroupNames(projectId)). */
	@Override
	public String[] getGroupNames(final String projectId) throws UserMgmtException {
		// Names of the groups attached to the given project, with the same empty-array and null
		// rules as getGroupNames().
		String[] grpNames = null;
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt == null) {
				return null;
			}
			final String getGroupNamesQuery = BaseSqlQueries.queryGroupNamesByProject(projectId);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Query (getGroupNames, by projectId): " + getGroupNamesQuery);
			}
			resultSet = stmt.executeQuery(getGroupNamesQuery);
			final Vector<String> groupNames = createVector(DEFAULT_VECTOR_SIZE);
			String next = null;
			while (resultSet.next()) {
				next = resultSet.getString(1);
				groupNames.add(next);
			}
			final int elemCount = groupNames.size();
			grpNames = new String[elemCount];
			for (int i = 0; i < elemCount; i++) {
				next = groupNames.get(i);
				grpNames[i] = next;
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return grpNames;
	}

	/**
	 * Names of the groups the user belongs to directly, without parents; callers widen the list
	 * with getAffiliatedGroups. The list is never null and stays empty when there are no rows or
	 * no statement.
	 */
	public List<String> getUserGroupNames(final TimingReport timingReport, final String userId)
			throws UserMgmtException {
		final List<String> names = new ArrayList<>();
		TimingReport usedReport = timingReport;
		final String title = "groups of the user " + userId;
		if (usedReport == null) {
			usedReport = new TimingReport(title);
		} else {
			usedReport.addText(title);
			usedReport.setIndented(true);
		}
		Statement st = null;
		ResultSet resultSet = null;
		try {
			st = connection.createStatement();
			if (st != null) {
				final String query = BaseSqlQueries.queryGroupNamesByUser(userId);
				usedReport.addText(query);
				resultSet = st.executeQuery(query);
				while (resultSet.next()) {
					names.add(resultSet.getString(1));
				}
				usedReport.addText("Groups: " + LogUtils.listToString(names));
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, usedReport, "Failed to get the user groups");
		} finally {
			if (timingReport == null) {
				usedReport.finish();
			} else {
				usedReport.setIndented(false);
			}
			closeQuietly(st, resultSet);
		}
		return names;
	}

	/**
	 * @return an array of user names (UserManagement.getUserNames)
	 * @throws UserMgmtException
	 */
	@Override
	public String[] getUserNames() throws UserMgmtException {
		// Every user name; userNames.toArray fills the pre-sized array in row order. Returns null
		// only when no statement or no result set was obtained.
		String[] allUserNames = null;
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				final String getUsernamesQuery = BaseSqlQueries.queryAllUsernames();
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getUserNames): " + getUsernamesQuery);
				}
				resultSet = stmt.executeQuery(getUsernamesQuery);
				if (resultSet != null) {
					final Vector<String> userNames = createVector(DEFAULT_VECTOR_SIZE);
					String next = null;
					while (resultSet.next()) {
						next = resultSet.getString(1);
						userNames.add(next);
					}
					allUserNames = new String[userNames.size()];
					userNames.toArray(allUserNames);
				}
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		return allUserNames;
	}

	/** {@inheritDoc} */
	@Override
	public UserLoginImpl getLoginsByGroups(final List<String> groups, final String project) throws UserMgmtException {
		// Wraps the group names in a UserlessLogin. Returns null for a null or empty list or when
		// construction fails, in which case the failure is only logged.
		if (EmptyUtils.isEmptyList(groups)) {
			LOG.error("Invalid parameter (null or empty): groupNames " + LogUtils.listToString(groups));
			return null;
		}
		try {
			return new UserlessLogin(this, groups, project);
		} catch (final Exception e) {
			LOG.error(String.format("%s", e));
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getProjectIDsByGroups(final List<String> grpNames) throws UserMgmtException {
		// Project ids reachable from the given groups and their parent groups; getAffiliatedGroups
		// runs with a report of its own. Returns an empty array when nothing matches, and null
		// when no statement could be made.
		String[] proIds = null;
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				final List<String> allGroupNames = getAffiliatedGroups(null, grpNames);
				final String getProjectIdsQuery = BaseSqlQueries.queryProjectIdsByGroupNames(allGroupNames);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getProjectIDs): " + getProjectIdsQuery);
				}
				resultSet = stmt.executeQuery(getProjectIdsQuery);
				final Vector<String> projectIds = createVector(DEFAULT_VECTOR_SIZE);
				String id = null;
				while (resultSet.next()) {
					id = nullSafe(resultSet.getString(1));
					projectIds.add(id);
				}
				final int eCount = projectIds.size();
				proIds = new String[eCount];
				for (int i = 0; i < eCount; i++) {
					proIds[i] = projectIds.get(i);
				}
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Project IDs found: " + Arrays.toString(proIds));
		}
		return proIds;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getProjectNamesByGroups(final List<String> grpNames) throws UserMgmtException {
		// Project-name counterpart of getProjectIDsByGroups, with the same parent-group widening
		// and null rules.
		String[] proNames = null;
		final Statement stmt = connection.createStatement();
		ResultSet resultSet = null;
		try {
			if (stmt != null) {
				final List<String> allGroupNames = getAffiliatedGroups(null, grpNames);
				final String getProjectNamesQuery = BaseSqlQueries.queryProjectNamesByGroupNames(allGroupNames);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Query (getProjectNames): " + getProjectNamesQuery);
				}
				resultSet = stmt.executeQuery(getProjectNamesQuery);
				if (resultSet != null) {
					final Vector<String> projectNames = createVector(DEFAULT_VECTOR_SIZE);
					String next = null;
					while (resultSet.next()) {
						next = nullSafe(resultSet.getString(1));
						projectNames.add(next);
					}
					final int elemCount = projectNames.size();
					proNames = new String[elemCount];
					for (int i = 0; i < elemCount; i++) {
						next = projectNames.get(i);
						proNames[i] = next;
					}
				}
			}
		} catch (final SQLException ex) {
			logSqlException(ex);
			throw new UserMgmtException("Executing SQL statement against datasource failed!\nErr: "
					+ ex.getMessage());
		} finally {
			closeQuietly(stmt, resultSet);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Project names found: " + Arrays.toString(proNames));
		}
		return proNames;
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, String> getApplicationProfileIds(final TimingReport report, final String login,
			final String proID, final UserGroups groups) throws UserMgmtException {
		// Maps each group id of the user to that group's application profile id, leaving out
		// groups without one. An empty result is returned as null and marks the report with a
		// warning naming the escaped login and project. Any failure marks the report failed and is
		// rethrown as a generic UserMgmtException. report and groups must be non-null.
		Map<String, String> appProfileMap = new HashMap<>();
		try {
			if (!groups.isEmpty()) {
				for (final IUserGroup g : groups) {
					final String appProfile = findApplicationProfileId(report, g.getId());
					if (appProfile != null) {
						appProfileMap.put(g.getId(), appProfile);
					}
				}
			}
			if (appProfileMap.isEmpty()) {
				appProfileMap = null;
				report.markWarning();
				report.addText("No application profiles configured " +
						"in the user management for the user " + SqlStatementBuilder.escape(login) + ", project " + SqlStatementBuilder.escape(proID));
			} else {
				report.addText("Application profiles configured");
			}
			return appProfileMap;
		} catch (final Exception e) {
			report.markFailed();
			report.addText(String.format("Application-Profiles not set; groups: %s; project: %s. Failure: %s",
					LogUtils.listToString(groups.getNames()), SqlStatementBuilder.escape(proID), e));
			throw new UserMgmtException("Invalid application profile");
		}
	}

	/**
	 * Returns the group followed by its ancestors, walking parent links until a group has no
	 * parent or a parent is already in the list. For the chain A, B, C where C's parent is A, the
	 * walk stops at A and returns [A, B, C]. The warning then reads "B" -> "C" -> "A": the chain
	 * after A, then A again.
	 */
	private List<String> collectAffiliatedGroups(final TimingReport timer, final String grpName)
			throws UserMgmtException {
		final List<String> names = new ArrayList<>();
		names.add(grpName);
		String parentGrp = findParentGroup(timer, grpName);
		while (parentGrp != null) {
			if (!names.contains(parentGrp)) {
				names.add(parentGrp);
				parentGrp = findParentGroup(timer, parentGrp);
			} else {
				timer.markWarning();
				final StringBuilder warning = new StringBuilder("Circular references in the user group affiliation ");
				final Iterator<String> it = names.iterator();
				// the first entry is the start group, which closes the message
				it.next();
				while (it.hasNext()) {
					warning.append("\"").append(it.next()).append("\" -> ");
				}
				warning.append("\"").append(grpName).append("\"");
				timer.addText(warning.toString());
				break;
			}
		}
		return names;
	}

	public List<String> getAffiliatedGroups(final TimingReport timer, final List<String> groupNames)
			throws UserMgmtException {
		// Expands each group to itself plus its ancestors and merges the results. The
		// LinkedHashSet drops duplicates and keeps first-seen order, so X and Y that both have
		// parent P give [X, P, Y]. The result is never null: with no groups, an empty list comes
		// back and the report gets a warning.
		final Set<String> resultItems = new LinkedHashSet<>();
		TimingReport usedTimer = timer;
		final String title = "affiliates of the groups " + LogUtils.listToString(groupNames);
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		try {
			for (final String nextGrp : groupNames) {
				final List<String> affiliatedNames = collectAffiliatedGroups(usedTimer, nextGrp);
				for (final String item : affiliatedNames) {
					resultItems.add(item);
				}
			}
			if (!resultItems.isEmpty()) {
				final List<String> res = new ArrayList<>(resultItems);
				usedTimer.addText("Found the affiliated user groups " + LogUtils.listToString(res));
				return res;
			}
			usedTimer.markWarning();
			usedTimer.addText("No affiliated user groups found");
			return new ArrayList<>();
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
		}
	}

	/**
	 * Client id of a group, with a report of its own.
	 */
	public String getClientIdOfGroup(final String groupId) throws UserMgmtException {
		return queryClientIdOfGroup(null, groupId);
	}

	/**
	 * Returns the client id from the single matching group row, or null when there is none or no
	 * statement. Several rows raise a data-integrity error. getGroupProfile calls this with its
	 * own report.
	 */
	public String queryClientIdOfGroup(final TimingReport timer, final String groupId) throws UserMgmtException {
		String clientId = null;
		ResultSet resultSet = null;
		Statement stmt = null;
		TimingReport usedTimer = timer;
		final String title = "client id of the group " + groupId;
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return clientId;
			}
			final String clientIdQuery = BaseSqlQueries.queryGroupClientById(groupId);
			usedTimer.addText(clientIdQuery);
			resultSet = stmt.executeQuery(clientIdQuery);
			if (resultSet.next()) {
				clientId = resultSet.getString(1);
				usedTimer.addText("found client id " + clientId);
				if (resultSet.next()) {
					final String errorMsg = "Query result: Dataintegrity of table 'UM_Group' is corrupted (multiple groups).";
					closeQuietly(stmt, resultSet);
					LOG.error(errorMsg);
					throw new UserMgmtException("Data integrity of table 'UM_Group' is corrupted!");
				}
			} else {
				closeQuietly(stmt, resultSet);
				usedTimer.addText("No client id defined");
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, usedTimer, "Failed to get the client id");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return clientId;
	}

	/**
	 * Service id for a service name, with a report of its own.
	 */
	public String getServiceId(final String serviceName) throws UserMgmtException {
		return queryServiceId(null, serviceName);
	}

	/**
	 * Resolves a service name to its id from a single row. Returns null when no service has that
	 * name, and raises a data-integrity error when several do.
	 */
	public String queryServiceId(final TimingReport timer, final String serviceName) throws UserMgmtException {
		String serviceId = null;
		ResultSet resultSet = null;
		Statement stmt = null;
		TimingReport usedTimer = timer;
		final String title = "id of the service named " + serviceName;
		if (usedTimer == null) {
			usedTimer = new TimingReport(title);
		} else {
			usedTimer.addText(title);
			usedTimer.setIndented(true);
		}
		try {
			stmt = connection.createStatement();
			if (stmt == null) {
				return serviceId;
			}
			final String serviceIdQuery = BaseSqlQueries.queryServiceIdByName(serviceName);
			usedTimer.addText(serviceIdQuery);
			resultSet = stmt.executeQuery(serviceIdQuery);
			if (resultSet == null) {
				return serviceId;
			}
			if (resultSet.next()) {
				serviceId = resultSet.getString(1);
				usedTimer.addText("Service id " + serviceId);
				if (resultSet.next()) {
					final String errorMsg = "Query result: Dataintegrity of table 'UM_SERVICE' is corrupted";
					closeQuietly(stmt, resultSet);
					LOG.error(errorMsg);
					throw new UserMgmtException("Dataintegrity of table 'UM_SERVICE' is corrupted!");
				}
			} else {
				usedTimer.addText("No service defined");
				closeQuietly(stmt, resultSet);
			}
		} catch (final SQLException ex) {
			throw toUserMgmtException(ex, usedTimer, "Failed to get the servive id");
		} finally {
			if (timer == null) {
				usedTimer.finish();
			} else {
				usedTimer.setIndented(false);
			}
			closeQuietly(stmt, resultSet);
		}
		return serviceId;
	}

	/** {@inheritDoc} */
	@Override
	public Map<IGeoTemplate, Boolean> getTemplateAccess(final String serviceId, final String groupId)
			throws UserMgmtException {
		// TemplateRestrictionQuery takes the group id before the service id, the reverse of this
		// method's parameter order.
		return new TemplateRestrictionQuery(this, groupId, serviceId).getRestrictions();
	}

	/** {@inheritDoc} */
	@Override
	public TableList getTablesOf(final String dataSourceName, final String groupId) throws UserMgmtException {
		// The group's table permissions for the data source are wrapped in a TableList for that
		// group.
		return new TableList(groupId, new TablePermissionQuery(this).queryPermissions(dataSourceName, groupId));
	}
	
	/** {@inheritDoc} */
	@Override
	public List<QueryFilter> getQueryFiltersByIds(List<String> filterIds) throws UserMgmtException {
		// TableFilterQuery loads the filters for the given ids.
		return new TableFilterQuery(this).queryFilters(filterIds);
	}
	
	/** {@inheritDoc} */
	@Override
	public EnumMap<EUserProperty, String> getUserProperties(String userId) throws UserMgmtException {
		final Version dbVersionNo = new Version(getUserManagement().getDbVersion());
		if (dbVersionNo.compareVersions(VERSION_10_230) == 0) {
			return new LoginPropertiesQuery(this, userId).fetchProperties();
		}
		if (dbVersionNo.compareVersions(VERSION_10_230_0_1) > 0) {
			return new MobilePropertiesQuery(this, userId).fetchProperties();
		}
		return new UserPropertiesQuery(this, userId).fetchProperties();
	}

	public EnumMap<EGroupProperty, String> queryGroupProperties(TimingReport timer, String groupId)
			throws UserMgmtException {
		// Group properties within a caller's report; getGroupProfile uses this for the group
		// contact data.
		return new GroupPropertiesQuery(this, groupId, timer).getGroupProperties();
	}

	/** {@inheritDoc} */
	@Override
	public EnumMap<EGroupProperty, String> getGroupProperties(String groupId) throws UserMgmtException {
		// The same query without a report.
		return new GroupPropertiesQuery(this, groupId, null).getGroupProperties();
	}

	/** {@inheritDoc} */
	@Override
	public IUserGroup[] getAllGroups(final String userId) throws UserMgmtException {
		return new UserGroupsQuery(this).getGroupsOfUser(userId);
	}

	/** {@inheritDoc} */
	@Override
	public String[] getWhereClauses(String serviceName, String layerName) throws UserMgmtException {
		return new LayerFilterQuery(this).loadFilters(serviceName, layerName);
	}
	
	/** {@inheritDoc} */
	@Override
	public List<QueryFilter> getQueryFilters(final String proID, final List<String> groupIds)
			throws UserMgmtException {
		return new ServiceFilterQuery(this, proID, groupIds).getFilters();
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The connection part is left out once the field is null; after shutdown() the text is
		// ObjectFactoryDB [].
		return "ObjectFactoryDB [" + (connection != null ? "conn=" + connection : "")
				+ "]";
	}

}

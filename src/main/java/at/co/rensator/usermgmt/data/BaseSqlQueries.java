/*
 * Builds SQL text for user, password, group, project, configuration, filter, print-profile,
 * application-profile, role and access-flag lookups, plus password updates, and returns it as
 * strings without touching a database. All methods but queryParentGroupName build their SQL
 * through a fluent SqlStatementBuilder chain: select, selectDistinct or update, then field, set,
 * where, whereIn or join, and finally toString. The class holds no fields, so every method is a
 * pure string builder. Subclasses such as CaseInsensitiveSqlQueries reach the protected members
 * and add their own variants. Methods taking a list return an empty string for an empty list, so
 * callers must check the result before executing it.
 */
package at.co.rensator.usermgmt.data;

import at.co.rensator.usermgmt.data.model.EFieldAppAccessFlag;
import at.co.rensator.usermgmt.data.model.EFieldAppApplication;
import at.co.rensator.usermgmt.data.model.EFieldAppProfile;
import at.co.rensator.usermgmt.data.model.EFieldAppProfileRole;
import at.co.rensator.usermgmt.data.model.EFieldAppRole;
import at.co.rensator.usermgmt.data.model.EFieldAppRoleAccessFlag;
import at.co.rensator.usermgmt.data.model.EFieldFilter;
import at.co.rensator.usermgmt.data.model.EFieldGroup;
import at.co.rensator.usermgmt.data.model.EFieldGroupProject;
import at.co.rensator.usermgmt.data.model.EFieldGroupUser;
import at.co.rensator.usermgmt.data.model.EFieldImsUser;
import at.co.rensator.usermgmt.data.model.EFieldPrintProfile;
import at.co.rensator.usermgmt.data.model.EFieldProject;
import at.co.rensator.usermgmt.data.model.EFieldProjectConfig;
import at.co.rensator.usermgmt.data.model.EFieldProperty;
import at.co.rensator.usermgmt.data.model.EFieldService;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.EmptyUtils;

import java.util.List;

public class BaseSqlQueries {

	/**
	 * Protected, so instances come only from subclasses or this package; every member is static,
	 * so no instance is needed to use them.
	 */
	protected BaseSqlQueries() {
	}

	protected static String queryPasswordById(final String userId) {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.PWD)
				.where(EFieldImsUser.ID, userId)
				.toString();
	}

	/**
	 * Reads PWD_TIMESTAMP, which buildPasswordUpdate sets to MiscUtils.currentUnixSeconds() on
	 * every write and buildPasswordUpdateNoTimestamp leaves alone.
	 */
	protected static String queryPwdTimestampById(final String userId) {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.PWD_TIMESTAMP)
				.where(EFieldImsUser.ID, userId)
				.toString();
	}

	protected static String queryUserIdByUsernameAndPwd(final String username, final String password) {
		// An empty password is mapped to null, so "" and null reach the where condition as the
		// same value and produce identical SQL.
		final String passwordForQuery = EmptyUtils.isEmptyString(password) ? null : password;
		// Selects ID and USERNAME, the same two columns that
		// CaseInsensitiveSqlQueries.buildLoginQuery returns, so callers can read either result by
		// position.
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.ID)
				.field(EFieldImsUser.USERNAME)
				.where(EFieldImsUser.PWD, passwordForQuery)
				.where(EFieldImsUser.USERNAME, username)
				.toString();
	}

	/**
	 * Same columns as the login query, but filtered by username alone, for lookups that skip the
	 * password check.
	 */
	protected static String queryUserByUsername(final String username) {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.ID)
				.field(EFieldImsUser.USERNAME)
				.where(EFieldImsUser.USERNAME, username)
				.toString();
	}

	protected static String queryUsernameById(final String userId) {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.USERNAME)
				.where(EFieldImsUser.ID, userId)
				.toString();
	}

	/**
	 * Salts are read separately so the caller can hash the plain password before it builds the
	 * login query.
	 */
	protected static String queryPwdSaltById(final String userId) {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.PWDSALT)
				.where(EFieldImsUser.ID, userId)
				.toString();
	}

	protected static String queryPwdSaltByUsername(final String username) {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.PWDSALT)
				.where(EFieldImsUser.USERNAME, username)
				.toString();
	}

	/**
	 * Joins on PARENT_ID rather than ID, so the project condition applies to the parent group's
	 * project links, not to those of groupId itself.
	 */
	protected static String queryParentGroupByProject(final String projectId, final String groupId) {
		return SqlStatementBuilder.select()
				.field(EFieldGroup.PARENT_ID)
				.where(EFieldGroup.ID, groupId)
				.join(EFieldGroup.PARENT_ID, EFieldGroupProject.GROUP_ID)
				.where(EFieldGroupProject.PROJECT_ID, projectId)
				.toString();
	}

	// TODO Ermitteln, welcher from und wherefilter genau nötig ist
	protected static String queryParentGroupName(final String groupName) {
		// The group name is passed through the builder's quote helper before it is spliced into
		// the hand-written text.
		final String groupNameSql = SqlStatementBuilder.quote(groupName);
		// The inner query yields the PARENT_ID of every group with that name, and the outer one
		// returns those parents' names. For example, group 'B' with PARENT_ID 7, where group 7 is
		// named 'A', gives 'A'. Several groups sharing the name can yield several rows.
		return "SELECT NAME FROM UM_GROUP WHERE ID IN (SELECT PARENT_ID FROM UM_GROUP WHERE NAME = " + groupNameSql + ")";
	}

	protected static String queryGroupNameById(final String groupId) {
		return SqlStatementBuilder.select()
				.field(EFieldGroup.NAME)
				.where(EFieldGroup.ID, groupId)
				.toString();
	}

	protected static String queryProjectIdByName(final String projectName) {
		return SqlStatementBuilder.select()
				.field(EFieldProject.ID)
				.where(EFieldProject.NAME, projectName)
				.toString();
	}

	protected static String queryProjectNameById(final String projectId) {
		return SqlStatementBuilder.select()
				.field(EFieldProject.NAME)
				.where(EFieldProject.ID, projectId)
				.toString();
	}

	/**
	 * No where clause, so every project row is returned; the same holds for the other queryAll
	 * methods.
	 */
	protected static String queryAllProjectIds() {
		return SqlStatementBuilder.select()
				.field(EFieldProject.ID)
				.toString();
	}

	protected static String queryAllProjectNames() {
		return SqlStatementBuilder.select()
				.field(EFieldProject.NAME)
				.toString();
	}

	protected static String queryAllGroupNames() {
		return SqlStatementBuilder.select()
				.field(EFieldGroup.NAME)
				.toString();
	}

	/**
	 * Reaches group names through the group-project link table, matching the group ID to the
	 * link's GROUP_ID.
	 */
	protected static String queryGroupNamesByProject(final String projectId) {
		return SqlStatementBuilder.select()
				.field(EFieldGroup.NAME)
				.join(EFieldGroup.ID, EFieldGroupProject.GROUP_ID)
				.where(EFieldGroupProject.PROJECT_ID, projectId)
				.toString();
	}

	/**
	 * Same shape as queryGroupNamesByProject, but goes through the group-user link table, keyed by
	 * USER_ID.
	 */
	protected static String queryGroupNamesByUser(final String userId) {
		return SqlStatementBuilder.select()
				.field(EFieldGroup.NAME)
				.join(EFieldGroup.ID, EFieldGroupUser.GROUP_ID)
				.where(EFieldGroupUser.USER_ID, userId)
				.toString();
	}

	protected static String queryAllUsernames() {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.USERNAME)
				.toString();
	}

	/**
	 * Public, unlike most siblings. It returns the four configuration IDs for one project and
	 * group pair, and both where conditions must match.
	 */
	public static String queryProjectConfig(final String projectId, final String groupId) {
		return SqlStatementBuilder.select()
				.field(EFieldProjectConfig.PRINTPROFILE_ID)
				.field(EFieldProjectConfig.SPATIALFILTER_ID)
				.field(EFieldProjectConfig.INITSPATIALFILTER_ID)
				.field(EFieldProjectConfig.MAPVIEW_ID)
				.where(EFieldProjectConfig.PROJECT_ID, projectId)
				.where(EFieldProjectConfig.GROUP_ID, groupId)
				.toString();
	}

	/**
	 * Full filter row, including type and where-filter text; queryFilterBoundsById returns only
	 * ID, name and the bounding-box columns.
	 */
	protected static String queryFilterById(final String filterId) {
		return SqlStatementBuilder.select()
				.field(EFieldFilter.ID)
				.field(EFieldFilter.NAME)
				.field(EFieldFilter.FILTERTYPE)
				.field(EFieldFilter.WHEREFILTER)
				.field(EFieldFilter.MINX)
				.field(EFieldFilter.MINY)
				.field(EFieldFilter.MAXX)
				.field(EFieldFilter.MAXY)
				.where(EFieldFilter.ID, filterId)
				.toString();
	}

	protected static String queryFilterBoundsById(final String filterId) {
		return SqlStatementBuilder.select()
				.field(EFieldFilter.ID)
				.field(EFieldFilter.NAME)
				.field(EFieldFilter.MINX)
				.field(EFieldFilter.MINY)
				.field(EFieldFilter.MAXX)
				.field(EFieldFilter.MAXY)
				.where(EFieldFilter.ID, filterId)
				.toString();
	}

	/**
	 * Both the profile and its properties are constrained by the same profileId, so the property
	 * keys and values come back next to the profile's ID and name.
	 */
	protected static String queryPrintProfileById(final String profileId) {
		return SqlStatementBuilder.select()
				.field(EFieldPrintProfile.ID)
				.field(EFieldPrintProfile.NAME)
				.field(EFieldProperty.PROPERTY_KEY)
				.field(EFieldProperty.PROPERTY_VALUE)
				.where(EFieldPrintProfile.ID, profileId)
				.where(EFieldProperty.PRINTPROFILE_ID, profileId)
				.toString();
	}

	/**
	 * First step of the application-profile chain. The APP_PROFILE_ID read here is the input that
	 * queryAppProfileNameById, queryAppRolesByProfile and queryProfileRoleIds expect.
	 */
	protected static String queryGroupAppProfileId(final String groupId) {
		return SqlStatementBuilder.select()
				.field(EFieldGroup.APP_PROFILE_ID)
				.where(EFieldGroup.ID, groupId)
				.toString();
	}

	protected static String queryAppProfileNameById(final String appProfileId) {
		return SqlStatementBuilder.select()
				.field(EFieldAppProfile.NAME)
				.where(EFieldAppProfile.ID, appProfileId)
				.toString();
	}

	/**
	 * Walks application to role to profile-role links and returns application IDs, not role IDs,
	 * for the profile. It uses select, not selectDistinct as queryProfileRoleIds does.
	 */
	protected static String queryAppRolesByProfile(final String appProfileId) {
		return SqlStatementBuilder.select()
				.field(EFieldAppApplication.ID)
				.join(EFieldAppApplication.ID, EFieldAppRole.APP_ID)
				.join(EFieldAppRole.ID, EFieldAppProfileRole.ROLE_ID)
				.where(EFieldAppProfileRole.PROFILE_ID, appProfileId)
				.toString();
	}

	/**
	 * selectDistinct returns each role ID once, even if it is linked to the profile more than
	 * once.
	 */
	protected static String queryProfileRoleIds(final String appProfileId) {
		return SqlStatementBuilder.selectDistinct()
				.field(EFieldAppProfileRole.ROLE_ID)
				.where(EFieldAppProfileRole.PROFILE_ID, appProfileId)
				.toString();
	}

	protected static String queryAppRoleIdsByApp(final String appId) {
		return SqlStatementBuilder.select()
				.field(EFieldAppRole.ID)
				.where(EFieldAppRole.APP_ID, appId)
				.toString();
	}

	protected static String queryAccessFlagById(final String flgId) {
		return SqlStatementBuilder.select()
				.field(EFieldAppAccessFlag.NAME)
				.field(EFieldAppAccessFlag.DESCRIPTION)
				.field(EFieldAppAccessFlag.APP_ID)
				.where(EFieldAppAccessFlag.ID, flgId)
				.toString();
	}

	protected static String queryAccessFlagsByApp(final String appId) {
		return SqlStatementBuilder.select()
				.field(EFieldAppAccessFlag.ID)
				.field(EFieldAppAccessFlag.NAME)
				.field(EFieldAppAccessFlag.DESCRIPTION)
				.where(EFieldAppAccessFlag.APP_ID, appId)
				.toString();
	}

	/**
	 * Filters on the role-access-flag link table and joins its ACCESSFLAG_ID to the flag ID,
	 * giving the flags granted to roleId.
	 */
	protected static String queryAccessFlagsByRole(final String roleId) {
		return SqlStatementBuilder.select()
				.field(EFieldAppAccessFlag.ID)
				.field(EFieldAppAccessFlag.NAME)
				.field(EFieldAppAccessFlag.DESCRIPTION)
				.where(EFieldAppRoleAccessFlag.ROLE_ID, roleId)
				.join(EFieldAppRoleAccessFlag.ACCESSFLAG_ID, EFieldAppAccessFlag.ID)
				.toString();
	}

	protected static String queryAppRolesByIds(final List<String> roleIds) {
		// An empty list yields "" instead of SQL, since an IN list needs at least one value; the
		// same guard appears in every list-taking method below.
		if (EmptyUtils.isEmptyList(roleIds)) {
			return "";
		}
		return SqlStatementBuilder.select()
				.field(EFieldAppRole.ID)
				.field(EFieldAppRole.NAME)
				.field(EFieldAppRole.APP_ID)
				.whereIn(EFieldAppRole.ID, roleIds)
				.toString();
	}

	/**
	 * Same empty-list rule as queryAppRolesByIds; otherwise it returns ID and name for each listed
	 * application ID.
	 */
	protected static String queryAppApplicationsByIds(final List<String> appIds) {
		if (EmptyUtils.isEmptyList(appIds)) {
			return "";
		}
		return SqlStatementBuilder.select()
				.field(EFieldAppApplication.ID)
				.field(EFieldAppApplication.NAME)
				.whereIn(EFieldAppApplication.ID, appIds)
				.toString();
	}

	/**
	 * Writes the password and stamps PWD_TIMESTAMP with the current Unix seconds in one UPDATE for
	 * userId.
	 */
	protected static String buildPasswordUpdate(final String userId, final String password) {
		// Null and empty passwords fail this check; for example, "" has length 0 and falls through
		// to the branch below.
		if (password != null && password.length() > 0) {
			return SqlStatementBuilder.update()
					.set(EFieldImsUser.PWD, password)
					.setTimestamp(EFieldImsUser.PWD_TIMESTAMP, MiscUtils.currentUnixSeconds())
					.where(EFieldImsUser.ID, userId)
					.toString();
		}
		// With no password value, the builder gets PWD through field(...) instead of set(...), but
		// the timestamp is still refreshed.
		return SqlStatementBuilder.update()
				.field(EFieldImsUser.PWD)
				.setTimestamp(EFieldImsUser.PWD_TIMESTAMP, MiscUtils.currentUnixSeconds())
				.where(EFieldImsUser.ID, userId)
				.toString();
	}

	/**
	 * Same branching as buildPasswordUpdate, but PWD_TIMESTAMP is not touched, so
	 * queryPwdTimestampById keeps returning the previous stamp.
	 */
	protected static String buildPasswordUpdateNoTimestamp(final String userId, final String password) {
		if (password != null && password.length() > 0) {
			return SqlStatementBuilder.update()
					.set(EFieldImsUser.PWD, password)
					.where(EFieldImsUser.ID, userId)
					.toString();
		}
		return SqlStatementBuilder.update()
				.field(EFieldImsUser.PWD)
				.where(EFieldImsUser.ID, userId)
				.toString();
	}

	protected static String queryUserInfoById(final String userId) {
		return SqlStatementBuilder.select()
				.field(EFieldImsUser.INFO)
				.where(EFieldImsUser.ID, userId)
				.toString();
	}

	protected static String queryProjectDescriptionById(final String projectId) {
		return SqlStatementBuilder.select()
				.field(EFieldProject.DESCRIPTION)
				.where(EFieldProject.ID, projectId)
				.toString();
	}

	protected static String queryProjectConfigLocationById(final String projectId) {
		return SqlStatementBuilder.select()
				.field(EFieldProject.PROJECTCONFIGLOCATION)
				.where(EFieldProject.ID, projectId)
				.toString();
	}

	/**
	 * Distinct project IDs linked to any of the named groups; a project shared by two listed
	 * groups appears once.
	 */
	protected static String queryProjectIdsByGroupNames(final List<String> groupNames) {
		if (EmptyUtils.isEmptyList(groupNames)) {
			return "";
		}
		return SqlStatementBuilder.selectDistinct()
				.field(EFieldGroupProject.PROJECT_ID)
				.join(EFieldGroupProject.GROUP_ID, EFieldGroup.ID)
				.whereIn(EFieldGroup.NAME, groupNames)
				.toString();
	}

	protected static String queryProjectNamesByGroupNames(final List<String> groupNames) {
		if (EmptyUtils.isEmptyList(groupNames)) {
			return "";
		}
		// Adds a second join from the link table to the project table, so names rather than IDs
		// come back, again without duplicates.
		return SqlStatementBuilder.selectDistinct()
				.field(EFieldProject.NAME)
				.join(EFieldProject.ID, EFieldGroupProject.PROJECT_ID)
				.join(EFieldGroupProject.GROUP_ID, EFieldGroup.ID)
				.whereIn(EFieldGroup.NAME, groupNames)
				.toString();
	}

	/**
	 * Public. Both the project equality and the name IN condition must hold, so only the named
	 * groups linked to projectId are returned.
	 */
	public static String queryGroupIdsByProject(final String projectId, final List<String> groupNames) {
		if (EmptyUtils.isEmptyList(groupNames)) {
			return "";
		}
		return SqlStatementBuilder.select()
				.field(EFieldGroupProject.GROUP_ID)
				.where(EFieldGroupProject.PROJECT_ID, projectId)
				.join(EFieldGroupProject.GROUP_ID, EFieldGroup.ID)
				.whereIn(EFieldGroup.NAME, groupNames)
				.toString();
	}

	/**
	 * Public. Same empty-list rule, but with no project condition, so it returns the IDs of all
	 * groups whose name is listed.
	 */
	public static String queryGroupIdsByNames(final List<String> groupNames) {
		if (EmptyUtils.isEmptyList(groupNames)) {
			return "";
		}
		return SqlStatementBuilder.select()
				.field(EFieldGroup.ID)
				.whereIn(EFieldGroup.NAME, groupNames)
				.toString();
	}

	protected static String queryGroupClientById(final String groupId) {
		return SqlStatementBuilder.select()
				.field(EFieldGroup.CLIENT_ID)
				.where(EFieldGroup.ID, groupId)
				.toString();
	}

	protected static String queryServiceIdByName(final String serviceName) {
		return SqlStatementBuilder.select()
				.field(EFieldService.ID)
				.where(EFieldService.NAME, serviceName)
				.toString();
	}
}

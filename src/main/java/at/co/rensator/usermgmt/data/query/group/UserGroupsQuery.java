/*
 * Finds every group a user belongs to by joining the group table with the membership table on the
 * group id and filtering by user id. getGroupsOfUser sets up a fresh TimingReport, runs the query
 * through BaseQuery.execute, and returns the array that processResultSet builds. The rows are
 * sorted by UserGroup's natural ordering before being copied into that array.
 */
package at.co.rensator.usermgmt.data.query.group;

import at.co.rensator.usermgmt.token.UserGroup;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.TimingReport;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldGroup;
import at.co.rensator.usermgmt.data.model.EFieldGroupUser;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserGroupsQuery
	extends BaseQuery
{
	/**
	 * Replaced on each query and empty, not null, when the user has no groups; it stays null, or
	 * keeps an earlier array, when no statement could be created.
	 */
	private UserGroup[] groups;
	
	private TimingReport log;
	
	public UserGroupsQuery(DatabaseObjectFactory dataSrc)
	{
		super(dataSrc);
	}
	
	@Override
	protected TimingReport getLog()
	{
		return log;
	}

	public UserGroup[] getGroupsOfUser(String userId) throws UserMgmtException
	{
		log = new TimingReport("Groups of the user '" + userId + "'");
		
		execute(SqlStatementBuilder.create()
			.select(EFieldGroup.ID)
			.select(EFieldGroup.NAME)
			.select(EFieldGroup.DESCRIPTION)
			.select(EFieldGroup.CLIENT_ID)
			.join(EFieldGroup.ID, EFieldGroupUser.GROUP_ID)
			.where(EFieldGroupUser.USER_ID, userId).toString());
		
		return groups;
	}

	@Override
	protected void processResultSet(ResultSet rs) throws SQLException
	{
		// create list of user groups
		List<UserGroup> userGroups = new ArrayList<UserGroup>();
		while (rs.next())
		{
			// Restarted for each row; columns 1 to 4 follow the select order, and only name and
			// description are trimmed.
			int colcount = 1;
			userGroups.add(UserGroup.create(
				rs.getString(colcount++),
				MiscUtils.trimOrNull(rs.getString(colcount++)),
				MiscUtils.trimOrNull(rs.getString(colcount++)),
				rs.getString(colcount++)));
		}
		
		// Sorting before logging makes the logged group list match the order of the returned
		// array.
		Collections.sort(userGroups);
		if (EmptyUtils.isEmptyList(userGroups))
		{
			getLog().addEntry("No group defined");
		}
		else
		{
			getLog().addEntry("Groups: " + 
				LogUtils.listToString(userGroups));
		}
		
		this.groups = userGroups.toArray(new UserGroup[userGroups.size()]);
	}
}

/*
 * Fetches id, name, description and client id for a list of group ids with one IN query and
 * collects them into a sorted UserGroups. Each getGroupsByIds call creates a fresh TimingReport,
 * which BaseQuery renders after the query. The result comes back through the groups field that
 * processResultSet sets.
 */
package at.co.rensator.usermgmt.data.query.group;

import at.co.rensator.usermgmt.token.UserGroup;
import at.co.rensator.usermgmt.token.UserGroups;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.TimingReport;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldGroup;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class GroupsByIdsQuery
	extends BaseQuery
{
	private UserGroups groups;
	
	private TimingReport log;
	
	public GroupsByIdsQuery(DatabaseObjectFactory dataSrc)
	{
		super(dataSrc);
	}
	
	@Override
	protected TimingReport getLog()
	{
		return log;
	}

	public UserGroups getGroupsByIds(List<String> groupIds) throws UserMgmtException
	{
		// Must be assigned before execute, which writes the query to it through getLog straight
		// away.
		log = new TimingReport("Groups for these ids: " + groupIds);
		
		execute(SqlStatementBuilder.create()
			.select(EFieldGroup.ID)
			.select(EFieldGroup.NAME)
			.select(EFieldGroup.DESCRIPTION)
			.select(EFieldGroup.CLIENT_ID)
			.whereIn(EFieldGroup.ID, groupIds).toString());
		
		// Null on a first call, or the previous call's result, if no statement could be created.
		return groups;
	}

	@Override
	protected void processResultSet(ResultSet rs) throws SQLException
	{
		// create list of user groups
		UserGroups userGroups = new UserGroups();
		while (rs.next())
		{
			// Reset for each row so the four reads map to columns 1 to 4 in select order; name and
			// description are trimmed, id and client id are not.
			int colcount = 1;
			userGroups.addGroup(UserGroup.create(
				rs.getString(colcount++),
				MiscUtils.trimOrNull(rs.getString(colcount++)),
				MiscUtils.trimOrNull(rs.getString(colcount++)),
				rs.getString(colcount++)));
		}
		
		userGroups.sortGroups();
		
		if (userGroups.isEmpty())
		{
			getLog().addEntry("No groups defined");
		}
		else
		{
			getLog().addEntry("Groups: " + 
				LogUtils.listToString(userGroups.getNames()));
		}
		
		this.groups = userGroups;
	}
}

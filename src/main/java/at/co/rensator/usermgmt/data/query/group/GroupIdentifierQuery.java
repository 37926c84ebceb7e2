package at.co.rensator.usermgmt.data.query.group;

import at.co.rensator.usermgmt.data.BaseSqlQueries;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupIdentifierQuery
{
	private DatabaseObjectFactory database;
	
	private TimingReport log = null;
	
	public GroupIdentifierQuery(DatabaseObjectFactory database, TimingReport log)
	{
		this.database = database;
		this.log = log;
	}
	
	/**
	 * Get the list of group identifiers, where the specified user is a member of.
	 * 
	 * @param userId the id of the user.
	 * @return found group identifiers.
	 * @throws UserMgmtException
	 */
	public List<String> getUserGroupIds(String userId)
		throws UserMgmtException
	{
		ResultSet rs = null;
		
		Statement stmt = null;
		
		try
		{
			// get a statement object
			stmt = database.createStatement();
			if (stmt == null)
			{
				return new ArrayList<String>();
			}
			
			// get the list of group ids the user is member of
			List<String> userGroups = database.getUserGroupNames(log, userId);
			
			//handle groups and possible affiliations
			List<String> affiliatedGroups = database.getAffiliatedGroups(log, userGroups);
			if (affiliatedGroups.isEmpty())
			{
				return new ArrayList<String>();
			}
			
			// execute the query
			String query = BaseSqlQueries.queryGroupIdsByNames(affiliatedGroups);
			logMessage("Getting identifiers of all groups the user belongs to: " + query);
			rs = stmt.executeQuery(query);

			// evaluate the result-set
			int colcount = 1;
			Set<String> groups = new LinkedHashSet<String>();
			while (rs.next())
			{
				groups.add(DatabaseObjectFactory.nullSafe(rs.getString(colcount)));
			}
			
			if (!groups.isEmpty())
			{
				logMessage("Got unique group idenfifiers the user belongs to. "
					+ "GroupIDs = " + LogUtils.setToString(groups) + ", " 
					+ "UserID = " + SqlStatementBuilder.quote(userId));

				return new ArrayList<String>(groups);
			}
			else
			{
				logMessage("No group identifiers found, for the user " +
					SqlStatementBuilder.quote(userId));
				
				DatabaseObjectFactory.closeQuietly(stmt, rs);
				return new ArrayList<String>();
			}
		}
		catch (SQLException e)
		{
			throw DatabaseObjectFactory.toUserMgmtException(e, log, 
				"Failed to get the identifiers of all groups the user belongs to");
		}
		finally
		{
			DatabaseObjectFactory.closeQuietly(stmt, rs);
		}
	}
	
	/**
	 * Get the identifiers of the groups in the given project, where the specified user is a member of.
	 * 
	 * @param projectId the id of the project.
	 * @param userId the id of the user.
	 * @return found group identifiers.
	 * @throws UserMgmtException
	 */
	public List<String> getUserGroupIdsInProject(String projectId, String userId)
		throws UserMgmtException
	{
		ResultSet rs = null;
		
		Statement stmt = null;
		
		try
		{
			// get a statement object
			stmt = database.createStatement();
			if (stmt == null)
			{
				return new ArrayList<String>();
			}
			
			// get the list of group ids the user is member of
			List<String> userGroups = database.getUserGroupNames(log, userId);
			
			//handle groups and possible affiliations
			List<String> affiliatedGroups = database.getAffiliatedGroups(log, userGroups);
			if (affiliatedGroups.isEmpty())
			{
				return new ArrayList<String>();
			}
			
			// execute the query
			String query = BaseSqlQueries.queryGroupIdsByProject(projectId, affiliatedGroups);
			logMessage("Getting identifiers of all groups the user belongs to: " + query);
			rs = stmt.executeQuery(query);

			// evaluate the result-set
			int colcount = 1;
			Set<String> groups = new LinkedHashSet<String>();
			while (rs.next())
			{
				groups.add(DatabaseObjectFactory.nullSafe(rs.getString(colcount)));
			}
			
			if (!groups.isEmpty())
			{
				logMessage("Got unique group idenfifiers: ProjectID = " + SqlStatementBuilder.quote(projectId) + ", "
					+ "GroupIDs = " + LogUtils.setToString(groups) + ", " 
					+ "UserID = " + SqlStatementBuilder.quote(userId));

				return new ArrayList<String>(groups);
			}
			else
			{
				logMessage("No group identifiers found, for the user " +
					SqlStatementBuilder.quote(userId) + " and project " + SqlStatementBuilder.quote(projectId));
				
				DatabaseObjectFactory.closeQuietly(stmt, rs);
				return new ArrayList<String>();
			}
		}
		catch (SQLException e)
		{
			throw DatabaseObjectFactory.toUserMgmtException(e, log, 
				"Failed to get the group identifiers");
		}
		finally
		{
			DatabaseObjectFactory.closeQuietly(stmt, rs);
		}
	}
	
	/**
	 * Get group identifiers for the named groups in a specific project.
	 * 
	 * @param projectId the id of the project.
	 * @param groupNames list of group names .
	 * @return found group identifiers.
	 * @throws UserMgmtException 
	 */
	public List<String> getGroupIdsInProject(String projectId, List<String> groupNames)
		throws UserMgmtException
	{
		Statement stmt = null;
		ResultSet rs = null;
		
		try 
		{
			// get a statement object
			stmt = database.createStatement();
			if (stmt == null)
			{
				return new ArrayList<String>();
			}
			
			List<String> affiliatedGroups = database.getAffiliatedGroups(null, groupNames);
			if (affiliatedGroups.isEmpty())
			{
				return new ArrayList<String>();
			}

			// get the group identifiers
			String query = BaseSqlQueries.queryGroupIdsByProject(projectId, affiliatedGroups);
			logMessage("Query (getting group identifiers): " + SqlStatementBuilder.quote(query));
			rs = stmt.executeQuery(query);

			// evaluate the result-set
			int colcount = 1;
			Set<String> groupIds = new LinkedHashSet<String>();
			while (rs.next())
			{
				groupIds.add(DatabaseObjectFactory.nullSafe(rs.getString(colcount)));
			}

			if (!groupIds.isEmpty())
			{
				logMessage(
					"Got unique group identifiers: " +
					"ProjectID = " + SqlStatementBuilder.quote(projectId) + ", " +
					"GroupIDs = " + groupIds);

				return new ArrayList<String>(groupIds);
			}
			else
			{
				logMessage("No group identifiers found for given group names " 
					+ affiliatedGroups.toString() + " and project " + SqlStatementBuilder.quote(projectId));

				DatabaseObjectFactory.closeQuietly(stmt, rs);
				return new ArrayList<String>();
			}
		}
		catch (SQLException e) 
		{
			DatabaseObjectFactory.logSqlException(e);
			throw new UserMgmtException (
				"Executing SQL statement against datasource failed!" + "\n" + "Err: " + e.getMessage());
		}
		finally 
		{
			DatabaseObjectFactory.closeQuietly(stmt, rs);
		}
	}

	/**
	 * Get group identifiers for the named groups.
	 * 
	 * @param groupNames list of group names.
	 * @return found group identifiers.
	 * @throws UserMgmtException 
	 */
	public List<String> getGroupIds(List<String> groupNames)
		throws UserMgmtException
	{
		Statement stmt = null;
		ResultSet rs = null;
		
		try 
		{
			// get a statement object
			stmt = database.createStatement();
			if (stmt == null)
			{
				return new ArrayList<String>();
			}
			
			List<String>  affiliatedGroups = database.getAffiliatedGroups(null, groupNames);
			if (affiliatedGroups.isEmpty())
			{
				return new ArrayList<String>();
			}

			// get the group identifiers
			String query = BaseSqlQueries.queryGroupIdsByNames(affiliatedGroups);
			logMessage("Query (getting group identifiers): " + SqlStatementBuilder.quote(query));
			rs = stmt.executeQuery(query);

			// evaluate the result-set
			int colcount = 1;
			Set<String> groupIds = new LinkedHashSet<String>();
			while (rs.next())
			{
				groupIds.add(DatabaseObjectFactory.nullSafe(rs.getString(colcount)));
			}

			if (!groupIds.isEmpty())
			{
				logMessage("Got unique group identifiers:" + groupIds);

				return new ArrayList<String>(groupIds);
			}
			else
			{
				logMessage("No group identifiers found for given group names " + affiliatedGroups.toString());

				DatabaseObjectFactory.closeQuietly(stmt, rs);
				return new ArrayList<String>();
			}
		}
		catch (SQLException e) 
		{
			DatabaseObjectFactory.logSqlException(e);
			throw new UserMgmtException (
				"Executing SQL statement against datasource failed!" + "\n" + "Err: " + e.getMessage());
		}
		finally 
		{
			DatabaseObjectFactory.closeQuietly(stmt, rs);
		}
	}
	
	private void logMessage(String entry)
	{
		if (log != null)
		{
			log.addEntry(entry);
		}
	}
}

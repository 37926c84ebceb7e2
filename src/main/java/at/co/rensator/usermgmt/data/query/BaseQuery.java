/*
 * Template for one-shot SQL queries: a subclass builds the query text and calls execute, then
 * reads the open result set in processResultSet. execute writes the query to the subclass's
 * TimingReport and turns an SQLException into a UserMgmtException with SQL_QUERY_FAILED. Whether
 * the query succeeds or fails, it finishes the log and closes the statement and result set. getLog
 * must return a non-null report before execute runs, because both the query entry and finishLog
 * use it.
 */
package at.co.rensator.usermgmt.data.query;

import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public abstract class BaseQuery
{
	private static final Logger logger = LogUtils.logger;
	
	private final DatabaseObjectFactory database;
	
	protected BaseQuery(DatabaseObjectFactory database)
	{
		this.database = database;
	}

	protected final DatabaseObjectFactory getDatabase()
	{
		return database;
	}

	/**
	 * Evaluate the result set and add entries to the TimingReport log if needed.
	 * 
	 * @param rs the result set of the executed query
	 * @throws SQLException
	 */
	protected abstract void processResultSet(ResultSet rs)
		throws SQLException;

	protected abstract TimingReport getLog();

	protected final void execute(String query)
		throws UserMgmtException
	{
		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = database.createStatement();
			// A null statement skips the query, so processResultSet is not called and subclass
			// result fields keep their earlier values, while finishLog still runs.
			if (stmt != null)
			{
				getLog().addEntry(query);
				rs = stmt.executeQuery(query);
				processResultSet(rs);
			}
		}
		catch (SQLException e)
		{
			getLog().setLevelError();
			getLog().addEntry(e.toString());
			throw new UserMgmtException("Failed to execute '" + query + "'", 
				e, EUserMgmtErrorCode.SQL_QUERY_FAILED);
		}
		finally
		{
			// Runs on success and on failure alike, so the log is finished exactly once per
			// execute call.
			finishLog();
			closeQuietly(stmt, rs);
			stmt = null;
			rs = null;
		}
	}

	protected void finishLog()
	{
		getLog().render();
	}

	/**
	 * Closes the result set before its statement; a close failure is only logged at debug level
	 * and never reaches the caller.
	 */
	private static void closeQuietly(Statement stmt, ResultSet rs)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			logger.debug("Failed to close the statement or the resultset", e);
		}
	}
}

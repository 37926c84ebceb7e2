/*
 * Fetches the SQL where clauses stored for a list of filter ids and wraps each row in a
 * QueryFilter. queryFilters creates a fresh report for the call, runs a statement selecting ID and
 * WHEREFILTER for the given ids, and returns the list that processResultSet built.
 */
package at.co.rensator.usermgmt.data.query.table;

import at.co.rensator.usermgmt.access.filter.QueryFilter;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldFilter;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TableFilterQuery extends BaseQuery
{
	private List<QueryFilter> filters;
	private TimingReport log;

	@Override
	protected TimingReport getLog() {
		return log;
	}

	public TableFilterQuery(DatabaseObjectFactory database) {
		super(database);
	}

	public List<QueryFilter> queryFilters(List<String> filterIds) throws UserMgmtException {
		// log is created only here, so getLog returns null until queryFilters has been called, and
		// every call starts a new report.
		log = new TimingReport("SQL where clauses of the filters "+String.valueOf(filterIds));
		execute(SqlStatementBuilder.create().select(EFieldFilter.ID).select(EFieldFilter.WHEREFILTER).whereIn(EFieldFilter.ID, filterIds).toString());
		return filters;
	}

	@Override
	protected void processResultSet(ResultSet resultSet) throws SQLException
	{
		filters = new ArrayList<QueryFilter>();
		// Columns 1 and 2 are the id and the where clause, matching the select order.
		while(resultSet.next())
			filters.add(new QueryFilter(getDatabase(),resultSet.getString(1),null,resultSet.getString(2),null));

		if (filters.isEmpty())
			log.addEntry("No table filter defined");
		else log.addEntry(filters.size()+" table filter(s) found");
	}
}

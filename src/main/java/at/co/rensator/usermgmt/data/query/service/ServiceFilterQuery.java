/*
 * Collects the query filters mapped to one service for any of the given groups. getFilters runs a
 * statement selecting FILTER_ID rows for the service whose group is in groupIds. processResultSet
 * then resolves each id into a QueryFilter through the database factory and logs the result to the
 * report made in the constructor.
 */
package at.co.rensator.usermgmt.data.query.service;

import at.co.rensator.usermgmt.access.filter.QueryFilter;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldMapPermission;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ServiceFilterQuery extends BaseQuery
{
	private List<QueryFilter> filters;
	private TimingReport log;
	
	private final String serviceId;
	private final List<String> groupIds;

	@Override
	protected TimingReport getLog() {
		return log;
	}

	public ServiceFilterQuery(DatabaseObjectFactory database, String serviceId, List<String> groupIds) {
		super(database);
		log = new TimingReport("Service '"+serviceId+"' filters for the groups '"+groupIds+"'");
		this.serviceId = serviceId;
		this.groupIds = groupIds;
	}

	/**
	 * Each call runs the statement again and replaces filters with a fresh list.
	 */
	public List<QueryFilter> getFilters() throws UserMgmtException {
		execute(buildQuery());
		return filters;
	}

	private String buildQuery() {
		return SqlStatementBuilder.create().select(EFieldMapPermission.FILTER_ID).where(EFieldMapPermission.SERVICE_ID, serviceId).whereIn(EFieldMapPermission.GROUP_ID, groupIds).toString();
	}

	@Override
	protected void processResultSet(ResultSet resultSet) throws SQLException
	{
		filters = new ArrayList<QueryFilter>();
		while(resultSet.next())
			try {
				filters.add(getDatabase().getQueryFilter(resultSet.getString(1)));
			}
			catch(Exception e) {
				// Only SQLException may leave processResultSet, so any lookup failure is rethrown
				// as one, ending the loop at the first filter that fails.
				throw new SQLException("Querying filter failed: "+e.getMessage());
			}

		if (filters.isEmpty())
			log.addEntry("No service filters");
		else log.addEntry("Service filters: "+filters.toString());
	}
}

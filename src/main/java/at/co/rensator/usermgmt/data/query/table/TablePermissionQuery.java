/*
 * Loads the tables a group may use on one data source, each as a GeoTable. queryPermissions
 * creates a fresh report for the call and runs a statement that joins table permissions to tables
 * and tables to data sources. It keeps rows matching the group, the data source file name and the
 * type value "J". processResultSet turns each row into a GeoTable and logs the list.
 */
package at.co.rensator.usermgmt.data.query.table;

import at.co.rensator.usermgmt.tables.GeoTable;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldDatasource;
import at.co.rensator.usermgmt.data.model.EFieldTable;
import at.co.rensator.usermgmt.data.model.EFieldTablePermission;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.ResultSetUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TablePermissionQuery extends BaseQuery
{
	private List<GeoTable> permissions;
	private TimingReport log;

	@Override
	protected TimingReport getLog() {
		return log;
	}

	public TablePermissionQuery(DatabaseObjectFactory database) {
		super(database);
	}

	public List<GeoTable> queryPermissions(String dataSourceName, String group) throws UserMgmtException {
		// The report is created per call, so getLog returns null before the first queryPermissions
		// call.
		log = new TimingReport("Table permissions for the group '"+group+"' on the data source '"+dataSourceName+"'");
		execute(SqlStatementBuilder.create().select(EFieldTable.ID).select(EFieldTable.NAME).select(EFieldTable.DESCRIPTION).select(EFieldTable.DATASOURCE_ID).
				select(EFieldTablePermission.FILTER_ID).select(EFieldTablePermission.CANQUERYATTR).where(EFieldTablePermission.GROUP_ID, group).
				where(EFieldDatasource.FILENAME, dataSourceName).where(EFieldDatasource.DATASOURCETYPE,"J").
				join(EFieldTable.DATASOURCE_ID, EFieldDatasource.ID).join(EFieldTablePermission.TABLE_ID, EFieldTable.ID).toString());
		return permissions;
	}

	@Override
	protected void processResultSet(ResultSet resultSet) throws SQLException
	{
		permissions = new ArrayList<GeoTable>();
		// Arguments follow the select order: id, name, description, data source id, filter id,
		// then the CANQUERYATTR flag read as a boolean.
		while(resultSet.next())
			 permissions.add(new GeoTable(getDatabase(),resultSet.getString(1),resultSet.getString(2),resultSet.getString(3),
					 resultSet.getString(4),resultSet.getString(5),ResultSetUtils.readBoolean(resultSet, 6)));

		if (permissions.isEmpty())
			log.addEntry("No table permission defined");
		else log.addEntry("Table(s) found: "+permissions.toString());
	}
}

/*
 * Reads, for one group, the restriction flag the permission mapping holds for each service.
 * getRestrictions runs a statement that joins services to the mapping on the service id, filtered
 * by groupId. processResultSet turns each row into a GeoService key paired with its restriction
 * flag and logs the map to the report created in the constructor.
 */
package at.co.rensator.usermgmt.data.query.service;

import at.co.rensator.usermgmt.geo.GeoService;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldMapPermission;
import at.co.rensator.usermgmt.data.model.EFieldService;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.ResultSetUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

public class ServiceRestrictionQuery extends BaseQuery
{
	private Map<IGeoService,Boolean> restrictions;
	private TimingReport log;
	
	private final String groupId;

	@Override
	protected TimingReport getLog() {
		return log;
	}

	public ServiceRestrictionQuery(DatabaseObjectFactory database, String groupId) {
		super(database);
		log = new TimingReport("Service restrictions for the group '"+groupId+"'");
		this.groupId = groupId;
	}

	public Map<IGeoService,Boolean> getRestrictions() throws UserMgmtException {
		execute(buildQuery());
		return restrictions;
	}

	private String buildQuery() {
		// The select order fixes the column indexes read in processResultSet: 1 is the service id,
		// 2 the name, 3 the restriction flag.
		return SqlStatementBuilder.create().select(EFieldService.ID).select(EFieldService.NAME).select(EFieldMapPermission.RESTRICTION).where(EFieldMapPermission.GROUP_ID, groupId).join(EFieldService.ID, EFieldMapPermission.SERVICE_ID).toString();
	}

	@Override
	protected void processResultSet(ResultSet resultSet) throws SQLException
	{
		restrictions = new Hashtable<IGeoService,Boolean>();
		// The map is keyed by service, so if two rows yield equal GeoService keys, the later row's
		// flag replaces the earlier one.
		while(resultSet.next())
			 restrictions.put(new GeoService(getDatabase(),resultSet.getString(1),MiscUtils.trimOrNull(resultSet.getString(2))),
					 ResultSetUtils.readBoolean(resultSet, 3));

		if (restrictions.isEmpty())
			log.addEntry("No service restrictions configured.");
		else log.addEntry("Service restrictions: "+restrictions.toString());
	}
}

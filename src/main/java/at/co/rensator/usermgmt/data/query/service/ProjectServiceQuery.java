package at.co.rensator.usermgmt.data.query.service;

import at.co.rensator.usermgmt.geo.GeoService;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldProjectService;
import at.co.rensator.usermgmt.data.model.EFieldService;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProjectServiceQuery extends BaseQuery
{
	private List<IGeoService> services;
	private final TimingReport log;
	private final boolean logShared;
	private final String projectId;

	@Override
	protected TimingReport getLog() {
		return log;
	}
	
	/**
	 * logShared is true when the log is the caller's parent report. In that case only the indent
	 * opened in the constructor is closed, and finishing the report is left to its owner.
	 */
	@Override
	protected void finishLog() {
		if (!logShared)
			super.finishLog();
		else log.changeIndent(false);
	}

	/**
	 * parentLog may be null. Then this query writes to a report of its own.
	 */
	public ProjectServiceQuery(DatabaseObjectFactory database, TimingReport parentLog, String projectId) {
		super(database);
		this.projectId = projectId;
		final String title = "Services of the project '"+this.projectId+"'";
		// with a parent log, entries are written indented into it instead of a new report
		if (parentLog != null) {
			log = parentLog;
			logShared = true;
			parentLog.addEntry(title);
			// Closed again only in finishLog. Without it, later entries of the parent report would
			// stay indented.
			parentLog.changeIndent(true);
		}
		else {
			log = new TimingReport(title);
			logShared = false;
		}
	}

	public List<IGeoService> getServices() throws UserMgmtException {
		execute(buildQuery());
		return services;
	}

	private String buildQuery() {
		return SqlStatementBuilder.create().select(EFieldService.ID).select(EFieldService.NAME).
				where(EFieldProjectService.PROJECT_ID, projectId).join(EFieldService.ID, EFieldProjectService.SERVICE_ID).toString();
	}

	@Override
	protected void processResultSet(ResultSet resultSet) throws SQLException
	{
		services = new ArrayList<IGeoService>();
		// Ids are kept as read. Names are trimmed, and an absent name stays null.
		while(resultSet.next())
			 services.add(new GeoService(getDatabase(),resultSet.getString(1),MiscUtils.trimOrNull(resultSet.getString(2))));

		if (services.isEmpty())
			log.addEntry("No services defined");
		else log.addEntry("Services: "+services.toString());
	}
}

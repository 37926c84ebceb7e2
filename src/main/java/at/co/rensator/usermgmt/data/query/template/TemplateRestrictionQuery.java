/*
 * Maps each template a group has permissions for to its deny-access flag, optionally narrowed to
 * one service. getRestrictions runs the statement from buildQuery. processResultSet keys each row
 * by a TemplateKey of trimmed id, name and type and logs the map to the report created in the
 * constructor.
 */
package at.co.rensator.usermgmt.data.query.template;

import at.co.rensator.usermgmt.templates.TemplateKey;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldTemplate;
import at.co.rensator.usermgmt.data.model.EFieldTemplatePermission;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.IGeoTemplate;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.ResultSetUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

public class TemplateRestrictionQuery extends BaseQuery
{
	private Map<IGeoTemplate,Boolean> restrictions;
	private TimingReport log;
	
	private final String groupId, serviceId;

	@Override
	protected TimingReport getLog() {
		return log;
	}

	public TemplateRestrictionQuery(DatabaseObjectFactory database, String groupId, String serviceId) {
		super(database);
		log = new TimingReport("Template restrictions for the group '"+groupId+"' and the service '"+serviceId+"'");
		this.groupId = groupId;
		this.serviceId = serviceId;
	}

	public Map<IGeoTemplate,Boolean> getRestrictions() throws UserMgmtException {
		execute(buildQuery());
		return restrictions;
	}

	private String buildQuery() {
		// Without a service id, as EmptyUtils judges it, this group query is returned alone and
		// covers templates of every service. With one, the same text is used in both halves of the
		// UNION, each extended by an AND condition, and the service id goes through toSqlLiteral.
		// Example: for a group with templates linked to the given service, to another service and
		// to none, only the first and the last are returned.
		String query = SqlStatementBuilder.create().select(EFieldTemplate.ID).select(EFieldTemplate.NAME).select(EFieldTemplate.TEMPLATETYPE).select(EFieldTemplatePermission.DENYACCESS).
				join(EFieldTemplate.ID, EFieldTemplatePermission.TEMPLATE_ID).where(EFieldTemplatePermission.GROUP_ID, groupId).toString();
		// with a service: templates assigned to that service plus templates assigned to no service at all
		if (!EmptyUtils.isEmptyString(serviceId))
			query = new StringBuilder(query).append(" AND UM_TEMPLATE.ID IN (SELECT TEMPLATE_ID FROM UM_TEMPLATE_SERVICE WHERE SERVICE_ID =").append(SqlStatementBuilder.toSqlLiteral(serviceId)).append(")").
					append(" UNION ").append(query).append(" AND UM_TEMPLATE.ID NOT IN (SELECT TEMPLATE_ID FROM UM_TEMPLATE_SERVICE)").toString();
		return query;
	}

	@Override
	protected void processResultSet(ResultSet resultSet) throws SQLException
	{
		restrictions = new Hashtable<IGeoTemplate,Boolean>();
		while(resultSet.next()) {
			TemplateKey template = new TemplateKey(MiscUtils.trimOrNull(resultSet.getString(1)),MiscUtils.trimOrNull(resultSet.getString(2)),MiscUtils.trimOrNull(resultSet.getString(3)));
			// Column 4 is DENYACCESS; if two rows give equal TemplateKeys, the later flag replaces
			// the earlier one in the map.
			restrictions.put(template, ResultSetUtils.readBoolean(resultSet, 4));
		}

		if (restrictions.isEmpty())
			log.addEntry("No template restrictions configured.");
		else log.addEntry("Template restrictions: "+restrictions.toString());
	}
}

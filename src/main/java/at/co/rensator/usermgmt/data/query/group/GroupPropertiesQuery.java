/*
 * Loads seven descriptive columns of one group, selected by id, into an EnumMap through
 * BaseQuery's execute flow. When a caller passes its own TimingReport, the query writes into it as
 * an indented sub-section and leaves rendering to the caller. Otherwise it creates a private
 * report and renders that report after the query. Each getGroupProperties call replaces the map
 * with a fresh one.
 */
package at.co.rensator.usermgmt.data.query.group;

import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.TimingReport;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldGroup;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.itf.EGroupProperty;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;

public class GroupPropertiesQuery extends BaseQuery
{
	private final String groupId;
	
	private EnumMap<EGroupProperty, String> properties;
	
	private TimingReport log;
	
	/**
	 * True when the log belongs to the caller; finishLog then only undoes the constructor's indent
	 * instead of rendering.
	 */
	private boolean logShared = false;
	
	public GroupPropertiesQuery(DatabaseObjectFactory dataSrc, String groupId, 
		TimingReport log)
	{
		super(dataSrc);
		this.groupId = groupId;
		
		String msg = "Properties of the group '" + this.groupId + "'";
		
		if (log != null)
		{
			this.log = log;
			this.logShared = true;
			log.addEntry(msg);
			// Paired with changeIndent(false) in finishLog, which runs once per execute call, so
			// the indent is balanced after one query.
			log.changeIndent(true);
		}
		else
		{
			this.log = new TimingReport(msg);
		}
	}
	
	@Override
	protected TimingReport getLog()
	{
		return log;
	}

	@Override
	protected void finishLog()
	{
		if (!logShared)
		{
			super.finishLog(); // render if not shared
		}
		else
		{
			log.changeIndent(false);
		}
	}
	
	public EnumMap<EGroupProperty, String> getGroupProperties() throws UserMgmtException
	{
		// The select order fixes the column indexes 1 to 7 that processResultSet reads.
		execute(SqlStatementBuilder.create()
			.select(EFieldGroup.COMPANY)
			.select(EFieldGroup.DIVISION)
			.select(EFieldGroup.DEPARTMENT)
			.select(EFieldGroup.ADDRESS)
			.select(EFieldGroup.POSTAL_CODE)
			.select(EFieldGroup.CITY)
			.select(EFieldGroup.COUNTRY)
			.where(EFieldGroup.ID, groupId).toString());
		
		// Null if no statement could be created, since processResultSet then never runs; an empty
		// map if no group row matched.
		return properties;
	}

	@Override
	protected void processResultSet(ResultSet rs) throws SQLException
	{
		properties = new EnumMap<EGroupProperty, String>(EGroupProperty.class);
		// Only the first row is read. EnumMap accepts null values, so a matching row always yields
		// seven entries even where trimOrNull returns null, and the log then reads "7 extended
		// group properties found".
		if (rs.next())
		{
			properties.put(EGroupProperty.GROUP_COMPANY, MiscUtils.trimOrNull(rs.getString(1)));
			properties.put(EGroupProperty.GROUP_DIVISION, MiscUtils.trimOrNull(rs.getString(2)));
			properties.put(EGroupProperty.GROUP_DEPARTMENT, MiscUtils.trimOrNull(rs.getString(3)));
			properties.put(EGroupProperty.GROUP_ADDRESS, MiscUtils.trimOrNull(rs.getString(4)));
			properties.put(EGroupProperty.GROUP_POSTAL_CODE, MiscUtils.trimOrNull(rs.getString(5)));
			properties.put(EGroupProperty.GROUP_CITY, MiscUtils.trimOrNull(rs.getString(6)));
			properties.put(EGroupProperty.GROUP_COUNTRY, MiscUtils.trimOrNull(rs.getString(7)));
		}		
		if (properties.isEmpty())
		{
			getLog().addEntry("No extended group properties defined");
		}
		else
		{
			getLog().addEntry(properties.size() + " extended group properties found");
		}
	}
}

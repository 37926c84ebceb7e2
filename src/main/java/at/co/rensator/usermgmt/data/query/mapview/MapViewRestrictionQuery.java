/*
 * Reads the restriction flag of each map view for one group on one project. getRestrictions builds
 * the SQL and calls the inherited execute, then returns the map that processResultSet fills from
 * the rows. The map is keyed by trimmed view name. One report, made in the constructor, records
 * the outcome of every call.
 */
package at.co.rensator.usermgmt.data.query.mapview;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldMapView;
import at.co.rensator.usermgmt.data.model.EFieldMapViewPermission;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.ResultSetUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

public class MapViewRestrictionQuery extends BaseQuery
{
  /**
   * Null before getRestrictions runs; each result set replaces it with a new map.
   */
  private Map<String, Boolean> restrictions;

  private TimingReport messages;

  private final String groupName;

  private final String projectName;

  @Override
  protected TimingReport getLog()
  {
    return messages;
  }

  public MapViewRestrictionQuery(DatabaseObjectFactory dbFactory, String groupName, String projectName)
  {
    super(dbFactory);
    messages = new TimingReport("Map view restrictions for the group '" + groupName + "' on the project '" + projectName
        + "'");

    this.groupName = groupName;
    this.projectName = projectName;
  }

  public Map<String, Boolean> getRestrictions() throws UserMgmtException
  {
    String sql = buildSql();
    execute(sql);
    return restrictions;
  }

  private String buildSql()
  {
    // The join links map view to permission on the map view id. Group id and project id narrow the
    // rows.
    return SqlStatementBuilder.create()
        .select(EFieldMapView.NAME)
        .select(EFieldMapViewPermission.RESTRICTION)
        .where(EFieldMapViewPermission.GROUP_ID, groupName)
        .where(EFieldMapView.PROJECT_ID, projectName)
        .join(EFieldMapView.ID, EFieldMapViewPermission.MAPVIEW_ID)
        .toString();
  }

  @Override
  protected void processResultSet(ResultSet rs) throws SQLException
  {
    // Hashtable accepts no null key or value, so a null trimmed name or null flag throws
    // NullPointerException here.
    restrictions = new Hashtable<String, Boolean>();
    while (rs.next())
    {
      // Duplicate names after trimming collapse to one entry holding the last row's flag.
      restrictions.put(MiscUtils.trimOrNull(rs.getString(1)), ResultSetUtils.readBoolean(rs, 2));
    }

    // An empty result leaves an empty map, not null.
    if (restrictions.isEmpty())
    {
      messages.addEntry("No map view restrictions configured.");
    }
    else
    {
      messages.addEntry("Map view restrictions: " + restrictions.toString());
    }
  }
}

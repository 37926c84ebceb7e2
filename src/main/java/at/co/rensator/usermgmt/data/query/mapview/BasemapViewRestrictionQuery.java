/*
 * Reads, for one group on one project, a restriction flag per basemap view. getRestrictions builds
 * the SQL and runs it through the inherited execute. It returns the map that the processResultSet
 * override fills, keyed by view name. The report is created in the constructor and shared by every
 * call on the instance.
 */
package at.co.rensator.usermgmt.data.query.mapview;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldBasemapView;
import at.co.rensator.usermgmt.data.model.EFieldBasemapViewPermission;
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

public class BasemapViewRestrictionQuery extends BaseQuery
{
  /**
   * Null until getRestrictions has run; each result set replaces it with a new map.
   */
  private Map<String, Boolean> restrictions;

  private TimingReport messages;

  private final String groupName;

  private final String projectName;

  public BasemapViewRestrictionQuery(DatabaseObjectFactory dbFactory
      , String groupName
      , String projectName)
  {
    super(dbFactory);
    messages = new TimingReport("Basemap view restrictions for the group '" + groupName + "' on the project '"
        + projectName + "'");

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
    // Joins basemap view to its permission rows on the basemap id and filters by group id and
    // project id.
    return SqlStatementBuilder.create()
        .select(EFieldBasemapView.NAME)
        .select(EFieldBasemapViewPermission.RESTRICTION)
        .where(EFieldBasemapViewPermission.GROUP_ID, groupName)
        .where(EFieldBasemapView.PROJECT_ID, projectName)
        .join(EFieldBasemapView.ID, EFieldBasemapViewPermission.BASEMAP_ID)
        .toString();
  }

  @Override
  protected void processResultSet(ResultSet rs) throws SQLException
  {
    // Hashtable rejects null keys and values, so a row whose name or flag comes out null throws
    // NullPointerException.
    restrictions = new Hashtable<String, Boolean>();
    while (rs.next())
    {
      // Names are trimmed before use, so "A " and "A" land on one key, and the later row
      // overwrites the earlier one.
      restrictions.put(MiscUtils.trimOrNull(rs.getString(1)), ResultSetUtils.readBoolean(rs, 2));
    }

    // No rows gives an empty map, not null.
    if (restrictions.isEmpty())
    {
      messages.addEntry("No basemap view restrictions configured.");
    }
    else
    {
      messages.addEntry("Basemap view restrictions: " + restrictions.toString());
    }
  }

  @Override
  protected TimingReport getLog()
  {
    return messages;
  }
}

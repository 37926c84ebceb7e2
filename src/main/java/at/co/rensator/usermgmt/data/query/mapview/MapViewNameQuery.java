/*
 * Looks up the name of one map view by its id. getName builds the SQL, runs the inherited execute
 * and returns the name that processResultSet has set.
 */
package at.co.rensator.usermgmt.data.query.mapview;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldMapView;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MapViewNameQuery extends BaseQuery
{
  private String name;

  private TimingReport messages;

  private final String mapViewId;

  @Override
  protected TimingReport getLog()
  {
    return messages;
  }

  public MapViewNameQuery(DatabaseObjectFactory dbFactory, String mapViewId)
  {
    super(dbFactory);
    // Created in the constructor, so repeated getName calls add to one report.
    messages = new TimingReport("Name of the map view having the id '" + mapViewId + "'");
    this.mapViewId = mapViewId;
  }

  public String getName() throws UserMgmtException
  {
    String sql = buildSql();

    execute(sql);
    return name;
  }

  @Override
  protected void processResultSet(ResultSet rs) throws SQLException
  {

    // Only the first row is read; any further rows are ignored.
    if (rs.next())
    {
      name = MiscUtils.trimOrNull(rs.getString(1));
      messages.addEntry("Map view name: " + name);
    }
    else
    {
      // Reset explicitly so a repeated call that finds nothing returns null, not the name from an
      // earlier run.
      name = null;
      messages.addEntry("No map view defined");
    }
  }

  private String buildSql()
  {
    return SqlStatementBuilder.create()
        .select(EFieldMapView.NAME)
        .where(EFieldMapView.ID, mapViewId)
        .toString();
  }

}

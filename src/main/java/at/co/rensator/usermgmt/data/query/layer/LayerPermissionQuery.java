/*
 * Loads the layers of one service that a group holds permissions on, each with its permission
 * flags. The constructor fixes the service and group and opens the report. getLayers builds the
 * SQL and runs it through the inherited execute. processResultSet then turns each row into a
 * Layer, reading columns by position in the order buildSql selects them, so the two methods must
 * be changed together.
 */
package at.co.rensator.usermgmt.data.query.layer;

import at.co.rensator.usermgmt.access.layer.Layer;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldLayer;
import at.co.rensator.usermgmt.data.model.EFieldLayerPermission;
import at.co.rensator.usermgmt.data.model.EFieldService;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.ResultSetUtils;
import at.co.rensator.usermgmt.util.SqlGuard;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LayerPermissionQuery extends BaseQuery
{
  /**
   * Null until getLayers has run; each result set gets a new list.
   */
  private List<Layer> layers;

  /**
   * Made once in the constructor, so every getLayers call on one instance appends to the same
   * report.
   */
  private TimingReport messages;

  private final String serviceName;

  private final String groupName;

  @Override
  protected TimingReport getLog()
  {
    return messages;
  }

  public LayerPermissionQuery(DatabaseObjectFactory dbFactory, String serviceName, String groupName)
  {
    super(dbFactory);
    // Created here rather than per call, so getLog is usable from the first execute onward.
    messages = new TimingReport("Layers of the service  '" + serviceName + "' for the group '" + groupName + "'");

    this.serviceName = serviceName;
    this.groupName = groupName;
    
    // The check only adds a report entry; the query is still built and run with the same name.
    if (!SqlGuard.isSafe(serviceName))
    {
      messages.addEntry("The service name '" + serviceName + "' may be an invalid SQL parameter");
    }
  }

  /**
   * Each call rebuilds the SQL and queries again, returning a new list.
   */
  public List<Layer> getLayers() throws UserMgmtException
  {
    String sql = buildSql();

    execute(sql);
    return layers;
  }

  @Override
  protected void processResultSet(ResultSet rs) throws SQLException
  {
    layers = new ArrayList<Layer>();
    while (rs.next())
    {
      // Positions match buildSql: 1 ID, 2 LAYERNDX, 3 to 5 name, description and service id passed
      // through trimOrNull, 6 ISFILTERLAYER, 7 FILTER_ID untrimmed, 8 to 15 the flags CANVIEW
      // through CANQUERYINFO. Adding or moving a select shifts every later index.
      Layer layer = new Layer(getDatabase()
          , rs.getString(1)
          , rs.getString(2)
          , MiscUtils.trimOrNull( rs.getString(3))
          , MiscUtils.trimOrNull(rs.getString(4))
          , MiscUtils.trimOrNull(rs.getString(5))
          , ResultSetUtils.readBoolean(rs, 6)
          , rs.getString(7)
          , ResultSetUtils.readBoolean(rs, 8)
          , ResultSetUtils.readBoolean(rs, 9)
          , ResultSetUtils.readBoolean(rs, 10)
          , ResultSetUtils.readBoolean(rs, 11)
          , ResultSetUtils.readBoolean(rs, 12)
          , ResultSetUtils.readBoolean(rs, 13)
          , ResultSetUtils.readBoolean(rs, 14)
          , ResultSetUtils.readBoolean(rs, 15));
      
      layers.add(layer);
    }

    // No matching rows gives an empty list, not null.
    if (layers.isEmpty())
    {
      messages.addEntry("No layer permissions defined");
    }
    else
    {
      messages.addEntry("Layer(s) found: " + layers.toString());
    }
  }

  private String buildSql()
  {
    // Rows are limited to the given group id and service name. Layer is joined to service, and
    // permission to layer.
    return SqlStatementBuilder.create()
        .select(EFieldLayer.ID)
        .select(EFieldLayer.LAYERNDX)
        .select(EFieldLayer.NAME)
        .select(EFieldLayer.DESCRIPTION)
        .select(EFieldLayer.SERVICE_ID)
        .select(EFieldLayer.ISFILTERLAYER)
        .select(EFieldLayerPermission.FILTER_ID)
        .select(EFieldLayerPermission.CANVIEW)
        .select(EFieldLayerPermission.CANQUERYATTR)
        .select(EFieldLayerPermission.CANSELECTSPATIAL)
        .select(EFieldLayerPermission.CANEDITGEOMETRY)
        .select(EFieldLayerPermission.CANEDIT)
        .select(EFieldLayerPermission.CANCREATE)
        .select(EFieldLayerPermission.CANDELETE)
        .select(EFieldLayerPermission.CANQUERYINFO)
        .where(EFieldLayerPermission.GROUP_ID, groupName)
        .where(EFieldService.NAME, serviceName)
        .join(EFieldLayer.SERVICE_ID, EFieldService.ID)
        .join(EFieldLayerPermission.LAYER_ID, EFieldLayer.ID)
        .toString();
  }

}

/*
 * A deprecated variant of the layer permission lookup. It loads one service's layers for one group
 * and maps each row into a Layer by column position. The constructor fixes service and group and
 * opens the report. getLayers builds the SQL and calls the inherited execute, whose rows
 * processResultSet collects into the layers field. Its select list differs from the current query
 * in one slot, which changes what the Layer constructor receives there.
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

@Deprecated
public class LegacyLayerPermissionQuery extends BaseQuery
{
  /**
   * Null before getLayers runs; replaced by a new list on each result set.
   */
  private List<Layer> layers;

  /**
   * Created once per instance, so repeated getLayers calls add to one report.
   */
  private TimingReport messages;

  private final String serviceName;

  private final String groupName;

  @Override
  protected TimingReport getLog()
  {
    return messages;
  }

  public LegacyLayerPermissionQuery(DatabaseObjectFactory dbFactory, String serviceName, String groupName)
  {
    super(dbFactory);
    // Set up in the constructor so getLog is not null when execute first reports.
    messages = new TimingReport("Layers of the service  '" + serviceName + "' for the group '" + groupName + "'");

    this.serviceName = serviceName;
    this.groupName = groupName;
    
    // Only records a report entry; construction and later queries go ahead regardless.
    if (!SqlGuard.isSafe(serviceName))
    {
      messages.addEntry("The service name '" + serviceName + "' may be an invalid SQL parameter");
    }
  }

  /**
   * Every call builds the SQL anew and runs the query again.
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
      // Index 11 and index 12 both hold CANEDIT here, so those two Layer arguments always receive
      // the same value. The other indexes follow the select order in buildSql, with 3 to 5 passed
      // through trimOrNull.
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

    // An empty result leaves an empty list rather than null.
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
    // Fifteen columns are selected, and their order is what processResultSet reads by index.
    // Filtering is by group id and service name over the layer, service and permission joins.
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
        // CANEDIT also fills the edit-geometry column here
        .select(EFieldLayerPermission.CANEDIT)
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

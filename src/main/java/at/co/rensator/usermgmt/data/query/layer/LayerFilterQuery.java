/*
 * Finds the where clauses that apply to one layer of one service. loadFilters builds the SQL, runs
 * it through the inherited execute and returns whereClauses. It relies on execute handing the rows
 * to the processResultSet override, which fills that field and logs to the current report.
 */
package at.co.rensator.usermgmt.data.query.layer;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldFilter;
import at.co.rensator.usermgmt.data.model.EFieldLayer;
import at.co.rensator.usermgmt.data.model.EFieldLayerPermission;
import at.co.rensator.usermgmt.data.model.EFieldService;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the where clauses of type "Q" filters linked to a layer through permissions that allow attribute
 * queries, for one service, as a sorted array.
 */
public class LayerFilterQuery extends BaseQuery
{
  /**
   * Null until a query has run; each processResultSet replaces it with a new array.
   */
  private String[] whereClauses;

  /**
   * A new report is made on each loadFilters call, so getLog returns null before the first call.
   */
  private TimingReport messages;

  @Override
  protected TimingReport getLog()
  {
    return messages;
  }

  public LayerFilterQuery(DatabaseObjectFactory dbFactory)
  {
    super(dbFactory);
  }

  public String[] loadFilters(String serviceName, String layerName) throws UserMgmtException
  {
    // Must come before execute, because processResultSet writes its entries through getLog.
    messages = new TimingReport("Filters of the layer '" + layerName + "',  service '" + serviceName + "'");

    // Joins filter to permission, permission to layer and layer to service, keeping only type "Q"
    // filters whose permission has CANQUERYATTR set.
    String sql = SqlStatementBuilder.create()
        .select(EFieldFilter.WHEREFILTER)
        .where(EFieldFilter.FILTERTYPE, "Q")
        .join(EFieldFilter.ID, EFieldLayerPermission.FILTER_ID)
        .where(EFieldLayerPermission.CANQUERYATTR, true)
        .join(EFieldLayerPermission.LAYER_ID, EFieldLayer.ID)
        .where(EFieldLayer.LAYERNDX, layerName)
        .join(EFieldLayer.SERVICE_ID, EFieldService.ID)
        .where(EFieldService.NAME, serviceName)
        .toString();
    
    execute(sql);

    return whereClauses;
  }

  @Override
  protected void processResultSet(ResultSet rs) throws SQLException
  {
    List<String> list = new ArrayList<String>();
    while (rs.next())
    {
      String filter = rs.getString(1);
      // Rows that EmptyUtils reports as empty are dropped and the rest are trimmed, so " a=1 " is
      // stored as "a=1".
      if (!EmptyUtils.isEmptyString(filter))
      {
        list.add(filter.trim());
      }
    }

    // With no rows this is a zero-length array, not null.
    whereClauses = list.toArray(new String[list.size()]);

    if (whereClauses.length == 0)
    {
      getLog().addEntry("No layer filter defined");
    }
    else
    {
      // Sorting makes the result independent of row order, e.g. rows "b=2","a=1" come back as
      // ["a=1","b=2"].
      Arrays.sort(whereClauses);
      getLog().addEntry("Layer filters: " + Arrays.toString(whereClauses));
    }
  }

}

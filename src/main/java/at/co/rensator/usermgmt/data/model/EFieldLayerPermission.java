/*
 * Columns of UM_LAYER_PERMISSION, which SqlStatementBuilder qualifies with that table name in
 * select lists and conditions.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldLayerPermission implements ITableField {
  LAYER_ID,
  GROUP_ID,
  FILTER_ID,
  CANVIEW,
  CANQUERYATTR,
  CANSELECTSPATIAL,
  CANEDITGEOMETRY,
  CANEDIT,
  CANCREATE,
  CANDELETE,
  CANQUERYINFO;
  
  @Override
  public ETable getTable() {
    return ETable.UM_LAYER_PERMISSION;
  }
}

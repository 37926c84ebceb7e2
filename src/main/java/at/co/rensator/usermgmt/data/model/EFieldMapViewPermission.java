/*
 * Columns of UM_MAPVIEW_PERMISSION; each constant's name is used as the column name.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldMapViewPermission implements ITableField {
  MAPVIEW_ID,
  GROUP_ID,
  RESTRICTION;
  
  @Override
  public ETable getTable() {
    return ETable.UM_MAPVIEW_PERMISSION;
  }
}

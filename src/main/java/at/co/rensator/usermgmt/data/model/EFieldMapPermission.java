/*
 * Columns of UM_MAP_PERMISSION; getTable makes SqlStatementBuilder add that table to FROM.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldMapPermission implements ITableField {
  SERVICE_ID,
  GROUP_ID,
  FILTER_ID,
  RESTRICTION;
  
  @Override
  public ETable getTable() {
    return ETable.UM_MAP_PERMISSION;
  }
}

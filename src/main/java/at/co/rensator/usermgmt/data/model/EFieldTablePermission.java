/*
 * Columns of UM_TABLE_PERMISSION; a SELECT names each one as UM_TABLE_PERMISSION followed by a dot
 * and the constant.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldTablePermission implements ITableField {
  TABLE_ID,
  GROUP_ID,
  FILTER_ID,
  CANQUERYATTR;
  
  @Override
  public ETable getTable() {
    return ETable.UM_TABLE_PERMISSION;
  }
}

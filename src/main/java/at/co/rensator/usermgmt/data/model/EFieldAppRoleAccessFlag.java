/*
 * Column names of the UM_APP_ROLE_ACCESSFLAG link table, each returning it from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldAppRoleAccessFlag implements ITableField {
  ROLE_ID,
  ACCESSFLAG_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_APP_ROLE_ACCESSFLAG;
  }
}

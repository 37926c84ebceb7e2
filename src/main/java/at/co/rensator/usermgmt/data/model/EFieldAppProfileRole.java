/*
 * Column names of the UM_APP_PROFILE_ROLE link table, each returning it from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldAppProfileRole implements ITableField {
  PROFILE_ID,
  ROLE_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_APP_PROFILE_ROLE;
  }
}

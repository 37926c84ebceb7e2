/*
 * Column names of the UM_APP_PROFILE table, each returning that table from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldAppProfile implements ITableField {
  ID,
  NAME;
  
  @Override
  public ETable getTable() {
    return ETable.UM_APP_PROFILE;
  }
}

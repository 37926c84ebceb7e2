/*
 * Column names of the UM_APP_ROLE table, each returning that table from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldAppRole implements ITableField {
  ID,
  NAME,
  APP_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_APP_ROLE;
  }
}

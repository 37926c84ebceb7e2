/*
 * Column names of the UM_APP_ACCESSFLAG table, each returning that table from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldAppAccessFlag implements ITableField {
  ID,
  NAME,
  DESCRIPTION,
  APP_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_APP_ACCESSFLAG;
  }
}

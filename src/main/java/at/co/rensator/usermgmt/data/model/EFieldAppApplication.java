/*
 * Column names of the UM_APP_APPLICATION table, each returning that table from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldAppApplication implements ITableField {
  ID,
  NAME;
  
  @Override
  public ETable getTable() {
    return ETable.UM_APP_APPLICATION;
  }
}

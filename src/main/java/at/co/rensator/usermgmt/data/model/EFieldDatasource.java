/*
 * Column names of the UM_DATASOURCE table, each returning that table from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldDatasource implements ITableField {
  ID,
  FILENAME,
  DATASOURCETYPE;
  
  @Override
  public ETable getTable() {
    return ETable.UM_DATASOURCE;
  }
}

/*
 * Columns of UM_TABLE; each constant's name is emitted as the SQL column name.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldTable implements ITableField {
  ID,
  NAME,
  DESCRIPTION,
  DATASOURCE_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_TABLE;
  }
}

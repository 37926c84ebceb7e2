/*
 * Columns of UM_PROPERTY; SqlStatementBuilder writes each constant's name as the column.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldProperty implements ITableField {
  PRINTPROFILE_ID,
  PROPERTY_KEY,
  PROPERTY_VALUE;
  
  @Override
  public ETable getTable() {
    return ETable.UM_PROPERTY;
  }
}

/*
 * Columns of UM_SERVICE; renaming a constant renames the column in the generated SQL.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldService implements ITableField {
  ID,
  NAME;
  
  @Override
  public ETable getTable() {
    return ETable.UM_SERVICE;
  }
}

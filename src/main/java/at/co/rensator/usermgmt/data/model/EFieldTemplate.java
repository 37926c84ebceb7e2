/*
 * Columns of UM_TEMPLATE; renaming a constant changes the column that its SQL names.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldTemplate implements ITableField {
  ID,
  NAME,
  TEMPLATETYPE;
  
  @Override
  public ETable getTable() {
    return ETable.UM_TEMPLATE;
  }
}

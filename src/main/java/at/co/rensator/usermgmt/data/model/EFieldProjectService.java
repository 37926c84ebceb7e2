/*
 * Columns of UM_PROJECT_SERVICE; the constant names double as SQL column names.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldProjectService implements ITableField {
  PROJECT_ID,
  SERVICE_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_PROJECT_SERVICE;
  }
}

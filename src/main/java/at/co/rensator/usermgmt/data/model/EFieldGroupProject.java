/*
 * Column names of the UM_GROUP_PROJECT link table, each returning it from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldGroupProject implements ITableField {
  GROUP_ID,
  PROJECT_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_GROUP_PROJECT;
  }
}

/*
 * Column names of the UM_GROUP_USER link table, each returning it from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldGroupUser implements ITableField {
  GROUP_ID,
  USER_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_GROUP_USER;
  }
}

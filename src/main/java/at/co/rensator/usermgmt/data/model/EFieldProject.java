/*
 * Columns of UM_PROJECT; each constant's name is written into SQL as it stands.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldProject implements ITableField {
  ID,
  NAME,
  DESCRIPTION,
  PROJECTCONFIGLOCATION;
  
  @Override
  public ETable getTable() {
    return ETable.UM_PROJECT;
  }
}

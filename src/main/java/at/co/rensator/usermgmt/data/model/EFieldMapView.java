/*
 * Columns of UM_MAPVIEW, named in SQL exactly as the constants are.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldMapView implements ITableField {
  ID,
  NAME,
  PROJECT_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_MAPVIEW;
  }
}

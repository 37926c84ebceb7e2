/*
 * Column names of the UM_LAYER table, each constant returning that table from getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldLayer implements ITableField {
  ID,
  LAYERNDX,
  NAME,
  DESCRIPTION,
  SERVICE_ID,
  ISFILTERLAYER;
  
  @Override
  public ETable getTable() {
    return ETable.UM_LAYER;
  }
}

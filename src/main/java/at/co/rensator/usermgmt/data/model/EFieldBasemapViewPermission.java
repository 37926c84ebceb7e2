/*
 * Column names of the UM_BASEMAPVIEW_PERMISSION table, each constant returning that table from
 * getTable.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldBasemapViewPermission implements ITableField {
  BASEMAP_ID,
  GROUP_ID,
  RESTRICTION;
  
  @Override
  public ETable getTable() {
    return ETable.UM_BASEMAPVIEW_PERMISSION;
  }
}

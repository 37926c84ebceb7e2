/*
 * Columns of UM_PROJECTCONFIG; using any of them in a statement brings that table into FROM.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldProjectConfig implements ITableField {
  PROJECT_ID,
  GROUP_ID,
  PRINTPROFILE_ID,
  SPATIALFILTER_ID,
  INITSPATIALFILTER_ID,
  MAPVIEW_ID;
  
  @Override
  public ETable getTable() {
    return ETable.UM_PROJECTCONFIG;
  }
}

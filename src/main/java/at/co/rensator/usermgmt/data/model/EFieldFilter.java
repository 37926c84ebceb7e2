/*
 * Column names of the UM_FILTER table, including bounding coordinates, each returning that table.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldFilter implements ITableField {
  ID,
  NAME,
  FILTERTYPE,
  WHEREFILTER,
  MINX,
  MINY,
  MAXX,
  MAXY;
  
  @Override
  public ETable getTable() {
    return ETable.UM_FILTER;
  }
}

/*
 * Lists the seven column fields of one table; getTable ties every constant to
 * ETable.UM_PRINTPROFILE.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldPrintProfile implements ITableField {
  ID,
  NAME,
  ADDRESS,
  LOGOLOCATION,
  MAPTITLE,
  COMMUNITYNAME,
  DESCRIPTION;
  
  @Override
  public ETable getTable() {
    return ETable.UM_PRINTPROFILE;
  }
}

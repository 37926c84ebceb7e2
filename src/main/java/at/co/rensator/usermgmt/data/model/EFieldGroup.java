/*
 * Column names of the UM_GROUP table, covering hierarchy, client, profile and location fields,
 * each returning that table.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldGroup implements ITableField {
  ID,
  NAME,
  DESCRIPTION,
  PARENT_ID,
  CLIENT_ID,
  APP_PROFILE_ID,
  COMPANY,
  DIVISION,
  DEPARTMENT,
  ADDRESS,
  POSTAL_CODE,
  CITY,
  COUNTRY;
  
  @Override
  public ETable getTable() {
    return ETable.UM_GROUP;
  }
}

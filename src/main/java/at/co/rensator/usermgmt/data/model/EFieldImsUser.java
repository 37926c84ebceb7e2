/*
 * Enumerates the column fields of one table; getTable ties every constant to ETable.UM_IMS_USER.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldImsUser implements ITableField {
  ID,
  USERNAME,
  PWD,
  PWDSALT,
  INFO,
  FIRSTNAME,
  LASTNAME,
  PHONE,
  MOBILEPHONE,
  FAX,
  EMAIL,
  ASSOCIATED_LOGIN,
  ASSOCIATED_PASSWORD,
  PWD_TIMESTAMP;
  
  @Override
  public ETable getTable() {
    return ETable.UM_IMS_USER;
  }
}

/*
 * Columns of UM_TEMPLATE_PERMISSION; an UPDATE writes them unqualified, while a SELECT prefixes
 * the table name.
 */
package at.co.rensator.usermgmt.data.model;

public enum EFieldTemplatePermission implements ITableField {
  TEMPLATE_ID,
  GROUP_ID,
  DENYACCESS;
  
  @Override
  public ETable getTable() {
    return ETable.UM_TEMPLATE_PERMISSION;
  }
}

package at.co.rensator.usermgmt.data.model;

/**
 * A column of a user management table. The name of the implementing enum constant is the column
 * name in the database.
 */
public interface ITableField {
  
  /**
   * @return the table the column belongs to
   */
  ETable getTable();
}

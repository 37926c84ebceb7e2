package at.co.rensator.usermgmt.itf;

/**
 * Represents a table.
 */
public interface IGeoTable
{
	/**
	 * @return the name of the associated data source
	 */
	public String getDatasourceName();
	
	
	/**
	 * @return the table ID
	 */
	public String getID();
	
	
	/**
	 * @return the name associated with this table
	 */
	public String getName();
	
	/**
	 * @return the description associated with this table
	 */
	public String getDescription();
	
	
	/**
	 * @return the query filter of the table
	 */
	public IGeoQueryFilter getQueryFilter() throws UserMgmtException;
	
	
	/**
	 * @return true if the association allows attribute queries
	 * to be run, false if access denied.
	 */
	public boolean canQueryAttributes();
}

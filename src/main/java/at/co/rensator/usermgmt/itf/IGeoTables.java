package at.co.rensator.usermgmt.itf;

/**
 * Provides access to all tables.
 */
public interface IGeoTables<T extends IGeoTable> extends Iterable<T>
{
	/**
	 * @return list of data source names hosting one or more tables contained in this object
	 */
	public String[] getDatasourceNames() throws UserMgmtException;
	
	
	/**
	 * @param datasourceName the name of the data source hosting the table
	 * @param tableId the ID of the requested table
	 * @return the table with the given ID and belonging to the given data source
	 */
	public T getTableByID(String datasourceName, String tableId) throws UserMgmtException;
	
	/**
	 * @param datasourceName the name of the data source hosting the table
	 * @param tableName the name of the requested table
	 * @return the table with the given name and belonging to the given data source
	 */
	public T getTableByName(String datasourceName, String tableName) throws UserMgmtException;
	
	/**
	 * @return true if this object contains no tables
	 */
	public boolean isEmpty();
}

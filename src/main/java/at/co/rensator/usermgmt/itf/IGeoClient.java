package at.co.rensator.usermgmt.itf;

/**
 * Represents a geo client.
 */
public interface IGeoClient
{
	/**
	 * @return the client ID
	 */
	public String getID();
	
	/**
	 * @return the ID of the geo client group
	 */
	public String getGroupID();
	
	/**
	 * @return identification text of this client
	 */
	public String getIdentification();
	
	/**
	 * @return profile description text of this client
	 */
	public String getDescription();
	
	
	/**
	 * @return the number of defined query filters
	 */
	public int getFilterCount();
	
	/**
	 * @param idx the query filter index [0...getFilterCount()-1]
	 * @return the query filter object with the given index
	 */
	public IGeoQueryFilter getFilter(int idx) throws UserMgmtException;
	
	/**
	 * @param name the name of the query filter
	 * @return the query filter object with the given name or null if name is unknown
	 */
	public IGeoQueryFilter getFilterByName(String name) throws UserMgmtException;
}

package at.co.rensator.usermgmt.itf;

/**
 * Representation of a service including the spatial and non-spatial filter types.
 */
public interface IGeoService
{
	/**
	 * @return ID of service
	 */
	public String getId();
	
	/**
	 * @return name of service
	 */
	public String getName();
	
	/**
	 * @return the query filter of the service
	 */
	public IGeoQueryFilter getQueryFilter() throws UserMgmtException;
	
	/**
	 * Updates the query filter of this service by merging the content of the given parameter.
	 * @param filter the filter containing the updates
	 */
	public void setQueryFilter(IGeoQueryFilter filter);
}

package at.co.rensator.usermgmt.itf;

/**
 * Representation of a query filter including the spatial and non-spatial filter types.
 */
public interface IGeoQueryFilter
{
	/**
	 * @return ID of this filter
	 */
	public String getID();
	
	/**
	 * @return name of this filter
	 */
	public String getName();
	
	
	/**
	 * @return true if this filter contains a spatial filter
	 */
	public boolean isSpatialFilterType();
	
	/**
	 * @return true if this filter contains a non-spatial filter
	 */
	public boolean isAttributiveFilterType();
	
	/**
	 * Compares types of this query filter with those of the given filter.
	 * @param filter the filter to be compared
	 * @return 0 if all filter types match, >0 if only this filter contains a spatial filter or type, <0 if only the comparison filter contains a spatial filter or type
	 */
	public int compareTypes(IGeoQueryFilter filter);
	
	/**
	 * @return the attributive part of the query filter in WHERE-query format
	 */
	public String getWhereQuery();
	
	/**
	 * @return the spatial part of the query filter as extent if specified, else null
	 */
	public IGeoSpatialExtent getSpatialExtent() throws UserMgmtException;
	
	/**
	 * Updates this query filter by merging the content of the given filter with it.
	 * @param filter the filter to be merged
	 * @return updated version of this query filter object
	 */
	public IGeoQueryFilter merge(IGeoQueryFilter filter);
	
	/**
	 * @return clone of this object
	 */
	public Object clone();
}

/*
 * Holds a client's id, group, identification, description and the ids of its query filters, and
 * turns those ids into filter objects on demand through the factory's getQueryFilter.
 * getFilterByName walks the ids in order through getFilter and returns the first filter whose name
 * matches.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.IGeoClient;
import at.co.rensator.usermgmt.itf.IGeoQueryFilter;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;

/** IGeoClient implementation.
 *
 */
public final class GeoClientImpl extends Accessible implements IGeoClient
{
    /** The back-reference to the factory for the actual database access. */
    private AbstractObjectFactory backend;
    
	private String groupId=null;
	private String id=null;
	private String identification=null;
	private String description=null;
	private String[] filters=null;
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb
		.append("CLIENT Ident: ").append(identification)
		.append("(").append(id).append("), group: ")
		.append(groupId);
		return(sb.toString());
	}
	
	@Override
	public String getID()
	{
		return id;
	}

	@Override
	public String getGroupID()
	{
		return groupId;
	}

	@Override
	public String getIdentification()
	{
		return identification;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public int getFilterCount()
	{
		return filters.length;
	}

	@Override
	public IGeoQueryFilter getFilter(int index) throws UserMgmtException
	{
		if (EmptyUtils.isEmptyStringArray(filters))
		{
			throw new UserMgmtException(String.format("No filters, index %d", index), EUserMgmtErrorCode.FILTERS);
		}
		
		// The index is not range-checked here, so an index outside 0 to length-1 throws
		// ArrayIndexOutOfBoundsException.
		return backend.getQueryFilter(filters[index]);
	}
	
	@Override
	public IGeoQueryFilter getFilterByName(String name) throws UserMgmtException
	{
		if (EmptyUtils.isEmptyStringArray(filters) || EmptyUtils.isEmptyString(name))
		{
			throw new UserMgmtException("No filters or name.", EUserMgmtErrorCode.FILTERS);
		}
		
		// Each id costs one factory lookup; with ids [a, b, c] and the name matching b's filter, a
		// and b are fetched and c never is.
		for (int i = 0, n = filters.length; i < n; ++i)
		{
			IGeoQueryFilter filter = getFilter(i);
			// A missing filter for any id ends the search with an exception instead of moving on
			// to the next id.
			if (filter == null)
			{
				throw new UserMgmtException(String.format("No filter, named %s.", name), null,
						EUserMgmtErrorCode.FILTERS);
			} 
			else if (name.equals(filter.getName()))
			{
				return(filter);
			}
		}
		// No match among all ids gives null, unlike the empty cases above, which throw.
		return(null);		
	}



}

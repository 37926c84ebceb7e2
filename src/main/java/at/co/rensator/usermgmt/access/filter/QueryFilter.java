package at.co.rensator.usermgmt.access.filter;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IGeoQueryFilter;
import at.co.rensator.usermgmt.itf.IGeoSpatialExtent;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Represents a particular access restriction on related layers. 
 *
 */
public final class QueryFilter extends Accessible implements IGeoQueryFilter, Cloneable {
	
	private static final Logger logger  = LogUtils.logger ;
	
	private AbstractObjectFactory dataService 	= null ;		// Backlink to a data service for (un-cached) updating the spatial converage, if necessary	
	private String filterId 					= null ;
	private String name 						= null ;
	private boolean spatialType 				= false ;		// true: type E (spatial filter); false: attributive filter
	private String whereQuery 					= null ;
	private String extentId  					= null ;
	private SpatialExtent spatialExtent 		= null ;
	
	private QueryFilter () {
		// This constructor is used by 'clone'
	}
	
	/**
	 * Constructor and public access methods
	 */
	
	/**
	 * Constructor for attributive filters; the spatial coverage is looked up by its ID when needed.
	 * @param dataService            Backlink to the data service
	 * @param sQueryFilterID --->	 query filter ID
	 * @param sQueryFilterName --->  query filter name 
	 * @param sSQLFilter --->		 where query
	 * @param sSpatialExtID --->	 spatial coverage ID
	 */
	public QueryFilter (AbstractObjectFactory dataService, String sQueryFilterID, String sQueryFilterName, String sSQLFilter, String sSpatialExtID) {
		
		if (logger.isDebugEnabled()) logger.debug ("sQueryFilterID ==" + sQueryFilterID +
	    					", sQueryFilterName ==" + sQueryFilterName +
	    						", sSQLFilter ==" + sSQLFilter +
	    						", sSpatialExtID ==" + sSpatialExtID) ;
	    
	    this.dataService = dataService;
	    filterId = sQueryFilterID ;
	    name = sQueryFilterName ;	    
	    spatialType = false ;	    
	    // An empty or null SQL filter leaves whereQuery null. A non-empty one is wrapped in
	    // parentheses so that combining it later with OR keeps its own operator precedence.
	    if (sSQLFilter != null && !("".equalsIgnoreCase(sSQLFilter))) { 
	    	whereQuery = "(" + sSQLFilter + ")" ;
	    }
	    extentId = sSpatialExtID ;
	}
	
	/**
	 * Constructor for spatial, attributive and combined filters
	 * @param dataService            Backlink to the data service
	 * @param sQueryFilterID ---> 	 query filter ID
	 * @param sQueryFilterName --->  query filter name 
	 * @param sFilterType  --->      filter Type
	 * @param sSQLFilter --->		 where query
	 * @param spatialExtent --->	 spatial extent object
	 */
	public QueryFilter (AbstractObjectFactory dataService, String sQueryFilterID, String sQueryFilterName, String sFilterType, String sSQLFilter, SpatialExtent spatialExtent) {
		
	    // The coordinates are read here only when debug logging is on.
	    if (logger.isDebugEnabled()) logger.debug ("sQueryFilterID =" + sQueryFilterID +
	                    ", sQueryFilterName =" + sQueryFilterName +
	                    		", sFilterType = " + sFilterType +
	                    			", sSQLFilter =" + sSQLFilter +
	                    				", extentMinX =" + spatialExtent.getMinX() +
	                    					", extentMinY = " + spatialExtent.getMinY() +
	                    						", extentMaxX = " + spatialExtent.getMaxX() +
	                    							", extentMaxY = " + spatialExtent.getMaxY());

	    this.dataService = dataService;
	    this.filterId = sQueryFilterID ;
	    this.name = sQueryFilterName ;
	    // Only the exact type "E" marks a spatial filter. Any other value, null included, gives an
	    // attributive filter.
	    spatialType = ("E".equals(sFilterType)) ; 
	    if (sSQLFilter != null && !("".equalsIgnoreCase(sSQLFilter))) { 
	    	whereQuery = "(" + sSQLFilter + ")" ;
	    }
	    this.spatialExtent=spatialExtent ;
	}
	
	public String toString() {
		return "QUERYFILTER ID: " + filterId +
			"; sql filter: " + whereQuery +
			"; filter ID: " + extentId  +
			"; spatialExtent: " + spatialExtent ;
	}

	public String getID() { return filterId ; }
	
	public String getName() { return name ; }

	public String getWhereQuery() { return whereQuery ; }

	/**
	 * Without an extent object, the coverage is fetched from the data service by extentId on every
	 * call and is not kept. With an extent object whose minX is NaN, the extent is treated as
	 * absent and null is returned.
	 */
	public IGeoSpatialExtent getSpatialExtent() throws UserMgmtException {
		if (spatialExtent == null) {
			// READ INTENSIVE FILTER ACCESS FOR ATTRIBUTIVE FILTERS
			return dataService.getSpatialExtent(extentId) ;
		}
		else {
			if (Double.isNaN(spatialExtent.getMinX())) return null ;
			return spatialExtent ;
		}
	}

	public boolean isSpatialFilterType() { return spatialType ; }
	
	public boolean isAttributiveFilterType() { return !spatialType ; }

	/**
	 * Returns 0 when both filters have the same type and -1 otherwise. It never returns a positive
	 * value.
	 */
	public int compareTypes(IGeoQueryFilter filter) {		
		if (spatialType == filter.isSpatialFilterType()) { return 0 ; }
		else { return -1 ; }
	}

	/**
	 * merges the given filter with this filter.
	 *
	 * @param filter	the given filter to merge with this instance.
	 */
	public IGeoQueryFilter merge(IGeoQueryFilter filter) {
		// Changes this instance in place and returns it. The where query is merged before the
		// extent, so if the extent merge fails, the merged query stays and the error is only
		// logged.
		try {
			mergeWhereQuery(filter);
			mergeSpatialExtent(filter);
		}
		catch (Exception ex) {
			logger.error("Merging filters failed: " + ex);
		}
		return this;
	}

	/**
	 * helper methods
	 */

	private void mergeSpatialExtent(IGeoQueryFilter filter) throws UserMgmtException {
		// With no own extent, the other filter's extent is taken over. It must be a SpatialExtent
		// or null.
		if (null == spatialExtent) { 
			spatialExtent = (SpatialExtent) filter.getSpatialExtent(); 
		}
		else if (null != filter.getSpatialExtent()) { // if the given filter spatialExtent is null, there is nothing to be done
				// The merged extent is the bounding box of both. For example, (0,0,10,10) and
				// (5,5,20,8) give (0,0,20,10). For an attributive filter, every getSpatialExtent
				// call goes to the data service.
				spatialExtent = new SpatialExtent("merged",
				                                  "merged", 
				                                  Math.min(spatialExtent.getMinX(), filter.getSpatialExtent().getMinX()),
				                                  Math.min(spatialExtent.getMinY(), filter.getSpatialExtent().getMinY()),
				                                  Math.max(spatialExtent.getMaxX(), filter.getSpatialExtent().getMaxX()),
				                                  Math.max(spatialExtent.getMaxY(), filter.getSpatialExtent().getMaxY()));
		}
	}

	private void mergeWhereQuery(IGeoQueryFilter filter) {
		// An empty own query takes the other one as is. An empty other query leaves this one
		// unchanged.
		if (EmptyUtils.isEmptyString(whereQuery)) {
			whereQuery = filter.getWhereQuery();
		}
		else if (!EmptyUtils.isEmptyString(filter.getWhereQuery())) {
			whereQuery = combineWhereQuery(filter);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Merged SQL filter: %s", whereQuery));
		}
	}

	private String combineWhereQuery(IGeoQueryFilter filter) {
		// Queries that are equal ignoring case are not repeated. Otherwise "(a=1)" and "(b=2)"
		// become "((a=1) OR (b=2))", so a row passes if either filter admits it.
		if (whereQuery.equalsIgnoreCase(filter.getWhereQuery())) {
			return whereQuery;
		}
		return "(".concat(whereQuery) .concat(" OR ") .concat(filter.getWhereQuery().concat(")"));
	}

	/**
	 * The extent is cloned. The data service backlink is shared with the copy.
	 */
	public Object clone() {
		QueryFilter obj = new QueryFilter () ;		
		obj.dataService = this.dataService ;
	    obj.filterId = this.filterId ;		
	    obj.name = this.name ;		
	    obj.spatialType = this.spatialType ;		    
	    obj.whereQuery = this.whereQuery ;		
	    obj.extentId = this.extentId ;		
	    obj.spatialExtent = (this.spatialExtent == null) ? null : (SpatialExtent) this.spatialExtent.clone() ; 	    
	    return obj ;
	}

}

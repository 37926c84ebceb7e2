/*
 * Holds a rectangular extent as minimum and maximum X and Y doubles, built either from strings or
 * from doubles. Both constructors apply the same rule: an axis whose minimum is not below its
 * maximum has both of its bounds set to NaN. QueryFilter treats a NaN minimum X as having no
 * extent and returns null for it. QueryFilter also builds merged extents through the double
 * constructor.
 */
package at.co.rensator.usermgmt.access.filter;

import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IGeoSpatialExtent;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Holds spatial information (rectangular extent).
 */
public class SpatialExtent extends Accessible implements IGeoSpatialExtent, Cloneable {

	private static Logger logger  = LogUtils.logger ;
	
	private String extentId  = null ;
	private String name = null ;
	private double minX = 0 ;
	private double minY = 0 ;
	private double maxX = 0 ;
	private double maxY = 0 ;
	
	private SpatialExtent () {
		// This constructor is used by 'clone'
	}
	
	public SpatialExtent (String sSpatialExtID, String sSpatialExtName, String strExtentMinX, String strExtentMinY, String strExtentMaxX, String strExtentMaxY) throws UserMgmtException {
	    
		this.extentId  = sSpatialExtID ;
	    this.name = sSpatialExtName ;
	    try {
	    	// A null string leaves that bound NaN rather than zero. An unparsable string raises
	    	// UserMgmtException, which wraps the NumberFormatException.
	    	minX = (strExtentMinX != null) ? Double.parseDouble(strExtentMinX) : Double.NaN;
	    	minY = (strExtentMinY != null) ? Double.parseDouble(strExtentMinY) : Double.NaN;
	    	maxX = (strExtentMaxX != null) ? Double.parseDouble(strExtentMaxX) : Double.NaN;
	    	maxY = (strExtentMaxY != null) ? Double.parseDouble(strExtentMaxY) : Double.NaN;
	    }
	    catch (NumberFormatException ex) {
			throw new UserMgmtException("Parsing double values failed.", ex) ;
		}
	    // An empty or inverted range, for example minX 5 with maxX 5 or 3, sets both X bounds to
	    // NaN. If either bound is already NaN, the check is skipped. The Y axis is checked on its
	    // own, so one axis can stay valid while the other is cleared.
	    if (!(Double.isNaN(minX)) && !(Double.isNaN(maxX)) && (minX >= maxX)) {
	    	minX = Double.NaN;
	    	maxX = Double.NaN;
	    }
	    if (!(Double.isNaN(minY)) && !(Double.isNaN(maxY)) && (minY >= maxY)) {
	    	minY = Double.NaN;
	    	maxY = Double.NaN;
	    }		
	}

	public SpatialExtent (String sSpatialExtID, String sSpatialExtName, double dExtentMinX, double dExtentMinY, double dExtentMaxX, double dExtentMaxY) {

		this.extentId = sSpatialExtID ;
	    this.name = sSpatialExtName ;
	    minX = dExtentMinX ;
	    minY = dExtentMinY ;
	    maxX = dExtentMaxX ;
	    maxY = dExtentMaxY ;
	    if (!(Double.isNaN(minX)) && !(Double.isNaN(maxX)) && (minX >= maxX)) {
	    	minX = Double.NaN;
	    	maxX = Double.NaN;
	    }
	    if (!(Double.isNaN(minY)) && !(Double.isNaN(maxY)) && (minY >= maxY)) {
	    	minY = Double.NaN;
	    	maxY = Double.NaN;
	    }
	    if (logger.isDebugEnabled()) logger.debug("SpatialExtent: id = " + sSpatialExtID + "; name = " + sSpatialExtName) ;		
	}

	public String toString() {
		return "SPATIALEXTENT ID: " + extentId +
		"; name: " + name ;
	}
	
	public double getMinX() { return minX ; }
	
	public double getMinY() { return minY ; }
	
	public double getMaxX() { return maxX ; }
	
	public double getMaxY() { return maxY ; }
	
	/**
	 * Width and height come out NaN for an axis that was cleared.
	 */
	public double getWidth() { return maxX-minX ; }
	
	public double getHeight() { return maxY-minY ; }

	public Object clone() {
		// The copy is filled field by field through the private constructor, so nothing is parsed
		// or checked again.
		SpatialExtent obj = new SpatialExtent () ;
		obj.extentId  = this.extentId ;		
	    obj.name = this.name ;		
	    obj.minX = this.minX ;
	    obj.minY = this.minY ;	    		    
	    obj.maxX = this.maxX ;		
	    obj.maxY = this.maxY ;
	    return obj ;
	}	
	
}

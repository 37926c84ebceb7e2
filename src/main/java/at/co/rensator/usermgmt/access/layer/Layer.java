package at.co.rensator.usermgmt.access.layer;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IGeoLayer;
import at.co.rensator.usermgmt.itf.IGeoQueryFilter;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Represents a geographic layer of a specific service.
 * It allows information requests about all related layer specific permissions.
 * 
 */
public final class Layer extends Accessible implements IGeoLayer, Cloneable {

	private static final Logger logger = LogUtils.logger ;
	
	private AbstractObjectFactory dataService = null ;		// Backlink to a data service for (un-cached) extracting the related query filter, if necessary

	/**
	 * layerKey holds the sLayerID argument and id holds iLayerNdx. getID, and
	 * ServiceLayers.getLayerById, work on the iLayerNdx value.
	 */
	private String layerKey	= null ;
	private String id = null ;
	private String name = null ;
	private String description = null ;
	private String service = null ;
	private boolean filterLayer = false ;
	private boolean multiuserLayer = false ;
	private String queryFilterId = null ;
	private boolean canView = false ;
	private boolean canQueryAttributes = false;
	private boolean canSelectSpatial = false;
	private boolean canEditGeometry = false;
	private boolean canEditAttributes = false;
	private boolean canCreate = false;
	private boolean canDelete = false;
	private boolean canQueryInfo = false;

	/**
	 * Constructor
	 * @param dataService       Backlink to the data service
	 * @param sLayerID --->		Layer ID
	 * @param iLayerNdx --->	The ID or numeric index of the layer within the application
	 * @param sLayerName --->	Layer name
	 * @param sLayerDesc --->	Layer description (comment)
	 * @param sService --->		Service name
	 * @param bFilterLayer --->	filter layer flag
	 * @param sQueryFilterID -> query filter ID
	 * @param bCanView --->		view permission flag
	 * @param bCanQueryAttr --->	query attribute flag
	 * @param bCanSelectSpatial --->	select spatial flag
	 * @param bCanEditGeometry --->	edit geometry flag
	 * @param bCanEditAttr --->		edit attribute flag
	 * @param bCanCreate --->		create flag
	 * @param bCanDelete --->		delete flag
	 * @param bCanQueryInfo --->	query information flag
	 */
	public Layer (AbstractObjectFactory dataService, String sLayerID, String iLayerNdx, String sLayerName, String sLayerDesc, String sService,
		 boolean bFilterLayer, String sQueryFilterID, boolean bCanView, boolean bCanQueryAttr,
		 boolean bCanSelectSpatial, boolean bCanEditGeometry, boolean bCanEditAttr,
		 boolean bCanCreate, boolean bCanDelete, boolean bCanQueryInfo) {

		// All fields are set through init.
		init(dataService,sLayerID,iLayerNdx,sLayerName,sLayerDesc,sService,bFilterLayer,sQueryFilterID,
						 bCanView,bCanQueryAttr,bCanSelectSpatial,bCanEditGeometry,bCanEditAttr,bCanCreate,bCanDelete,bCanQueryInfo);
	}

	/**
	 * This method is called by the constructor
	 */
	private void init(AbstractObjectFactory dataService, String sLayerID, String iLayerNdx, String sLayerName, String sLayerDesc, String sService,
		 boolean bFilterLayer, String sQueryFilterID, boolean bCanView, boolean bCanQueryAttr,
		 boolean bCanSelectSpatial, boolean bCanEditGeometry, boolean bCanEditAttr,
		 boolean bCanCreate, boolean bCanDelete, boolean bCanQueryInfo) {
	
		this.dataService = dataService;
		layerKey = sLayerID ;
		id = iLayerNdx ;
		service = sService ;
		name = sLayerName ;
		description = sLayerDesc ;

		// A filter layer with both edit rights becomes a multiuser layer, and isFilterLayer stays
		// false. For example, filter=true with geometry and attribute editing gives
		// multiuser=true, filter=false. The two flags are never both true.
		if (bFilterLayer && bCanEditGeometry && bCanEditAttr) { multiuserLayer = true ; }
		else { filterLayer = bFilterLayer ; }

		queryFilterId = sQueryFilterID ;
		
	    if (logger.isDebugEnabled()) logger.debug("layerID ==" + sLayerID +
						  ", layerNdx ==" + iLayerNdx +
						  ", layerName ==" + sLayerName +
						  ", layerDesc ==" + sLayerDesc +
						  ", queryFilterID ==" + sQueryFilterID) ;
	   
		canView           = bCanView ;
		canQueryAttributes = bCanQueryAttr;
		canSelectSpatial  = bCanSelectSpatial;
		canCreate         = bCanCreate;
		canEditGeometry   = bCanEditGeometry;
		canEditAttributes = bCanEditAttr;
		canDelete         = bCanDelete;
		canQueryInfo      = bCanQueryInfo;
    
		if (logger.isDebugEnabled()) logger.debug("IsFilterLayer="  + bFilterLayer +
					  ", CanView="        + bCanView +
					  ", CanQueryAttr="   + bCanQueryAttr +
					  ", CanSelectSpatial="+ bCanSelectSpatial +
					  ", CanEditGeometry="+ bCanEditGeometry +
					  ", CanEditAttributes="+ bCanEditAttr +
					  ", CanCreate="      + bCanCreate +
					  ", CanDelete="      + bCanDelete + 
					  ", CanQueryInfo="   + bCanQueryInfo);
	}

	/**
	 * Returns a description of the Layer in plain text.
	 * @return String
	 */
	public String toString(){
		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append("LAYER name: ").append(this.name).append(" (").append(this.id).append("), service: ").append(this.service);
		return stringBuffer.toString();
	}

	/**
	 * @return a copy of the layer whose permissions can be changed without changing this one
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * Implementation of interface IGeoLayer
	 */
	public String getID(){return id;}

	public String getLayerKey(){return layerKey;}

	public String getName(){return name;}

	//The request description might not be available for the layer, in this case null might be returned
	public String getDescription(){return description;}

	public String getService(){return service;}

	public boolean isFilterLayer() {return filterLayer;}

	public boolean isMultiuserLayer() {return multiuserLayer;}

	public boolean canView() {return canView;}

	public boolean canQueryAttributes() {return canQueryAttributes;}

	public boolean canSelectSpatial() {return canSelectSpatial;}

	/**
	 * @deprecated - returns TRUE, if both edit permissions (for geometry and attributes)
	 * are set, FALSE otherwise
	 */
	@Deprecated
	public boolean canEdit() {
		// True only when both geometry and attribute editing are allowed.
		if (canEditGeometry && canEditAttributes) { return true; }
		else { return false; }
	}

	public boolean canEditGeometry() {return canEditGeometry;}

	public boolean canEditAttributes() {return canEditAttributes;}

	public boolean canCreate() {return canCreate;}

	public boolean canDelete() {return canDelete;}

	public boolean canQueryInfo() {return canQueryInfo;}

	/** Returns the Query Filter object for this layer.
	 * @return QueryFilter	An object holding all information about the query filter.
	 * @throws UserMgmtException 
	 */
	public IGeoQueryFilter getQueryFilter() throws UserMgmtException { return dataService.getQueryFilter(queryFilterId) ; }

	/**
	 * Setter methods for (synchronizing layers from different groups)
	 */

	public void setCanView(boolean bCanView) {canView = bCanView;} 

	public void setCanQueryAttributes(boolean bCanQueryAttributes) {canQueryAttributes = bCanQueryAttributes;} 

	public void setCanSelectSpatial(boolean bCanSelectSpatial) {canSelectSpatial = bCanSelectSpatial;} 

	public void setCanEditGeometry(boolean bCanEditGeometry) {canEditGeometry = bCanEditGeometry;} 

	public void setCanEditAttributes(boolean bCanEditAttributes) {canEditAttributes = bCanEditAttributes;} 

	public void setCanCreate(boolean bCanCreate) {canCreate = bCanCreate;} 

	public void setCanDelete(boolean bCanDelete) {canDelete = bCanDelete;} 

	public void setCanQueryInfo(boolean bCanQueryInfo){canQueryInfo = bCanQueryInfo;}

}

package at.co.rensator.usermgmt.itf;

/**
 * A geo layer object that returns properties of the layer.
 */
public interface IGeoLayer
{
	/**
	 * IGeoLayers looks up layers by service name plus layer ID or name, so the service together
	 * with the ID identifies a layer. canView does not apply to filter layers and their geo alias
	 * layers. canEdit is deprecated, and canEditGeometry and canEditAttributes give separate
	 * answers.
	 */
	public String getService();
	/**
	 * @return ID of geo layer
	 */
	public String getID();
	
	/**
	 * @return name of geo layer
	 */
	public String getName();
	
	/**
	 * @return description of geo layer
	 */
	public String getDescription();
	
	
	/**
	 * @return true if this layer is a filter layer
	 */
	public boolean isFilterLayer();
	
	/**
	 * @return true if this layer is a multi-user layer, i.e. activities of different users visible
	 */
	public boolean isMultiuserLayer();
	
	/**
	 * @return the query filter of this geo layer
	 */
	public IGeoQueryFilter getQueryFilter() throws UserMgmtException;
	
	/**
	 * @return true if the association allows get read access
	 * to the geo layer, false if access denied. Note: This
	 * flag is not relevant for filter layers and their geo alias
	 * layers.
	 */
	public boolean canView();
	
	/**
	 * @return true if the association allows attribute queries
	 * to be run, false if access denied.
	 */
	public boolean canQueryAttributes();
	
	/**
	 * @return true if the association allows spatial selections
	 * to be run, false if access denied.
	 */
	public boolean canSelectSpatial();
	
	/**
	 * @return true if the association allows access create new
	 * database records via this geo layer access, false if access denied.
	 */
	public boolean canCreate();
	
	/**
	 * @return true if the association allows editing of an existing
	 * database record via this geo layer access
	 */
	@Deprecated
	public boolean canEdit();
	
	/**
	 * @return true if the association allows editing of geo objects
	 * via this geo layer access
	 */
	public boolean canEditGeometry();
	
	/**
	 * @return true if the association allows editing of attributes of
	 * geo objects via this geo layer access
	 */
	public boolean canEditAttributes();
	
	/**
	 * @return true if the association allows delete existing
	 * database records via this geo layer access, false if access denied.
	 */
	public boolean canDelete();
	
	/**
	 * @return true if the association allows query information view of
	 * geo objects via this geo layer access, false if access denied.
	 */
	public boolean canQueryInfo();
}

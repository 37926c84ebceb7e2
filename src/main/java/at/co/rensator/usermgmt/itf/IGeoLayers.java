package at.co.rensator.usermgmt.itf;

import java.util.List;

/**
 * Provides access to all geo layers.
 */
public interface IGeoLayers
{
	/**
	 * @return list of service names hosting one or more layers contained in this object
	 */
	public List<String> getServiceNames() throws UserMgmtException;
	
	
	/**
	 * @return the number of layers
	 */
	public int getLayerCount() throws UserMgmtException;
	
	/**
	 * @param idx the layer index [0..getLayerCount()-1]
	 * @return the layer object associated with the given list position
	 */
	public IGeoLayer getLayer(int idx) throws UserMgmtException;
	
	/**
	 * @param serviceName the name of the service hosting the layer
	 * @param layerId the ID of the requested geo layer
	 * @return the layer with the given ID
	 */
	public IGeoLayer getLayerByID(String serviceName, String layerId) throws UserMgmtException;
	
	/**
	 * @param serviceName the name of the service hosting the layer
	 * @param layerName the name of the requested geo layer
	 * @return the layer with the given name
	 */
	public IGeoLayer getLayerByName(String serviceName, String layerName) throws UserMgmtException;
	
	/**
	 * @return true if this object contains no geo layers
	 */
	public boolean isEmpty() throws UserMgmtException;
}
